/*
 * Displays products one per vertical page, with an info panel, prices, and buttons for detail,
 * share, cart, buying and liking. onCreate fills displayItems from the arguments for showTypes
 * 1-4, while onActivityCreated requests the home feed or a single product when the list is still
 * empty. ProductHandler turns the replies into list updates, cart changes, stock state and toasts.
 * The add-to-cart and buy-now listeners set currentProduct and popupAction and open
 * showSelectPopup; its stock request feeds updatePopupStock, and its confirm button is
 * PopupCommitClickListener. The animators are built only after a layout pass measures the views,
 * so they are null until then.
 */
package com.cynetix.haigou.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ErrorToaster;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.dialogs.ProductDetailPopup;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.ProductAttribute;
import com.cynetix.haigou.entity.Specialoffer;
import com.cynetix.haigou.entity.StockMsg;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.listener.SpecialOfferClickListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.AutoViewGroup;
import com.cynetix.haigou.view.DragLayout;
import com.cynetix.haigou.view.ImageViewGroup;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * 商品页：首页(showType 0)、购物车(1)、收藏(2)、搜索和快速浏览(3)、分类(4)进入的商品列表，以及网页链接打开的单个商品(5)。
 * Products are shown one per page in a vertical pager. The home feed may put an offer page among
 * them, so displayItems holds Product and Specialoffer objects. The package-private fields are
 * read and written by the listeners of this package.
 */
public class ProductFragment extends Fragment implements ToolbarButtonListener {
	/**
	 * Passed with every ServiceApi call and used as the back-stack name and the page-timing name.
	 */
	public static final String TAG = ProductFragment.class.getSimpleName();

	/**
	 * Set by the one-shot layout listener: the measured width and height of contentLayout.
	 */
	static int imageContentWidth;
	/**
	 * Both sizes are static, so every ProductFragment shares the last measured values.
	 */
	static int imageContentHeight;

	/**
	 * Set by the caller in the arguments. It selects the data source, the toolbar, the like icon
	 * and what dragging past the last page does.
	 */
	int showType;
	/**
	 * Index in productList of the product to open; used only for showTypes 1-4.
	 */
	private int position;
	/**
	 * Read only for showType 5, where it names the product to fetch.
	 */
	private String productGuid;

	/**
	 * Holds Product items and, on the home feed, at most one Specialoffer; the pager adapter and
	 * bindPage index into it.
	 */
	List<Object> displayItems;
	/**
	 * Kept equal to the pager's selected page by ProductPageChangeListener, and reset to 0
	 * whenever a reply replaces the list.
	 */
	int currentPosition = 0;

	/**
	 * The product of the last add-to-cart or buy-now tap; popupAction 1 adds to the cart, 2 buys now.
	 */
	Product currentProduct;
	int popupAction;

	/**
	 * Built in onCreate and passed to every ServiceApi call, so all replies for this fragment
	 * arrive in one handleMessage.
	 */
	ProductHandler handler;
	/**
	 * Read by PopupCommitClickListener to decide whether a buy-now goes to address creation,
	 * address choice or straight to the order.
	 */
	UserAddressDao addressDao;

	VerticalViewPager productPager;
	ProductPagerAdapter pagerAdapter;
	Bitmap cachedBitmap;
	View contentLayout;
	ImageView favoriteIcon;
	ImageView toastImage;
	LinearLayout advertGroup;

	private DragLayout dragLayout;
	private LinearLayout infoLayout;
	private TextView nameText;
	private LinearLayout masterLayout;
	private TextView masterPriceText;
	private TextView masterStrangerPriceText;
	private LinearLayout strangerLayout;
	private TextView strangerPriceText;
	private Button detailButton;
	private Button shareButton;
	private Button addCartButton;
	private Button buyNowButton;
	private ImageView backTopButton;

	/* 选择口味和数量的弹出框 */
	PopupWindow popupWindow;
	EditText popupNumEdit;
	AutoViewGroup popupTasteGroup;
	/**
	 * Stock for each attribute from the last check; cleared each time the popup opens, so an
	 * earlier product's stock is never shown before the new reply.
	 */
	ArrayList<StockMsg> stockMsgs;
	private LinearLayout popupTasteLayout;
	private TextView popupStockText;
	private TextView popupLimitText;
	private ImageView popupAddButton;
	private ImageView popupSubButton;
	private Button popupCommitButton;

	/**
	 * Kept so that PopupCommitClickListener and onDestroyView can dismiss it.
	 */
	ProductDetailPopup productDialog;

