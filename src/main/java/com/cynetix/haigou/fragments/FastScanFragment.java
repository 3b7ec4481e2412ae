/*
 * Shows a paged product list with a category picker, a favorite toggle and add-to-cart inside the
 * main activity. onActivityCreated requests the first page of products and the channel list
 * through ServiceApi, and each reply comes back to ResponseHandler, which fills the shared
 * products and channels lists and refreshes the two adapters. Reaching the end of the list calls
 * onAction, which asks for the next page only while page is below the page count worked out from
 * totalCount. Picking a category resets page to 1 so that its reply replaces the list instead of
 * extending it. A favorite click stores selectedProduct and pendingFavoriteButton before its
 * request, and the handler reads them when the reply arrives, so only one pending favorite context
 * is kept at a time.
 */
package com.cynetix.haigou.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.Action;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;
import com.cynetix.haigou.dialogs.FastScanAddCartSuccessDialog;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.ProductAttribute;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ActionListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.LazyListView;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FastScanFragment extends StatedFragment implements ActionListener{
	
	private LazyListView productListView;
	/**
	 * Read by the product adapter, the click listeners and the handler. A page-1 reply replaces
	 * this list object, and later pages append to it.
	 */
	private ArrayList<Product> products;
	private  ProductAdapter productAdapter;
	
	private ImageView favoriteImage;
	private ImageView timeImage;
	
	Button selectCategoryButton;
	ImageView categoryImage;
	PopupWindow categoryPopup;
	
	View categoryPopupView;
	private ListView categoryListView;
	private CategoryAdapter categoryAdapter;
	
	/**
	 * Decides which sort image the handler disables after a successful product load: 0 disables
	 * favoriteImage and enables timeImage, and any other value does the reverse.
	 */
	int viewMode = 0;
	/**
	 * Index into channels. 0 is the "all" entry that the handler puts first, so onAction sends no
	 * channel id for it.
	 */
	int selectedPos = 0;
	/**
	 * Sent with every product request and kept across state saves. With the starting value 1,
	 * onCreateView leaves favoriteImage disabled.
	 */
	int status = 1;
	/**
	 * 1-based number of the last page requested. It grows in onAction and goes back to 1 on a
	 * category pick.
	 */
	int page;
	/**
	 * Stays 0 until the first successful product reply, so onAction fetches nothing before then,
	 * because a page count of 0 is never above page 1.
	 */
	private int totalCount;//用于查看曾经进行的操作结果对应的商品总数，以确定翻页
	
	String categoryId = null;
	
	boolean showAllCategories = true;//true为显示全部分类，false为显示指定分类
	
	/**
	 * Category entries as maps with "id" and "name". After a successful channel reply, entry 0 is
	 * the added "all" item with a null id.
	 */
	List<Map<String, String>> channels;
	
	private DatabaseHelper favoriteDatabase;
	private FavoriteDao favoriteManager;
	/**
	 * Set by FavoriteClickListener just before a favorite request and read by the handler when the
	 * reply arrives. A second click before that reply replaces it.
	 */
	Product selectedProduct;
	private ImageButton pendingFavoriteButton;
	
	ResponseHandler responseHandler;
	PageBackCallback pageCallback;
	
	public static final String TAG = FastScanFragment.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created here, not in onCreateView, so they outlive view rebuilds while the
		// fragment waits on the back stack.
		products = new ArrayList<Product>();
		channels = new ArrayList<Map<String, String>>();
		responseHandler = new ResponseHandler();
		
		page = 1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_fast_scan, container, false);
		
		favoriteImage = (ImageView) view.findViewById(R.id.fragment_fast_scan_select_by_favorite_IV);
		timeImage = (ImageView) view.findViewById(R.id.fragment_fast_scan_select_by_time_IV);
		// The time-sorted view is the default, so the image for the current mode starts disabled.
		favoriteImage.setEnabled(false);
		
		selectCategoryButton = (Button) view.findViewById(R.id.fragment_fast_scan_select_category_BN);
		categoryImage = (ImageView) view.findViewById(R.id.fragment_fast_scan_select_category_IV);
		
		categoryPopupView = getLayoutInflater(savedInstanceState).inflate(R.layout.popup_window_select_category, null);
		categoryListView = (ListView) categoryPopupView.findViewById(R.id.list_item_select_category_LV);
		
		// Both adapters read channels and products directly from the fragment, so they show
		// whatever the handler last loaded once notified.
		categoryAdapter = new CategoryAdapter(savedInstanceState);
		categoryListView.setAdapter(categoryAdapter);
		
		productListView = (LazyListView) view.findViewById(R.id.fragment_fast_scan_list_LV);
		productAdapter = new ProductAdapter(savedInstanceState);
		productListView.setAdapter(productAdapter);
		// The list calls onAction on this fragment when it wants more rows.
		productListView.setRefreshListener(FastScanFragment.this);
		
		pageCallback = new PageBackCallback();
		
		// The image for the current status is disabled so it cannot be picked again, and the other
		// one stays clickable.
		if (status == 1){
			favoriteImage.setEnabled(false);
			timeImage.setEnabled(true);
		}else {
			favoriteImage.setEnabled(true);
			timeImage.setEnabled(false);
		}
		favoriteImage.setOnClickListener(new FastScanByFavoriteClickListener(this));
		timeImage.setOnClickListener(new FastScanByTimeClickListener(this));

		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This static tag is later used as the back-stack name when a product page is opened.
		MainActivity.currentFragmentTag = TAG;
		getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle("快速浏览");
		MainActivity.getInstance().setToolbarButtonListener(null);
		MainActivity.getInstance().showRightText("");
		MainActivity.getInstance().hideRightViews();
		MainActivity.getInstance().resetToolbarForSubpage();


		// favoriteManager exists only from here on. Rows bound before this see it as null and are
		// drawn as not favorited.
		favoriteDatabase = new DatabaseHelper(getActivity(), 6);
		favoriteManager = new FavoriteDao(favoriteDatabase);

		// A fragment coming back from the back stack still holds its products, so it only fetches
		// when it has nothing to show; one rebuilt from saved state has none.
		if(products==null||products.size()==0) {
			// Asks for page 1 with 10 items. The reply reaches the handler's product branch, where
			// page == 1 makes it replace the list.
			ServiceApi.getInstance().listProducts(getActivity(), responseHandler, TAG, pageCallback, true, categoryId, String.valueOf(page), String.valueOf(10), status, null, null);
			ServiceApi.getInstance().listChannels(getActivity(), responseHandler, TAG, pageCallback);
		}
	}

	/**
	 * Given to every request. When ServiceApi runs it, it undoes the page increment made by
	 * onAction so the same page can be asked for again. On page 1 there is nothing to step back
	 * to, so it leaves the screen.
	 */
	class PageBackCallback implements Action{

		private PageBackCallback() {}

		@Override
		public void execute() {
			if (page == 1){
				getActivity().getSupportFragmentManager().popBackStack();
			}else{
				page--;
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// A new layout listener is registered on every start and is handed the observer it was
		// added to.
		ViewTreeObserver vto = getView().getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new FilterPopupLayoutListener(this,vto));
	}

	@Override
	public void onAction() {
		// Rounds the page count up. For example, totalCount 25 gives 25/10 = 2 plus 1 for the
		// remainder 5, so 3 pages; with page at 3, no request is sent.
		int pageCount = totalCount/10;
		pageCount = (totalCount%10>0) ? pageCount+1:pageCount;//总页数
		if (pageCount > page){
			page++;
			//如果在全部状态,那么忽略分类
			if(selectedPos==0){
				// page is raised before the request so that the handler's page check sees a later
				// page and appends the rows.
				ServiceApi.getInstance().listProducts(getActivity(), responseHandler, TAG, pageCallback, true, categoryId, String.valueOf(page), String.valueOf(10), status, null, null);
			}else{
				// A chosen category sends the id of its channel entry so the next page stays in
				// the same category.
				ServiceApi.getInstance().listProducts(getActivity(), responseHandler, TAG, pageCallback, true, categoryId, String.valueOf(page), String.valueOf(10), status, channels.get(selectedPos).get("id"), null);
			}
		}
	}
	
	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		// Only status, the button label and selectedPos are kept. products and page are not kept,
		// so a rebuilt fragment starts empty at page 1 and the check in onActivityCreated
		// refetches.
		outState.putInt("status", status);
		outState.putString("SELECTBNTEXT", selectCategoryButton.getText().toString());
		outState.putInt("SELECTEDPOS", selectedPos);
	}

	@Override
	protected void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		status = savedState.getInt("status");
		selectCategoryButton.setText(savedState.getString("SELECTBNTEXT"));
		selectedPos = savedState.getInt("SELECTEDPOS");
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
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// View references are dropped so the detached view can be freed while the fragment sits on
		// the back stack. The products and channels data are kept for when the view is rebuilt.
		super.onDestroyView();
		if(productListView!=null){
			productListView = null;
			productAdapter = null;
		}
		
		if(categoryListView!=null){
			categoryListView = null;
			categoryAdapter = null;
		}
		
		if(favoriteImage!=null){
			favoriteImage = null;
		}
		
		if(timeImage!=null){
			timeImage = null;
		}
		
		if(selectCategoryButton!=null){
			selectCategoryButton = null;
		}
		
		if(categoryImage!=null){
			categoryImage = null;
		}
		
		if(categoryPopup!=null){
			categoryPopup = null;
		}
		
		if(categoryPopupView!=null){
			categoryPopupView = null;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created in onCreate, so its messages run on the main thread, where it can touch views.
	 */
	class ResponseHandler extends Handler {

		private ResponseHandler() {}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment is removed are dropped, since every branch
			// uses getActivity() or views.
			if(!isAdded())
				return;
			switch(msg.what) {
				case 15658734:
					//请求出错
					SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 71681:
					//分类列表
					Map<String, Object> result_channel = JsonResponseParser.parseChannelList((JSONObject)msg.obj);
					int code_channel = (Integer) result_channel.get("code");
					String desc_channel = (String) result_channel.get("desc");
					if (code_channel == 1) {
						//返回成功
						channels.clear();
						// A synthetic first entry with a null id is put ahead of the server
						// channels, so position 0 means no channel filter.
						Map<String,String> tempCategory = new HashMap<>();
						tempCategory.put("id", null);
						tempCategory.put("name", "全部零食");
						channels.add(tempCategory);
						channels.addAll((List<Map<String, String>>)result_channel.get("channelList"));
						categoryAdapter.notifyDataSetChanged();
					} else {
						//返回失败
						SZSSToast.makeText(getActivity(), desc_channel, Toast.LENGTH_LONG).show();
					}
					break;
				case 66049:
					//商品列表
					Map<String, Object> result_products = JsonResponseParser.parsePagedProducts((JSONObject)msg.obj);
					int code_products = (Integer) result_products.get("code");
					String desc_products = (String) result_products.get("desc");
					if (code_products==1){
						//正常的返回
						totalCount = (Integer) result_products.get("totalCount");
						// An empty result only shows a toast. The list, the image states and the
						// category label keep their old values.
						if (totalCount==0){
							//并没有更多的信息
							SZSSToast.makeText(getActivity(), "对不起，无更多此类零食~", Toast.LENGTH_SHORT).show();
						}else {
							//有更多的信息
							if (page==1){
								//如果是第一页，那么将原来的products清除
								products.clear();
								// The reply's list takes the place of the old one, and the view
								// scrolls back to the top for a new category or sort.
								products = (ArrayList<Product>) result_products.get("productList");
								productAdapter.notifyDataSetChanged();
								productListView.setSelection(0);
							}else {
								//不是第一页那么就只是添加元素
								products.addAll((List<Product>) result_products.get("productList"));
								productAdapter.notifyDataSetChanged();
							}
							
							//只有当成功切换视图模式时再更改其可用性
							if (viewMode == 0) {
								timeImage.setEnabled(true);
								favoriteImage.setEnabled(false);
							}else {
								timeImage.setEnabled(false);
								favoriteImage.setEnabled(true);
							}
							
							// The label changes only after a category's products load
							// successfully. A failed pick leaves the old label on the button.
							if (!showAllCategories){
								selectCategoryButton.setText(channels.get(selectedPos).get("name"));
							}
							productListView.setCanRefresh(true);
						}
					}else {
						//其他原因造成的异常
						SZSSToast.makeText(getActivity(), desc_products, Toast.LENGTH_LONG).show();
					}
					break;
				case 66561:
					//增加收藏
					Map<String, Object> add_favorite_result = JsonResponseParser.parseBaseResponse((JSONObject)msg.obj);
					int add_favorite_code = (Integer) add_favorite_result.get("code");
					String add_favorite_desc = (String) add_favorite_result.get("desc");
					if (add_favorite_code == 1) {
						//返回成功
						if(selectedProduct != null) {
							favoriteManager.addFavorite(selectedProduct);
							selectedProduct.setFavoritedNumber(selectedProduct.getFavoritedNumber() + 1);
						}
						productAdapter.notifyDataSetChanged();
					} else {
						//返回失败
						SZSSToast.makeText(getActivity(), add_favorite_desc, Toast.LENGTH_LONG).show();
					}
					// Runs whatever the result, to re-enable the button that FavoriteClickListener
					// disabled when it sent the request.
					pendingFavoriteButton.setEnabled(true);
					break;
				case 66563:
					//删除收藏
					Map<String, Object> del_favorite_result = JsonResponseParser.parseBaseResponse((JSONObject)msg.obj);
					int del_favorite_code = (Integer) del_favorite_result.get("code");
					String del_favorite_desc = (String) del_favorite_result.get("desc");
					if (del_favorite_code == 1) {
						//返回成功
						if(selectedProduct != null) {
							// Mirrors the add branch: the local store drops the product and the
							// shown count goes down by one.
							favoriteManager.removeFavorite(selectedProduct);
							selectedProduct.setFavoritedNumber(selectedProduct.getFavoritedNumber() - 1);
						}
						productAdapter.notifyDataSetChanged();
					} else {
						//返回失败
						SZSSToast.makeText(getActivity(), del_favorite_desc, Toast.LENGTH_LONG).show();
					}
					pendingFavoriteButton.setEnabled(true);
					break;
				case 66306:
					//加入购物车
					Map<String, Object> result_cart = JsonResponseParser.parseCartId((JSONObject)msg.obj);
					int code_cart = (Integer) result_cart.get("code");
					String desc_cart = (String) result_cart.get("desc");
					if (code_cart == 1) {
						ProductAttribute selectedProductAttribute = null;
						// The first attribute is used for the cart line. It stays null when the
						// product has no attributes.
						if (selectedProduct != null && selectedProduct.getAttributes() != null && selectedProduct.getAttributes().size() > 0) {
							selectedProductAttribute = selectedProduct.getAttributes().get(0);
						}

						String cartId = (String) result_cart.get("cartId");
						if(selectedProduct != null) {
							Cart newCart = new Cart(cartId, 1, selectedProduct, selectedProductAttribute);
							//将新生成的cart存储，以便于本次未重新登录情况下能正常显示
							ArrayList<Cart> carts = User.getLoginUser().getCart();
							if(carts != null) {
								//检测到存在则增加数量
								boolean exists = false;
								for (Cart cart : carts) {
									if (newCart.equals(cart)) {
										cart.setAmount(cart.getAmount() + 1);
										exists = true;
										break;
									}
								}
								//不存在则新建
								if(!exists) {
									User.getLoginUser().getCart().add(newCart);
								}
							}
						}
						FastScanAddCartSuccessDialog addCartSuccessDialog = new FastScanAddCartSuccessDialog(getActivity());
						addCartSuccessDialog.show();
					} else {
						//返回失败
						Toast.makeText(getActivity(), desc_cart, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	}
	
	private class CategoryAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public CategoryAdapter(Bundle savedInstanceState) {
			inflater = getLayoutInflater(savedInstanceState);
		}
		
		@Override
		public int getCount() {
			// Reads channels live, so it shows nothing until the channel reply arrives.
			return channels != null ? channels.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return channels != null ? channels.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			if(convertView == null) {
				holder = new CategoryViewHolder();
				convertView = inflater.inflate(R.layout.list_item_select_category, parent, false);
				holder.label = (TextView) convertView.findViewById(R.id.list_item_select_category_TV);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			holder.label.setText(channels.get(position).get("name"));
			// Recycled rows move to other positions, so a fresh listener with the current position
			// is set on every bind.
			convertView.setOnClickListener(new CategoryClickListener(position));
			return convertView;
		}
	}
	private class CategoryClickListener implements View.OnClickListener{
		private int position;
		public CategoryClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			//以后指定某个特定项
			showAllCategories = false;
			selectedPos = position;
			//切换后，置为第一页，以便于重新加载
			page = 1;
			// For position 0 the channel id is the null of the "all" entry, so no channel filter
			// is sent.
			ServiceApi.getInstance().listProducts(getActivity(), responseHandler, TAG, pageCallback, true, categoryId, String.valueOf(page), String.valueOf(10), status, channels.get(position).get("id"),null);
			//消失
			if (categoryPopup!= null && categoryPopup.isShowing()){
				categoryPopup.dismiss();
			}
		}
	}
	class ProductAdapter extends BaseAdapter {
		final FastScanFragment fragment = FastScanFragment.this;

		private LayoutInflater inflater;

		public ProductAdapter(Bundle savedInstanceState) {
			inflater = getLayoutInflater(savedInstanceState);
		}

		@Override
		public int getCount() {
			return products != null ? products.size() : 0;
		}

		public Product getProduct(int position) {
			return products != null ? products.get(position) : null;
		}

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder;
			if(convertView == null) {
				holder = new ProductViewHolder();
				convertView = inflater.inflate(R.layout.list_item_fast_scan_product, parent, false);
				holder.image = ((SimpleDraweeView) convertView.findViewById(R.id.list_item_fast_scan_product_image_IV));
				holder.nameText = (TextView) convertView.findViewById(R.id.list_item_fast_scan_product_name_TV);
				holder.priceText = (TextView) convertView.findViewById(R.id.list_item_fast_scan_product_price_TV);
				holder.favoriteCountText = (TextView) convertView.findViewById(R.id.list_item_fast_scan_product_favorite_num_TV);
				holder.addCartButton = (ImageButton) convertView.findViewById(R.id.list_item_fast_scan_add_cart_IB);
				holder.favoriteButton = (ImageButton) convertView.findViewById(R.id.list_item_fast_scan_favorite_IB);
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}

			Product product = getProduct(position);
			// Uses the quick-view image if there is one, otherwise the first product image, and an
			// empty string if the product has no images.
			String productImage = product.getImageQuick();
			//没有快速浏览图时使用第一张商品图
			if(productImage == null || productImage.equals("")) {
				productImage = product.getProductImageList().size() > 0 ? product.getProductImageList().get(0) : "";
			}

			GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
			// Every bind sets center crop, a placeholder and no fade, so recycled rows never keep
			// another row's look.
			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
			hierarchy.setPlaceholderImage(R.mipmap.default_loading_460);
			hierarchy.setFadeDuration(0);
			Uri uri = Uri.parse(productImage);
			holder.image.setImageURI(uri);

			holder.nameText.setText(CommonUtils.buildColoredText(getActivity(), product.getCountry(), product.getFullName()));
			// Only a logged-in user at level 1 sees the discount price. Other users, and anyone
			// not logged in, see the retail price.
			if(User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
				holder.priceText.setText(CommonUtils.formatYen(product.getDiscountPrice(), getActivity()));
			} else {
				holder.priceText.setText(CommonUtils.formatYen(product.getRetailPrice(), getActivity()));
			}
			holder.favoriteCountText.setText(product.getFavoritedNumber() + "人收藏");
			convertView.setOnClickListener(new ProductClickListener(position));
			holder.addCartButton.setOnClickListener(new FastScanAddToCartListener(this,product));
			//设置收藏按钮状态
			if(favoriteManager != null && favoriteManager.isFavorite(product)) {
				holder.favoriteButton.setImageResource(R.drawable.list_item_fast_scan_favorite_confirm_selector);
				holder.favoriteButton.setOnClickListener(new FavoriteClickListener(holder, position, true));
			} else {
				holder.favoriteButton.setImageResource(R.drawable.list_item_fast_scan_favorite_selector);
				holder.favoriteButton.setOnClickListener(new FavoriteClickListener(holder, position, false));
			}
			return convertView;
		}

	}
	private class ProductViewHolder {
		SimpleDraweeView image;
		TextView nameText;
		TextView priceText;
		TextView favoriteCountText;
		ImageButton addCartButton;
		ImageButton favoriteButton;
	}
	
	private class ProductClickListener implements View.OnClickListener{
		private int position;
		public ProductClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View view){
			ProductFragment productFragment = new ProductFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("showType", 3);
			arguments.putInt("position", position);
			// The whole loaded list goes to the product page along with the clicked position, so
			// that page starts at this item.
			arguments.putParcelableArrayList("productList", products);
			productFragment.setArguments(arguments);
			// Replaces the content area and pushes this fragment onto the back stack under its
			// tag. Coming back reuses the kept products without a refetch.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, productFragment).addToBackStack(MainActivity.currentFragmentTag).commit();
		}
	}
	
	private  class FavoriteClickListener implements View.OnClickListener {
		private ProductViewHolder holder;
		private int position;
		private boolean favorited;

		private FavoriteClickListener(ProductViewHolder holder, int position, boolean favorited) {
			this.holder = holder;
			this.position = position;
			this.favorited = favorited;
		}

		@Override
		public void onClick(View view) {
			// The button and product are stored for the handler, which re-enables the button and
			// updates the product when the reply comes.
			pendingFavoriteButton = holder.favoriteButton;
			selectedProduct = products.get(position);
			if (User.getLoginUser() != null) {
				// The button stays disabled until the reply, which blocks repeat requests for this
				// row.
				pendingFavoriteButton.setEnabled(false);
				if (favorited) {
					//删除收藏
					List<String> favoritesList = new ArrayList<>();
					// Removal goes through the batch delete call with a list holding just this
					// product's id.
					favoritesList.add(products.get(position).getProductGuid());
					if (favoritesList.size() > 0) {
						ServiceApi.getInstance().deleteFavorites(getActivity(), responseHandler, TAG,favoritesList, false);
					} else{
						SZSSToast.makeText(getActivity(), "主人，删除收藏失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					//增加收藏
					ServiceApi.getInstance().addFavorite(getActivity(), responseHandler, TAG,selectedProduct.getProductGuid());
				}
			} else {
				// When no user is logged in, no request is sent, so the button is never disabled
				// and needs no re-enabling.
				SZSSToast.makeText(getActivity(), "您还没有登录，无法使用该功能", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private static class CategoryViewHolder {
		TextView label;
	}


}
