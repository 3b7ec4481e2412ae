/*
 * Shows one category's products in a lazily loading grid, ten to a page. The name and type come
 * from the arguments set in newInstance. onActivityCreated requests page 1 when no products are
 * held, and onAction, registered as the grid's refresh listener, requests the next page while more
 * remain. ProductListHandler receives each reply: page 1 replaces the list, later pages append,
 * and updateEmptyState then picks between the grid, an empty notice and a no-network notice.
 * ProductRequestCallback is handed to every request and either leaves the screen or rolls the page
 * number back.
 */
package com.cynetix.haigou.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.Action;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ActionListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.NetworkUtils;
import com.cynetix.haigou.view.LazyGridView;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryProductListFragment extends StatedFragment implements ActionListener{
	public static final String TAG = CategoryProductListFragment.class.getSimpleName();
	
	/**
	 * Total products reported by the last successful reply; onAction derives the page count from
	 * it.
	 */
	private int totalCount;
	private RelativeLayout nullLayout;
	private Button backButton;
	private LazyGridView gridView;
	private LinearLayout disconnectedLayout;
	private Button reconnectButton;
	
	private String categoryName;
	String categoryType;
	ArrayList<Product> products;
	ProductListHandler handler;
	ProductRequestCallback requestCallback;
	private ProductListAdapter adapter;
	/**
	 * 1-based number of the page last requested, raised before each next-page request.
	 */
	int page = 1;
	public static CategoryProductListFragment newInstance(String categoryName, String categoryType){
		CategoryProductListFragment categoryProductListFragment = new CategoryProductListFragment();
		Bundle args = new Bundle();
		args.putString("categoryName", categoryName);
		args.putString("categoryType", categoryType);
		categoryProductListFragment.setArguments(args);
		return categoryProductListFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		// Arguments are read without a null check, so the fragment has to be created through
		// newInstance.
		categoryName = arguments.getString("categoryName");
		categoryType = arguments.getString("categoryType");
		
		products = new ArrayList<Product>();
		handler = new ProductListHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View categoryProductListView = inflater.inflate(R.layout.fragment_category_product_list, container, false);
		nullLayout = (RelativeLayout)categoryProductListView.findViewById(R.id.fragment_category_product_list_null_RL);
		backButton = (Button)categoryProductListView.findViewById(R.id.fragment_category_product_list_back_BN);
		disconnectedLayout = (LinearLayout)categoryProductListView.findViewById(R.id.fragment_category_product_list_internet_disconnected_LL);
		reconnectButton = (Button)categoryProductListView.findViewById(R.id.fragment_category_product_list_reconnect_BN);
		gridView = (LazyGridView)categoryProductListView.findViewById(R.id.fragment_category_product_list_GV);
		gridView.setScrollbarFadingEnabled(true);
		// The fragment is passed as the grid's refresh listener; its onAction loads the next page.
		gridView.setRefreshListener(this);
		adapter = new ProductListAdapter(savedInstanceState);
		gridView.setAdapter(adapter);
		
		// Both button listeners get the fragment itself.
		backButton.setOnClickListener(new CategoryProductListBackListener(this));
		requestCallback = new ProductRequestCallback();
		reconnectButton.setOnClickListener(new CategoryProductListReconnectListener(this));
		
		return categoryProductListView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MainActivity.currentFragmentTag = TAG;
		
		getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle(categoryName);
		MainActivity.getInstance().setToolbarButtonListener(null);
		MainActivity.getInstance().showRightText("");
		
		MainActivity.getInstance().hideRightViews();
		MainActivity.getInstance().resetToolbarForSubpage();
		
		if(products == null || products.size() == 0){
			// Asks for the current page with a page size of 10, the same size onAction uses to
			// count pages.
			ServiceApi.getInstance().listProducts(getActivity(), handler, TAG, requestCallback, true, categoryType, String.valueOf(page), String.valueOf(10), 3, null, null);
		}
	}
	
	@Override
	public void onAction() {
		// Rounds up; for example, totalCount 25 gives 25/10 = 2 with remainder 5, so 3 pages, and
		// once page is 3 nothing more is requested.
		int totalPages = totalCount/10;
		if(totalCount % 10 > 0){
			totalPages++;
		}
		
		// page is raised before the request so the handler knows to append; ProductRequestCallback
		// lowers it again if it runs.
		if(totalPages > page){
			page++;
			ServiceApi.getInstance().listProducts(getActivity(), handler, TAG, requestCallback, true, categoryType, String.valueOf(page), String.valueOf(10), 3, null, null);
		}
	}
	
	private void updateEmptyState(){
		// An empty list with no network shows the disconnected layout, an empty list with network
		// shows the empty notice, and otherwise the grid shows. Each branch first checks its
		// target view, so visibility is changed only when the state changes.
		if(products == null || products.size() == 0){
			if(!NetworkUtils.isNetworkAvailable(getActivity())){
				if(disconnectedLayout.getVisibility() != View.VISIBLE){
					disconnectedLayout.setVisibility(View.VISIBLE);
					nullLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
				}
					
			}else{
				if(nullLayout.getVisibility() != View.VISIBLE){
					disconnectedLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					nullLayout.setVisibility(View.VISIBLE);
				}
			}
		}else{
			if(gridView.getVisibility() != View.VISIBLE){
				disconnectedLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				nullLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if(nullLayout != null){
			nullLayout = null;
		}
		
		if(backButton != null){
			backButton = null;
		}
		
		if(gridView != null){
			gridView = null;
		}
		
		if(adapter != null){
			adapter = null;
		}
		
		if(disconnectedLayout != null){
			disconnectedLayout = null;
		}
		
		if(reconnectButton != null){
			reconnectButton = null;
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
	
	private class ProductViewHolder{
		SimpleDraweeView imageView;
		TextView nameView;
		TextView priceView;
		TextView soldNumView;
	}
	
	class ProductListAdapter extends BaseAdapter{
		final CategoryProductListFragment fragment = CategoryProductListFragment.this;
		private LayoutInflater inflater;
		
		public ProductListAdapter(Bundle savedInstanceState) {
			inflater = getLayoutInflater(savedInstanceState);
		}
		
		@Override
		public int getCount() {
			// Guards against a null list, so the grid shows zero cells instead of failing.
			return products != null ? products.size() : 0;
		}

		public Product getProduct(int position){
			return products != null ? products.get(position) : null;
		}
		
		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since products have no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ProductViewHolder();
				
				convertView = inflater.inflate(R.layout.grid_item_category_product_list, parent,
						false);
				
				viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.grid_item_product_list_IV);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.grid_item_product_list_name_TV);
				viewHolder.priceView = (TextView)convertView.findViewById(R.id.grid_item_product_list_price_TV);
				viewHolder.soldNumView = (TextView)convertView.findViewById(R.id.grid_item_product_list_sold_num_TV);
				
				convertView.setTag(viewHolder);
				
			}else{
				viewHolder = (ProductViewHolder)convertView.getTag();
			}
			
			final Product product = getProduct(position);
			
			viewHolder.imageView.setImageURI(Uri.parse(product.getImage()));
			// A new listener is made on each bind so it carries this row's position, because
			// recycled cells are reused for other rows.
			viewHolder.imageView.setOnClickListener(new CategoryProductItemClickListener(this, position));
			
			viewHolder.nameView.setText(CommonUtils.buildColoredText(getActivity(), product.getCountry(), product.getFullName()));
			
			// Logged-in users with level 1 see the discount price; everyone else, including
			// guests, sees the retail price.
			if(User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1){
				viewHolder.priceView.setText(CommonUtils.formatYen(product.getDiscountPrice(), getActivity()));
			}else{
				viewHolder.priceView.setText(CommonUtils.formatYen(product.getRetailPrice(), getActivity()));
			}
			
			return convertView;
		}
	}
	
	// Runs when a request fails: leaves the screen on the first page, otherwise steps the page back.
	class ProductRequestCallback implements Action{
		
		/**
		 * Private, so only this fragment creates the callback.
		 */
		private ProductRequestCallback() {}
		
		@Override
		public void execute() {
			// With the first page failing there is nothing to show, so the screen is popped off
			// the back stack.
			if(page == 1){
				getActivity().getSupportFragmentManager().popBackStack(); 
			}else{
				// For example, a failed request for page 3 sets page back to 2, so the next
				// onAction asks for page 3 again.
				page--;
			}
		}
		
	}
	
	class ProductListHandler extends Handler{
		private ProductListHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment is detached, when getActivity() may return
			// null, so the message is dropped.
			if(!isAdded())
				return;
			
			switch (msg.what) {
			// product list response received
			case 66049:
				Map<String, Object> result = JsonResponseParser.parsePagedProducts((JSONObject)msg.obj);
				// Code 1 marks success; any other code shows the desc text from the reply as a
				// long toast.
				int code = (Integer) result.get("code");
				String desc = (String)result.get("desc");
				if(code == 1){
					totalCount = (Integer) result.get("totalCount");
					// On page 1 the reply's list replaces products entirely; later pages append to
					// the current list.
					if(page == 1){
						products.clear();
						products = (ArrayList<Product>)result.get("productList");
					}else{
						products.addAll((List<Product>)result.get("productList"));
					}
					
					adapter.notifyDataSetChanged();
					// Turns the grid's refresh flag back on once new data is in place.
					gridView.setCanRefresh(true);
				}else{
					SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
				}
				
				// Runs after both success and error codes, so the visible layout always matches
				// the current list.
				updateEmptyState();
				
				break;
			// request failed
			case 15658734:
				SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// A failure with an empty list and no network shows the disconnected layout with
				// its reconnect button.
				updateEmptyState();
				break;
			}
		}
	}
}
