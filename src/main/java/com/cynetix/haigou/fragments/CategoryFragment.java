/*
 * Builds the category home screen, with a row of nine image-and-text tabs and a pager of
 * special-offer banners with a dot indicator. onCreate loads names, images, tab view ids and image
 * options, and onCreateView binds each tab to a listener carrying its index and attaches an
 * adapter over pageViews. onActivityCreated configures the activity toolbar and asks ServiceApi
 * for offers, and the reply arrives in CategoryMessageHandler. A successful reply replaces
 * specialOffers, and showSpecialOffers turns each offer into a clickable ImageView page. Tab
 * clicks replace the content area with a detail, product-list or FastScanFragment screen and push
 * this one on the back stack.
 */
package com.cynetix.haigou.fragments;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.constants.LabelKeys;
import com.cynetix.haigou.entity.Specialoffer;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.MainActivityImageLoadingListener;
import com.cynetix.haigou.listener.SpecialOfferClickListener;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.view.CustomTextViewUnderImage;
import com.cynetix.haigou.view.SZSSToast;
import com.cynetix.haigou.view.ViewGroupIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryFragment extends Fragment{
	public static final String TAG = CategoryFragment.class.getSimpleName();
	
	/**
	 * Display names in tab order; index i here is used together with tabIds[i] and
	 * LabelKeys.menuKeys[i].
	 */
	private String[] categoryNames;
	private TypedArray categoryImages;
	
	private CustomTextViewUnderImage allTab, recommendTab, countriesTab, constellationTab, waitMoneyTab, travelTab, childrenTab, girlEssentialTab, handGiftTab;
	
	/**
	 * Built from the named fields while they are still null, so it starts as nine null slots;
	 * onCreateView fills the slots, not the named fields.
	 */
	CustomTextViewUnderImage[] tabs = {allTab, recommendTab, countriesTab, constellationTab, waitMoneyTab, travelTab, childrenTab, girlEssentialTab, handGiftTab};
	
	/**
	 * View ids of the tabs, in the same order as categoryNames; its length drives the binding loop
	 * in onCreateView.
	 */
	int[] tabIds;
	
	private ViewPager pager;
	private ViewGroupIndicator indicator;
	/**
	 * One ImageView per offer, appended by showSpecialOffers and kept when the view is rebuilt.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private ArrayList<Specialoffer> specialOffers;
	private CategoryPagerAdapter pagerAdapter;
	
	private DisplayImageOptions displayOptions;
	private CategoryMessageHandler messageHandler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryNames = getResources().getStringArray(R.array.category);
		categoryImages = getResources().obtainTypedArray(R.array.category_img);
		specialOffers = new ArrayList<Specialoffer>();
		
		// The order here defines each tab's index: 0 all, 1 recommend, 2 countries, 3
		// constellation, and so on through 8.
		int[] tabIds = {R.id.fragment_category_all_TI, R.id.fragment_category_recommend_TI, R.id.fragment_category_countries_TI, R.id.fragment_category_constellation_TI, R.id.fragment_category_waitmoney_TI, R.id.fragment_category_trvel_TI, R.id.fragment_category_chinlden_TI, R.id.fragment_category_girlessential_TI, R.id.fragment_category_handergift_TI}; 
		this.tabIds = tabIds;
		
		// One option set is shared by every banner load: a placeholder while loading, for an empty
		// URI and on failure, with memory and disk caching.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_loading_460)
				.showImageForEmptyUri(R.mipmap.default_loading_460).showImageOnFail(R.mipmap.default_loading_460)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		messageHandler = new CategoryMessageHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View categoryView = inflater.inflate(R.layout.fragment_category, container, false);
		
		// Each listener keeps its loop index i, which onClick later uses to look up the name and
		// key for that tab.
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = (CustomTextViewUnderImage)categoryView.findViewById(tabIds[i]);
			tabs[i].setOnClickListener(new CategoryTabClickListener(i));
		}
		
		pager = (ViewPager)categoryView.findViewById(R.id.fragment_category_show_VP);
		indicator = (ViewGroupIndicator)categoryView.findViewById(R.id.fragment_category_show_VGI);
		
		pagerAdapter = new CategoryPagerAdapter();
		pager.setAdapter(pagerAdapter);
		// Links the dot indicator to the pager so it follows page changes.
		indicator.setViewPager(pager);
		
		return categoryView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MainActivity.currentFragmentTag = TAG;
		getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle("分类");
		MainActivity.getInstance().setToolbarButtonListener(null);
		MainActivity.getInstance().showRightText("");
		
		MainActivity.getInstance().hideRightViews();
		MainActivity.getInstance().resetToolbarForSubpage();
		
		// Fetch while no offers are held, as after a recreation from saved state. When the view is
		// rebuilt from the back stack, the fragment still holds specialOffers and pageViews, so no
		// new request is made.
		if(specialOffers == null || specialOffers.size() == 0){
			ServiceApi.getInstance().listValidSpecialOffers(getActivity(), messageHandler, TAG, new FragmentBackAction(getActivity().getSupportFragmentManager()), true, String.valueOf(1));
		}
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
	
	private void showSpecialOffers(){
		// Each offer becomes one page, in list order, and clicking that page hands the offer to
		// SpecialOfferClickListener.
		for (Specialoffer specialOffer : specialOffers) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			MainActivity.getInstance().imageLoader.displayImage(specialOffer.getImage(), image, displayOptions, new MainActivityImageLoadingListener(getActivity()));
			image.setOnClickListener(new SpecialOfferClickListener(specialOffer, getFragmentManager(), getActivity()));
			pageViews.add(image);
		}
		// Notifying the adapter and setting the pager on the indicator again lets both pick up the
		// new page count.
		pagerAdapter.notifyDataSetChanged();
		indicator.setViewPager(pager);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if(pagerAdapter != null){
			pagerAdapter = null;
		}
		
		if(pager != null){
			// Detaching the page views frees them to be added to the new pager when the view is
			// rebuilt, because pageViews keeps the same ImageView objects and a view can have only
			// one parent.
			pager.removeAllViews();
			pager = null;
		}
		
		if(allTab != null){
			allTab = null;
		}
		
		if(recommendTab != null){
			recommendTab = null;
		}
		
		if(countriesTab != null){
			countriesTab = null;
		}
		
		if(constellationTab != null){
			constellationTab = null;
		}
		
		if(waitMoneyTab != null){
			waitMoneyTab = null;
		}
		
		if(travelTab != null){
			travelTab = null;
		}
		
		if(childrenTab != null){
			childrenTab = null;
		}
		
		if(girlEssentialTab != null){
			girlEssentialTab = null;
		}
		
		if(handGiftTab != null){
			handGiftTab = null;
		}
	}
	
	class CategoryTabClickListener implements View.OnClickListener{
		private int index;
		public CategoryTabClickListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			// The switch is made on the clicked view's id, while index selects names and keys; for
			// example, the countries tab has index 2, so CategoryDetailFragment.newInstance(2)
			// loads the country arrays.
			switch (v.getId()) {
			case R.id.fragment_category_all_TI:
				EventTracker.trackCategoryClick(getActivity(), categoryNames[index]);
				// Each branch replaces the shared content container and adds the transaction to
				// the back stack under the current tag, so Back returns to this screen.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new FastScanFragment()).addToBackStack(MainActivity.currentFragmentTag).commit();
				break;
			case R.id.fragment_category_countries_TI:
				EventTracker.trackCategoryClick(getActivity(), "国家");
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, CategoryDetailFragment.newInstance(index)).addToBackStack(MainActivity.currentFragmentTag).commit();
				break;
			case R.id.fragment_category_constellation_TI:
				EventTracker.trackCategoryClick(getActivity(), "星座");
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, CategoryDetailFragment.newInstance(index)).addToBackStack(MainActivity.currentFragmentTag).commit();
				break;
			case R.id.fragment_category_recommend_TI:
			case R.id.fragment_category_waitmoney_TI:
			case R.id.fragment_category_trvel_TI:
			case R.id.fragment_category_chinlden_TI:
			case R.id.fragment_category_girlessential_TI:
			case R.id.fragment_category_handergift_TI:
				EventTracker.trackCategoryClick(getActivity(), categoryNames[index]);
				// For tab index 4 this passes categoryNames[4] as the title and
				// LabelKeys.menuKeys[4] as the category type used for the product request.
				CategoryProductListFragment fragment = CategoryProductListFragment.newInstance(categoryNames[index], LabelKeys.menuKeys[index]);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(MainActivity.currentFragmentTag).commit();
				break;
			default:
				break;
			}
		}
		
	}
	
	private class CategoryPagerAdapter extends PagerAdapter{
		/**
		 * Adds the prebuilt page at this position and returns the page itself as the key, which
		 * isViewFromObject compares by identity.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(pageViews.get(position));
			
			return pageViews.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(pageViews.get(position));
		}
		
		
		@Override
		public int getCount() {
			// The count follows specialOffers rather than pageViews.
			return specialOffers != null ? specialOffers.size() : 0;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	private class CategoryMessageHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment is detached, when getActivity() may return
			// null, so the message is dropped.
			if(!isAdded())
				return;
			
			switch (msg.what) {
			// special offer response received
			case 74497:
				Map<String, Object> result = JsonResponseParser.parseSpecialOfferList((JSONObject)msg.obj);
				// Code 1 marks success; any other code shows the desc text from the reply as a
				// long toast.
				int code = (Integer) result.get("code");
				String desc = (String)result.get("desc");
				if(code == 1){
					specialOffers = (ArrayList<Specialoffer>)result.get("specialofferList");
					showSpecialOffers();
				}else{
					SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
				}
				break;
			// request failed
			case 15658734:
				// The failure message text is shown as a short toast, and the banners are left as
				// they were.
				SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
