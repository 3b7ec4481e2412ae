/*
 * Shows a grid of labelled images for one sub-category, chosen by the integer passed to
 * newInstance. In onCreate, position 2 loads the country names and images and position 3 loads the
 * constellation names and images from resource arrays. The grid adapter then reads the items list
 * and the itemImages array by the same index. onActivityCreated sets up the hosting activity's
 * toolbar as a sub-page titled 分类, and the handler can append the country list again when it
 * receives message 0.
 */
package com.cynetix.haigou.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.view.CustomTextViewUnderImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryDetailFragment extends Fragment implements ToolbarButtonListener{
	public static final String TAG = CategoryDetailFragment.class.getSimpleName();
	/**
	 * Index of the tab that opened this screen; it picks the resource arrays in onCreate and in
	 * the handler, and stays 0 when no arguments were set, in which case no arrays are loaded.
	 */
	int position;
	List<String> items;
	/**
	 * Images matched to items by index; this is assigned only for positions 2 and 3.
	 */
	private TypedArray itemImages;
	private GridView gridView;
	private CategoryDetailAdapter adapter;
	private CategoryDetailHandler handler;
	/**
	 * Storing position in the argument bundle lets onCreate read it back, including when the
	 * system recreates the fragment.
	 */
	public static CategoryDetailFragment newInstance(int position){
		CategoryDetailFragment categoryDetailFragment = new CategoryDetailFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		categoryDetailFragment.setArguments(args);
		return categoryDetailFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if(arguments != null){
			position = arguments.getInt("position");
		}
		
		// A new list is built on each create, so entries from an earlier create are not carried
		// over.
		items = new ArrayList<String>();
		if(position == 2){
			items.addAll(Arrays.asList(getResources().getStringArray(R.array.category_countries)));
			itemImages = getActivity().getResources().obtainTypedArray(R.array.category_countries_img);
		}else if(position == 3){
			items.addAll(Arrays.asList(getResources().getStringArray(R.array.category_constellation)));
			itemImages = getActivity().getResources().obtainTypedArray(R.array.category_constellation_img);
		}
		
		handler = new CategoryDetailHandler();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View categoryView = inflater.inflate(R.layout.fragment_category_detail, container, false);
		gridView = (GridView)categoryView.findViewById(R.id.fragment_category_detail_type_GV);
		adapter = new CategoryDetailAdapter(savedInstanceState);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new CategoryDetailItemClickListener(this));
		return categoryView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MainActivity.currentFragmentTag = TAG;
		
		MainActivity.getInstance().setToolbarButtonListener(null);
		MainActivity.getInstance().showTitle("分类");
		MainActivity.getInstance().setContentBelowToolbar();
		MainActivity.getInstance().lockDrawer();
		MainActivity.getInstance().resetToolbarForSubpage();
		MainActivity.getInstance().showRightText("");
		
		MainActivity.getInstance().hideRightViews();
	}
	
	@Override
	public void onLeftButtonClick() {
		MainActivity.getInstance().onBackPressed();
	}
	
	@Override
	public void onRightButtonClick() {
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the view and adapter references are dropped; items and itemImages stay, so a
		// rebuilt view shows the same list.
		if(gridView != null){
			gridView = null;
			adapter = null;
		}
	}
	
	/**
	 * Caches the label view of one grid cell so recycled cells skip the findViewById lookup.
	 */
	private class CategoryItemHolder{
		CustomTextViewUnderImage label;
	}
	
	private class CategoryDetailAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public CategoryDetailAdapter(Bundle savedInstanceState) {
			inflater = getLayoutInflater(savedInstanceState);
		}
		
		@Override
		public int getCount() {
			// The grid length comes from items alone, and each cell reads the image at the same
			// index in itemImages.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryItemHolder itemHolder = null;
			// A new cell is inflated and tagged with its holder only when the grid has no recycled
			// view to offer.
			if(convertView == null){
				itemHolder = new CategoryItemHolder();
				
				convertView = inflater.inflate(R.layout.grid_item_category, parent, false);
				
				itemHolder.label = (CustomTextViewUnderImage)convertView.findViewById(R.id.grid_item_category_content);
				
				convertView.setTag(itemHolder);
			}else{
				itemHolder = (CategoryItemHolder)convertView.getTag();
			}
			
			itemHolder.label.setTextViewText(items.get(position).toString());
			itemHolder.label.setTextViewColor(getResources().getColorStateList(R.color.grid_item_category_text_view_selector));
			// getResourceId returns the default 0 when the entry at this index has no resource id.
			itemHolder.label.setImageResource(itemImages.getResourceId(position, 0));
			
			return convertView;
		}
		
	}
	
	private class CategoryDetailHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			// On message 0 with position 2, one more full copy of the country names is appended,
			// so the grid grows by that many cells and is redrawn; other positions and other
			// message codes change nothing.
			switch (msg.what) {
			case 0:
				if(position == 2){
					List<String> addedItems = Arrays.asList(getResources().getStringArray(R.array.category_countries));
					items.addAll(addedItems);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
}