	private ObjectAnimator advertAnimator;
	private ObjectAnimator toastAnimator;
	private ObjectAnimator likeAnimator;
	/**
	 * Start and end of the fly-to-cart animation for toastImage's x and y properties; filled by
	 * measurePositions.
	 */
	private float toastStartX;
	private float toastStartY;
	private float toastEndX;
	private float toastEndY;

	/**
	 * Created once in onCreate and shared by every product page the adapter builds.
	 */
	private ImageTapListener imageTapListener;
	private ImageEdgeListener imageEdgeListener;

	public ProductFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required; a fragment created without them fails at the first read.
		Bundle arguments = getArguments();
		showType = arguments.getInt("showType");
		position = arguments.getInt("position");
		productGuid = arguments.getString("productGuid");

		displayItems = new ArrayList<Object>();
		// 1-4 带着商品列表进来，直接显示所点的那一件；0 和 5 要向服务器请求
		if (showType >= 1 && showType <= 4) {
			ArrayList<Product> productList = arguments.getParcelableArrayList("productList");
			if (productList != null) {
				// A missing list leaves displayItems empty, so bindPage hides the panel.
				displayItems.addAll(productList);
			}
			// For example, position 3 opens the pager on the fourth product of the list.
			currentPosition = position;
		}

		handler = new ProductHandler();
		addressDao = new UserAddressDao(new DatabaseHelper(getActivity(), 6));
		imageTapListener = new ImageTapListener();
		imageEdgeListener = new ImageEdgeListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product, container, false);

		dragLayout = (DragLayout) view.findViewById(R.id.fragment_product_DL);
		productPager = (VerticalViewPager) view.findViewById(R.id.fragment_product_VVP);
		contentLayout = view.findViewById(R.id.fragment_product_content_RL);
		advertGroup = (LinearLayout) view.findViewById(R.id.fragment_product_advert_LL);
		infoLayout = (LinearLayout) view.findViewById(R.id.fragment_product_info_LL);
		nameText = (TextView) view.findViewById(R.id.fragment_product_name_TV);
		masterLayout = (LinearLayout) view.findViewById(R.id.fragment_product_master_LL);
		masterPriceText = (TextView) view.findViewById(R.id.fragment_product_master_price_TV);
		masterStrangerPriceText = (TextView) view.findViewById(R.id.fragment_product_master_stranger_price_TV);
		strangerLayout = (LinearLayout) view.findViewById(R.id.fragment_product_stranger_LL);
		strangerPriceText = (TextView) view.findViewById(R.id.fragment_product_stranger_price_TV);
		detailButton = (Button) view.findViewById(R.id.fragment_product_detail_BN);
		shareButton = (Button) view.findViewById(R.id.fragment_product_share_BN);
		addCartButton = (Button) view.findViewById(R.id.fragment_product_add_cart_BN);
		buyNowButton = (Button) view.findViewById(R.id.fragment_product_buy_now_BN);
		favoriteIcon = (ImageView) view.findViewById(R.id.fragment_product_like_IV);
		backTopButton = (ImageView) view.findViewById(R.id.fragment_product_back_top_IV);
		toastImage = (ImageView) view.findViewById(R.id.fragment_product_toast_IV);

		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		pagerAdapter = new ProductPagerAdapter(getChildFragmentManager());
		productPager.setAdapter(pagerAdapter);
		productPager.setOnPageChangeListener(new ProductPageChangeListener());
		dragLayout.setDragBottomListener(new DragBottomListener());

		// 点赞只在首页
		if (showType == 0) {
			favoriteIcon.setVisibility(View.VISIBLE);
			favoriteIcon.setOnClickListener(new ProductLikeClickListener(this));
		} else {
			favoriteIcon.setVisibility(View.GONE);
		}
		backTopButton.setOnClickListener(new BackToTopClickListener(this));
		strangerLayout.setOnClickListener(new MasterIntroClickListener(this));

		// setCurrentItem is skipped while the list is empty, as for showTypes 0 and 5 before their
		// reply.
		if (displayItems.size() > 0) {
			productPager.setCurrentItem(currentPosition, false);
		}
		// Runs even on an empty list; bindPage then hides the panel, and the back-to-top button
		// stays hidden at position 0.
		bindPage(currentPosition);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Later transactions use currentFragmentTag as the back-stack name, so it is set before
		// any of this fragment's listeners can navigate.
		MainActivity.currentFragmentTag = TAG;
		// Makes the activity rebuild its options menu for this page.
		getActivity().invalidateOptionsMenu();
		if (showType == 0) {
			// 首页：透明全屏、搜索条、左侧菜单、右侧购物车
			MainActivity.getInstance().setToolbarButtonListener(this);
			MainActivity.getInstance().resetToolbarForProduct();
			MainActivity.getInstance().showMenuIcon();
			MainActivity.getInstance().showRightImage(android.R.drawable.ic_menu_agenda);
			MainActivity.getInstance().initGuideImage();
			// The badge shows the number of cart entries, not the sum of their amounts.
			if (User.getLoginUser() != null && User.getLoginUser().getCart() != null) {
				MainActivity.getInstance().setCartCount(User.getLoginUser().getCart().size());
			} else {
				MainActivity.getInstance().setCartCount(0);
			}
		} else {
			MainActivity.getInstance().showTitle("商品详情");
			MainActivity.getInstance().setToolbarButtonListener(null);
			MainActivity.getInstance().showRightText("");
			MainActivity.getInstance().hideRightViews();
			MainActivity.getInstance().resetToolbarForSubpage();
		}

		// A fragment coming back from the back stack still holds its items and asks for nothing.
		if (displayItems.size() == 0) {
			if (showType == 0) {
				// The home feed reply is handled as message 66051 and the single product as 66052
				// in ProductHandler.
				ServiceApi.getInstance().listHomeProducts(getActivity(), handler, TAG, null);
			} else if (showType == 5) {
				ServiceApi.getInstance().getProduct(getActivity(), handler, TAG,
						new FragmentBackAction(getActivity().getSupportFragmentManager()), productGuid);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener measures the views after the first layout pass and removes itself.
		getView().getViewTreeObserver().addOnGlobalLayoutListener(new ProductImageContentLayoutListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same TAG, so the two calls stay
		// paired.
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
		// Both windows are closed with the view, since the popup is shown over this fragment's
		// view and the dialog over its pager.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (productDialog != null && productDialog.isShowing()) {
			productDialog.dismiss();
		}
	}

	/**
	 * 左上角按钮：首页打开侧边菜单，其他页面返回
	 */
	@Override
	public void onLeftButtonClick() {
		// Only the home feed gets the menu icon in onActivityCreated.
		if (showType == 0) {
			MainActivity.getInstance().toggleDrawer();
		} else {
			MainActivity.getInstance().onBackPressed();
		}
	}

	/**
	 * 右上角按钮：首页打开购物车
	 */
	@Override
	public void onRightButtonClick() {
		// Other showTypes hide the right views, so the call does nothing there.
		if (showType == 0) {
			if (User.getLoginUser() != null) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, new CartFragment())
						.addToBackStack(MainActivity.currentFragmentTag).commit();
			} else {
				SZSSToast.makeText(getActivity(), "对不起，您还没有登录，无法使用购物车功能", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the info panel for the item at pos; offer pages have no panel.
	 */
	private void bindPage(int pos) {
		// The back-to-top button shows on every page after the first.
		backTopButton.setVisibility(pos > 0 ? View.VISIBLE : View.GONE);
		// For example, with the home list [P0, offer, P1], pos 1 hides the panel and returns
		// before any button is rebound.
		if (displayItems.size() == 0 || !(displayItems.get(pos) instanceof Product)) {
			infoLayout.setVisibility(View.GONE);
			return;
		}
		Product product = (Product) displayItems.get(pos);
		infoLayout.setVisibility(View.VISIBLE);
		nameText.setText(CommonUtils.buildColoredText(getActivity(), product.getCountry(), product.getFullName()));
		// 主人(level 1)看到主人价和路人价，其他用户看到路人价和成为主人的入口
		if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
			masterLayout.setVisibility(View.VISIBLE);
			strangerLayout.setVisibility(View.GONE);
			masterPriceText.setText(CommonUtils.formatYen(product.getDiscountPrice(), getActivity()));
			masterStrangerPriceText.setText("路人价" + CommonUtils.formatYen(product.getRetailPrice(), getActivity()));
		} else {
			masterLayout.setVisibility(View.GONE);
			strangerLayout.setVisibility(View.VISIBLE);
			strangerPriceText.setText(CommonUtils.formatYen(product.getRetailPrice(), getActivity()));
		}
		// Listeners are rebuilt on each call, so the buttons act on the product now shown.
		detailButton.setOnClickListener(new ProductDetailClickListener(this, product));
		shareButton.setOnClickListener(new ShareClickListener(this, product));
		addCartButton.setOnClickListener(new AddToCartClickListener(this, product));
		buyNowButton.setOnClickListener(new BuyNowClickListener(this, product));
	}

	/**
	 * Called by the layout listener after the first layout pass.
	 */
	void measurePositions() {
		// Layout params are used rather than measured sizes, so toastImage needs a fixed width and
		// height in its layout.
		int toastWidth = toastImage.getLayoutParams().width;
		int toastHeight = toastImage.getLayoutParams().height;
		// 从内容区中央飞向右上角的购物车
		toastStartX = (contentLayout.getMeasuredWidth() - toastWidth) / 2.0f;
		toastStartY = (contentLayout.getMeasuredHeight() - toastHeight) / 2.0f;
		// Example: rightContainerX 600, rightContainerWidth 80 and toastWidth 40 give 600 + 40 -
		// 20 = 620, centering the image on the cart container.
		toastEndX = MainActivity.rightContainerX + MainActivity.rightContainerWidth / 2.0f - toastWidth / 2.0f;
		// Negative by half the image height, so the image ends centered on the top edge of its
		// parent.
		toastEndY = 0 - toastHeight / 2.0f;
	}

	/**
	 * Builds the advert, add-to-cart and like animators from the measured positions.
	 */
	void initAnimators() {
		// onPageSelected starts this fade only while the strip is visible and the fade is not
		// already running.
		advertAnimator = ObjectAnimator.ofFloat(advertGroup, "alpha", 1f, 0f).setDuration(500);
		advertAnimator.addListener(new HideViewAnimatorListener(this));

		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
		PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("x", toastStartX, toastEndX);
		PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("y", toastStartY, toastEndY);
		// Shrinks the image from 1 to 0 while moving it from the content center to the cart over
		// 1000 ms; ProductHandler starts it after a successful addCart.
		toastAnimator = ObjectAnimator.ofPropertyValuesHolder(toastImage, scaleX, scaleY, translateX, translateY).setDuration(1000);
		toastAnimator.addListener(new ViewVisibilityAnimatorListener(this));

		PropertyValuesHolder likeScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
		PropertyValuesHolder likeScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);
		// The values 1, 1.5, 1 make the icon grow by half and return over 600 ms.
		likeAnimator = ObjectAnimator.ofPropertyValuesHolder(favoriteIcon, likeScaleX, likeScaleY).setDuration(600);
		likeAnimator.addListener(new LikeAnimatorListener(this));
	}

	/**
	 * 商品详情弹出框
	 */
	void showProductDialog(View anchor, Product product) {
		// A new popup is made on each call and stored so it can be closed later; its add-cart and
		// buy-now listeners get this product, not currentProduct.
		productDialog = new ProductDetailPopup(getActivity(), product);
		productDialog.setAddCartListener(new AddToCartDialogListener(this, product));
		productDialog.setBuyNowListener(new BuyNowDialogListener(this, product));
		productDialog.setImageReadyListener(new PopupShowListener(this));
		productDialog.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 选择口味和数量的弹出框，用于 currentProduct。The stock of every attribute is asked for each
	 * time; a failed request closes the popup.
	 */
	void showSelectPopup() {
		// The views are inflated anew each time, so the popup fields below always point at the
		// popup now shown.
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_product_select, null);
		TextView nameView = (TextView) popupView.findViewById(R.id.popup_window_product_select_name_TV);
		TextView priceView = (TextView) popupView.findViewById(R.id.popup_window_product_select_price_TV);
		popupStockText = (TextView) popupView.findViewById(R.id.popup_window_product_select_stock_TV);
		popupLimitText = (TextView) popupView.findViewById(R.id.popup_window_product_select_limit_TV);
		popupTasteLayout = (LinearLayout) popupView.findViewById(R.id.popup_window_product_select_taste_LL);
		popupTasteGroup = (AutoViewGroup) popupView.findViewById(R.id.popup_window_product_select_taste_VG);
		popupSubButton = (ImageView) popupView.findViewById(R.id.popup_window_product_select_sub_IV);
		popupAddButton = (ImageView) popupView.findViewById(R.id.popup_window_product_select_add_IV);
		popupNumEdit = (EditText) popupView.findViewById(R.id.popup_window_product_select_num_ET);
		popupCommitButton = (Button) popupView.findViewById(R.id.popup_window_product_select_commit_BN);

		// Cleared so nothing about stock is shown until the checkStock reply for this product
		// arrives.
		stockMsgs = null;
		nameView.setText(currentProduct.getFullName());
		if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
			priceView.setText(CommonUtils.formatYen(currentProduct.getDiscountPrice(), getActivity()));
		} else {
			priceView.setText(CommonUtils.formatYen(currentProduct.getRetailPrice(), getActivity()));
		}

		// Stays 0, meaning no limit, for a product without attributes; otherwise the first
		// attribute's limit is used, because position 0 is selected.
		int limitNum = 0;
		if (currentProduct.getAttributes() == null || currentProduct.getAttributes().size() == 0) {
			popupTasteLayout.setVisibility(View.GONE);
			popupTasteGroup.setVisibility(View.GONE);
		} else {
			popupTasteLayout.setVisibility(View.VISIBLE);
			popupTasteGroup.setVisibility(View.VISIBLE);
			popupTasteGroup.removeAllViews();
			for (int i = 0; i < currentProduct.getAttributes().size(); i++) {
				popupTasteGroup.addTextItem(i, currentProduct.getAttributes().get(i).getAttributeName());
			}
			// Position 0 is selected here, matching the limit read just below.
			popupTasteGroup.setSelectedPos(0);
			popupTasteGroup.setOnItemClickListener(new AttributeSelectListener());
			limitNum = currentProduct.getAttributes().get(0).getLimitNum();
		}
		// For example, limitNum 5 shows 限购5件, and 0 shows nothing.
		popupLimitText.setText(limitNum == 0 ? "" : "限购" + limitNum + "件");

		// "1" is set before the watcher is added, so it is not checked against a limit yet.
		popupNumEdit.setText("1");
		popupNumEdit.setSelection(popupNumEdit.getText().length());
		popupNumEdit.addTextChangedListener(new QuantityTextWatcher(this));
		// Stock status 2 is passed before any stock is known, so the buttons follow only quantity
		// and limit; with quantity 1, minus is disabled.
		updateQuantityButtons(1, limitNum, 2);
		popupAddButton.setOnClickListener(new QuantityClickListener(true));
		popupSubButton.setOnClickListener(new QuantityClickListener(false));
		popupCommitButton.setOnClickListener(new PopupCommitClickListener(this, currentProduct));

		// The last argument makes the popup focusable, so the quantity field can take keyboard
		// input.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set together with setOutsideTouchable, so taps outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setOnDismissListener(new PopupAlphaResetListener(this));
		// 背景变暗，关闭时由 PopupAlphaResetListener 恢复
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = 0.5f;
		getActivity().getWindow().setAttributes(params);
		popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

		// The reply is handled as message 67089, which fills stockMsgs and refreshes the popup, or
		// dismisses it on failure.
		ServiceApi.getInstance().checkStock(getActivity(), handler, TAG, new StockCheckCancelAction(this),
				currentProduct.getProductGuid());
	}

	/**
	 * Enables the popup's +/- buttons. A limit of 0 means no limit and counts as 99; stock status
	 * 0 disables both.
	 */
	void updateQuantityButtons(int quantity, int limit, int stockStatus) {
		// For example, quantity 5 with limit 5 disables plus, and quantity 1 disables minus
		// whatever the limit.
		if (limit == 0) {
			limit = 99;
		}
		switch (stockStatus) {
			case 0:
				popupAddButton.setEnabled(false);
				popupSubButton.setEnabled(false);
				break;
			case 1:
			case 2:
				popupAddButton.setEnabled(quantity < limit);
				popupSubButton.setEnabled(quantity > 1);
				break;
			// Any other status leaves the buttons as they were.
			default:
				break;
		}
	}

	/**
	 * Shows the stock state and the limit of the attribute at pos, once stockMsgs is known.
	 */
	private void updatePopupStock(int pos) {
		// Returns while stock is unknown or has no entry for pos, leaving the popup as
		// showSelectPopup set it.
		if (stockMsgs == null || stockMsgs.size() <= pos) {
			return;
		}
		StockMsg stockMsg = stockMsgs.get(pos);
		switch (stockMsg.getStockStatus()) {
			case 0:
				popupStockText.setVisibility(View.VISIBLE);
				popupStockText.setTextColor(getResources().getColor(R.color.stock_empty));
				popupStockText.setText("已售完");
				// Sold out also disables the confirm button and the quantity field, so
				// PopupCommitClickListener cannot run for that attribute.
				popupCommitButton.setText("已售完");
				popupCommitButton.setEnabled(false);
				popupNumEdit.setEnabled(false);
				break;
			case 1:
				popupStockText.setVisibility(View.VISIBLE);
				popupStockText.setTextColor(getResources().getColor(R.color.stock));
				popupStockText.setText("库存紧缺");
				popupCommitButton.setText("确定");
				popupCommitButton.setEnabled(true);
				popupNumEdit.setEnabled(true);
				break;
			case 2:
				popupStockText.setVisibility(View.INVISIBLE);
				popupCommitButton.setText("确定");
				popupCommitButton.setEnabled(true);
				popupNumEdit.setEnabled(true);
				break;
			default:
				break;
		}
		// 限购数量不超过库存
		int limitNum = 0;
		if (currentProduct.getAttributes() != null && currentProduct.getAttributes().size() > pos) {
			limitNum = currentProduct.getAttributes().get(pos).getLimitNum();
		}
		// Examples: limit 10 with 4 in stock gives 4; no limit (0) with scarce stock (status 1)
		// and 3 left gives 3; no limit with plenty of stock stays 0, shown as no limit.
		if (limitNum > stockMsg.getProductNum() || (limitNum == 0 && stockMsg.getStockStatus() == 1)) {
			limitNum = stockMsg.getProductNum();
		}
		popupLimitText.setText(limitNum == 0 ? "" : "限购" + limitNum + "件");
		// Setting the text again runs QuantityTextWatcher, which clamps the shown quantity to the
		// new limit and refreshes the buttons.
		popupNumEdit.setText(popupNumEdit.getText().toString());
		popupNumEdit.setSelection(popupNumEdit.getText().length());
	}

	/**
	 * Only changes the text; QuantityTextWatcher clamps it and updates the buttons.
	 */
	private class QuantityClickListener implements View.OnClickListener {
		private boolean increase;

		QuantityClickListener(boolean increase) {
			this.increase = increase;
		}

		@Override
		public void onClick(View v) {
			// Examples: "3" with plus becomes "4" and with minus "2"; an empty field becomes "1"
			// with plus and "0" with minus.
			int quantity = 0;
			if (!popupNumEdit.getText().toString().trim().equals("")) {
				quantity = Integer.parseInt(popupNumEdit.getText().toString().trim());
				quantity = increase ? quantity + 1 : quantity - 1;
			} else if (increase) {
				quantity = 1;
			}
			popupNumEdit.setText(String.valueOf(quantity));
			popupNumEdit.setSelection(popupNumEdit.getText().length());
		}
	}

	private class AttributeSelectListener implements AutoViewGroup.OnItemClickListener {
		@Override
		public void onItemClick(View itemView, int pos) {
			// With stock known, updatePopupStock sets the limit from both the attribute and the
			// stock; before the reply, only the attribute's own limit is shown.
			if (stockMsgs != null && stockMsgs.size() > pos) {
				updatePopupStock(pos);
			} else {
				int limitNum = currentProduct.getAttributes().get(pos).getLimitNum();
				popupLimitText.setText(limitNum == 0 ? "" : "限购" + limitNum + "件");
				popupNumEdit.setText(popupNumEdit.getText().toString());
				popupNumEdit.setSelection(popupNumEdit.getText().length());
			}
		}
	}

	/**
	 * 点击图片：显示或隐藏商品信息
	 */
	private class ImageTapListener implements ImageViewGroup.TapListener {
		@Override
		public void onTap() {
			// Hiding only changes visibility; showing goes through bindPage, which keeps the panel
			// hidden on an offer page.
			if (infoLayout.getVisibility() == View.VISIBLE) {
				infoLayout.setVisibility(View.GONE);
			} else {
				bindPage(currentPosition);
			}
		}
	}

	/**
	 * 拖过最后一张图片时打开商品详情
	 */
	private class ImageEdgeListener implements ImageViewGroup.EdgeListener {
		@Override
		public void onLeftEdge() {

		}

		@Override
		public void onRightEdge() {
			// The detail popup is anchored to the pager and shows the product on the current page.
			if (displayItems.get(currentPosition) instanceof Product) {
				showProductDialog(productPager, (Product) displayItems.get(currentPosition));
			}
		}
	}

	/**
	 * 拖过最后一件商品：首页进入快速浏览，其他页面提示已到底
	 */
	private class DragBottomListener implements DragLayout.OnDragBottomListener {
		@Override
		public void onDragToBottom() {
			// On the home feed, the fast-scan page replaces this one, and this page stays on the
			// back stack.
			if (showType == 0) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, new FastScanFragment())
						.addToBackStack(MainActivity.currentFragmentTag).commit();
			} else {
				SZSSToast.makeText(getActivity(), "主人，已经是最后一件了~", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ProductPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Updated before bindPage, so taps and edge drags on the new page use the right item.
			currentPosition = position;
			bindPage(position);
			// 离开第一页后收起广告条
			if (position > 0 && advertGroup.getVisibility() == View.VISIBLE && advertAnimator != null
					&& !advertAnimator.isRunning()) {
				advertAnimator.start();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * One VerticalPagerItem per item: a product shows its image group, an offer page shows its
	 * image and opens the offer when tapped.
	 */
	class ProductPagerAdapter extends FragmentStatePagerAdapter {

		ProductPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Object item = displayItems.get(position);
			if (item instanceof Product) {
				// Product pages pass mode 0 and get the tap and edge listeners; offer pages pass
				// mode 1 and a click listener instead.
				VerticalPagerItem page = VerticalPagerItem.newInstance(((Product) item).getProductImageList(), null, 0);
				page.setTapListener(imageTapListener);
				page.setEdgeListener(imageEdgeListener);
				return page;
			} else {
				Specialoffer offer = (Specialoffer) item;
				ArrayList<String> images = new ArrayList<String>();
				images.add(decodeUrl(offer.getImage()));
				VerticalPagerItem page = VerticalPagerItem.newInstance(images, null, 1);
				// getFragmentManager here is the outer fragment's own manager, not the child
				// manager used for the pages.
				page.setClickListener(new SpecialOfferClickListener(offer, getFragmentManager(), getActivity()));
				return page;
			}
		}

		@Override
		public int getCount() {
			return displayItems.size();
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
		 * keeping pages at their old positions.
		 */
		@Override
		public int getItemPosition(Object object) {
			// The items are replaced as a whole when the home feed arrives.
			return PagerAdapter.POSITION_NONE;
		}
	}

	private static String decodeUrl(String url) {
		// For example, "a%2Fb" decodes to "a/b"; if decoding throws, the initial value is
		// returned.
		String decoded = "";
		try {
			decoded = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded;
	}

	/**
	 * 小喇叭：每条活动一行，点击打开活动
	 */
	private void showTrumpets(List<Specialoffer> trumpets) {
		// Old rows are removed first, so a new feed never appends to the previous strip.
		advertGroup.removeAllViews();
		if (trumpets == null || trumpets.size() == 0) {
			advertGroup.setVisibility(View.GONE);
			return;
		}
		for (Specialoffer trumpet : trumpets) {
			TextView item = new TextView(getActivity());
			item.setText(trumpet.getName());
			item.setTextColor(getResources().getColor(R.color.white));
			// The padding values are raw pixels.
			item.setPadding(24, 12, 24, 12);
			item.setOnClickListener(new SpecialOfferClickListener(trumpet, getFragmentManager(), getActivity()));
			advertGroup.addView(item);
		}
		// Alpha is reset to 1 because the fade animator leaves the strip at 0.
		advertGroup.setAlpha(1f);
		advertGroup.setVisibility(View.VISIBLE);
	}

	class ProductHandler extends Handler {

		private ProductHandler() {
		}

		/**
		 * The casts of the parser's map values to lists are unchecked, hence the annotation.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment is detached, when getActivity() would be null.
			if (!isAdded())
				return;
			// msg.what selects the reply type; the error case carries text in msg.obj, and the
			// others carry a JSONObject.
			switch (msg.what) {
				case 15658734:
					//请求出错
					SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 66051:
					//首页商品
					Map<String, Object> homeResult = JsonResponseParser.parseProductHome((JSONObject) msg.obj);
					int homeCode = (Integer) homeResult.get("code");
					// Code 1 means success in every branch; any other code goes to ErrorToaster.
					if (homeCode == 1) {
						displayItems.clear();
						displayItems.addAll((List<Product>) homeResult.get("productList"));
						// 特惠页插在 specialOfferRule 处(从0开始，没有特惠时为-2)
						List<Specialoffer> specialOffers = (List<Specialoffer>) homeResult.get("specialOffer");
						int specialOfferRule = (Integer) homeResult.get("specialOfferRule");
						// For example, specialOfferRule 2 with five products puts the first offer
						// at index 2, giving six items; a rule of -2, or one beyond the list size,
						// adds none.
						if (specialOfferRule >= 0 && specialOfferRule <= displayItems.size()) {
							displayItems.add(specialOfferRule, specialOffers.get(0));
						}
						// The list was rebuilt, so the pager is told to refresh and is moved back
						// to the top before the panel is bound.
						currentPosition = 0;
						pagerAdapter.notifyDataSetChanged();
						productPager.setCurrentItem(0, false);
						bindPage(0);
						showTrumpets((List<Specialoffer>) homeResult.get("trumpet"));
					} else {
						ErrorToaster.getInstance().showError(getActivity(), homeCode);
					}
					break;
				case 66052:
					//单个商品
					Map<String, Object> productResult = JsonResponseParser.parseProduct((JSONObject) msg.obj);
					int productCode = (Integer) productResult.get("code");
					if (productCode == 1) {
						displayItems.clear();
						// The single product becomes the only page, so no setCurrentItem call is
						// needed.
						displayItems.add(productResult.get("product"));
						currentPosition = 0;
						pagerAdapter.notifyDataSetChanged();
						bindPage(0);
					} else {
						ErrorToaster.getInstance().showError(getActivity(), productCode);
					}
					break;
				case 66050:
					//点赞
					Map<String, Object> likeResult = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
					int likeCode = (Integer) likeResult.get("code");
					if (likeCode == 1) {
						// LikeAnimatorListener enables the icon again when the animation ends.
						favoriteIcon.setEnabled(false);
						likeAnimator.start();
					} else {
						ErrorToaster.getInstance().showError(getActivity(), likeCode);
					}
					break;
				case 66306:
					//加入购物车
					Map<String, Object> cartResult = JsonResponseParser.parseCartId((JSONObject) msg.obj);
					int cartCode = (Integer) cartResult.get("code");
					if (cartCode == 1) {
						// More than one attribute went through the popup, so its choice and
						// quantity were sent; a single attribute was sent directly with quantity 1.
						ProductAttribute attribute = null;
						int amount = 1;
						List<ProductAttribute> attributes = currentProduct.getAttributes();
						if (attributes != null && attributes.size() > 1) {
							attribute = attributes.get(popupTasteGroup.getSelectedPos());
							amount = Integer.parseInt(popupNumEdit.getText().toString().trim());
						} else if (attributes != null && attributes.size() == 1) {
							attribute = attributes.get(0);
						}
						// newCart.equals decides whether the entry merges with an existing line;
						// on a match only the amount grows, so 2 in the cart plus 3 makes 5.
						Cart newCart = new Cart((String) cartResult.get("cartId"), amount, currentProduct, attribute);
						ArrayList<Cart> carts = User.getLoginUser().getCart();
						// 已存在则增加数量，不存在则新建
						if (carts != null) {
							// With no local cart list nothing is recorded locally; only the
							// animation and the badge refresh run.
							boolean exists = false;
							for (Cart cart : carts) {
								if (newCart.equals(cart)) {
									cart.setAmount(cart.getAmount() + amount);
									exists = true;
									break;
								}
							}
							if (!exists) {
								carts.add(newCart);
							}
						}
						// Started only after a successful add, so the flying image follows the
						// server's acceptance.
						toastAnimator.start();
						MainActivity.getInstance().refreshCartCount();
					} else {
						ErrorToaster.getInstance().showError(getActivity(), cartCode);
					}
					break;
				case 67089:
					//库存
					Map<String, Object> stockResult = JsonResponseParser.parseStockMsg((JSONObject) msg.obj);
					int stockCode = (Integer) stockResult.get("code");
					if (stockCode == 1) {
						stockMsgs = (ArrayList<StockMsg>) stockResult.get("stockMsg");
						// When the product has no attributes the taste group is gone, and no stock
						// line is shown.
						if (popupTasteGroup.getVisibility() != View.GONE) {
							updatePopupStock(popupTasteGroup.getSelectedPos());
						}
					} else {
						// On failure the popup is closed, so no quantity can be confirmed without
						// stock data.
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						ErrorToaster.getInstance().showError(getActivity(), stockCode);
					}
					break;
				case 71425:
					//分享得松鼠币
					Map<String, Object> pointResult = JsonResponseParser.parseWithPoints((JSONObject) msg.obj);
					int pointCode = (Integer) pointResult.get("code");
					if (pointCode == 1) {
						Integer addPoint = (Integer) pointResult.get("addPoint");
						// An addPoint of 0 means no points were given this time, and the toast
						// shows the daily-limit text instead.
						if (addPoint != 0) {
							if (User.getLoginUser() != null) {
								// The local point total rises by the same amount; for example, 120
								// plus 5 gives 125.
								User.getLoginUser().setPoint(User.getLoginUser().getPoint() + addPoint);
							}
							SZSSToast.makeText(getActivity(), "分享成功 +" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
						} else {
							SZSSToast.makeText(getActivity(), "分享成功，分享松鼠币已达到日上限100松鼠币", Toast.LENGTH_SHORT).show();
						}
					} else {
						ErrorToaster.getInstance().showError(getActivity(), pointCode);
					}
					break;
				default:
					break;
			}
		}
	}
}
