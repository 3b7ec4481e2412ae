/*
 * Runs the app's main screen: one activity that hosts swappable content fragments, a left drawer
 * menu and a shared toolbar. Fragments reshape the toolbar through its public reset and show
 * methods. onCreate sets up Fresco, the layout, a default ProductFragment, the drawer menu, Weibo
 * and Tencent SDK objects and EventBus, then asks the server for version info. Server replies come
 * back to MessageHandler, keyed by msg.what. A version reply may open an upgrade dialog or fetch
 * special offers, and the first offer's image then opens a dialog once a day per user. Weibo share
 * results reach onResponse, and points earned for sharing come back through MessageHandler.
 */
package com.cynetix.haigou.activitis;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fivehundredpx.android.blur.BlurringView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.cynetix.haigou.R;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.application.ApplicationController;
import com.cynetix.haigou.dialogs.SpecialOfferDialog;
import com.cynetix.haigou.dialogs.UpdateDialog;
import com.cynetix.haigou.entity.Specialoffer;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.fragments.ActivitiesListFragment;
import com.cynetix.haigou.fragments.ActivityDetailFragment;
import com.cynetix.haigou.fragments.CategoryFragment;
import com.cynetix.haigou.fragments.OrderFragment;
import com.cynetix.haigou.fragments.PayFragment;
import com.cynetix.haigou.fragments.ProductFragment;
import com.cynetix.haigou.fragments.SlidingMenuFragment;
import com.cynetix.haigou.fragments.WelfareFragment;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.CallbackListener;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.listener.LoadListener;
import com.cynetix.haigou.listener.RefreshListener;
import com.cynetix.haigou.listener.VisibilityListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.ImagePipelineConfigFactory;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.util.ResourceUri;
import com.cynetix.haigou.view.SZSSToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse, called from onCreate and
 * onNewIntent, can deliver share results to onResponse.
 */
public class MainActivity extends ActionBarActivity implements IWeiboHandler.Response {

    public final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance, so other
     * classes can reach the toolbar and drawer methods without holding a reference.
     */
    public static MainActivity instance;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public static int contentWidth = 0;
    public static int contentHeight = 0;
    public static float rightContainerX = 0;
    public static float rightContainerHeight = 0;
    public static float rightContainerWidth = 0;
    /**
     * Read by onBackPressed to choose how far to pop, and used as the back-stack entry name in
     * openFragmentFromBundle; it starts as an empty string.
     */
    public static String currentFragmentTag = "";
    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    private ImageButton leftButton;
    private ImageView rightImage;
    private TextView rightText;
    private TextView titleText;
    private TextView cartCountText;
    FrameLayout rightContainer;
    private RelativeLayout contentLayout;
    private FrameLayout bottomDivider;
    private RelativeLayout searchLayout;
    private RelativeLayout searchBlackLayout;
    private EditText searchEdit;
    private RelativeLayout drawerView;
    private DrawerLayout drawerLayout;
    private LinearLayout fragmentContainer;
    BlurringView blurringView;
    SimpleDraweeView guideImage;
    private ObjectAnimator hideToolbarAnimator;
    private ObjectAnimator showToolbarAnimator;
    private float toolbarShownY;
    private float toolbarHiddenY;
    private SlidingMenuFragment slidingMenuFragment;
    private boolean drawerOpenFlag = false;
    public boolean toolbarVisible = true;
    /**
     * Gate for initToolbarAnimations: it starts true, so the first call builds the animators.
     * onStop sets it to false, and while it is false a later call keeps the existing animators
     * instead of rebuilding them.
     */
    public boolean toolbarAnimReady = true;
    boolean drawerSlideNotified = false;
    MessageHandler messageHandler;
    ViewTreeObserver layoutObserver;
    /**
     * Starts at 0, so the first back press at the root is always more than 2000 ms after it and
     * only shows the exit toast.
     */
    private long lastBackPressTime = 0;
    boolean secondGuideShown = false;
    /* Listeners */
    LoadListener drawerOpenListener;
    private CallbackListener shareSuccessListener;
    RefreshListener drawerSlideListener;
    VisibilityListener clickActionListener;
    ToolbarButtonListener toolbarButtonListener;

    private ArrayList<Specialoffer> specialOffers;
    private UpdateDialog upgradeDialog;
    private IWeiboShareAPI weiboShareApi;
    /**
     * Prefs key used in place of a user GUID when nobody is logged in, so every guest shares one
     * "offer shown today" record.
     */
    private static String defaultGuid = "defaultUserGuid";
    boolean secondMenuGuideShown = false;
    /**
     * Receives Tencent results that onActivityResult hands to Tencent.onActivityResultData and
     * handleResultData.
     */
    IUiListener tencentListener = new QqLoginListener(this);
    public Tencent tencent;

    /**
     * Static and synchronized, so callers on any thread get the field as last set by onCreate; the
     * result may be null before the first onCreate.
     */
    public static synchronized MainActivity getInstance() {
        return instance;
    }

    public void setShareSuccessListener(CallbackListener listener) {
        this.shareSuccessListener = listener;
    }

    public void setDrawerSlideListener(RefreshListener listener) {
        drawerSlideListener = listener;
    }

    public void setToolbarButtonListener(ToolbarButtonListener listener) {
        toolbarButtonListener = listener;
    }

    public void setClickActionListener(VisibilityListener listener) {
        clickActionListener = listener;
    }

    /**
     * Writes straight into the toolbar search field; getSearchText reads it back trimmed.
     */
    public void setSearchText(String searchText) {
        searchEdit.setText(searchText);
    }

    public void setDrawerOpenListener(LoadListener listener) {
        this.drawerOpenListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else so that code reached from the rest of onCreate can already
        // use getInstance.
        instance = this;
        // Fresco must be initialized before setContentView inflates any SimpleDraweeView, such as
        // the guide image later found in initGuideImage.
        Fresco.initialize(this, ImagePipelineConfigFactory.createImagePipelineConfig(this));
        setContentView(R.layout.activity_main);
        // Starts as an empty list so the field is not null before any offer reply arrives.
        specialOffers = new ArrayList<Specialoffer>();
        // Created on the main thread in onCreate, so the handler uses the main looper and server
        // replies run handleMessage on the UI thread, where touching views is allowed.
        messageHandler = new MessageHandler();
        // Initialize references.
        rootLayout = (RelativeLayout) findViewById(R.id.activity_main_LL);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run after the toolbar lookup above, because both animators target the toolbar's "y"
        // property.
        initToolbarAnimations();
        leftButton = (ImageButton) toolbar.findViewById(R.id.toolbar_left_IB);
        rightImage = (ImageView) toolbar.findViewById(R.id.toolbar_right_IV);
        rightText = (TextView) toolbar.findViewById(R.id.toolbar_right_TV);
        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title_TV);
        cartCountText = (TextView) toolbar.findViewById(R.id.toolbar_right_num_TV);
        rightContainer = (FrameLayout) toolbar.findViewById(R.id.toolbar_right_FL);
        contentLayout = (RelativeLayout) findViewById(R.id.fragment_margin_content_RL);
        bottomDivider = (FrameLayout) findViewById(R.id.toolbar_bottom_devider_FL);
        searchLayout = (RelativeLayout) findViewById(R.id.toolbar_search_RL);
        searchBlackLayout = (RelativeLayout) findViewById(R.id.toolbar_search_black_RL);
        searchEdit = (EditText) toolbar.findViewById(R.id.toolbar_search_black_ET);
        drawerView = (RelativeLayout) findViewById(R.id.drawer_view);
        // listeners
        leftButton.setOnClickListener(new MainBackListener(this));
        rightContainer.setOnClickListener(new MainRightButtonListener(this));
        searchLayout.setOnClickListener(new SearchOpenListener(this));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // A transparent scrim keeps the content from dimming while the drawer slides over it.
        drawerLayout.setScrimColor(this.getResources().getColor(R.color.no_color));
        drawerLayout.setFocusableInTouchMode(false);
        drawerLayout.setDrawerListener(new MainDrawerListener(this));
        drawerLayout.setFocusableInTouchMode(false);

        // The blur view is pointed at fragmentContainer just below, so it blurs whatever fragment
        // is currently shown.
        blurringView = (BlurringView) findViewById(R.id.fragment_content_BV);
        blurringView.buildDrawingCache();
        blurringView.buildLayer();
        //初始化fragmentContainer
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_content);
        blurringView.setBlurredView(fragmentContainer);
        // Initialize default fragment.
        Bundle defaultBundle = new Bundle();
        defaultBundle.putInt("showType", 0);
        ProductFragment defaultFragment = new ProductFragment(); // Default fragment.
        defaultFragment.setArguments(defaultBundle);
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, defaultFragment)
                .commit();
        // 是否已打开特定Fragment
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            openFragmentFromBundle(bundle);
        }

        slidingMenuFragment = new SlidingMenuFragment();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.drawer_view, slidingMenuFragment).commit();

        searchEdit.setOnClickListener(new MainSearchEditClickListener(this));
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        // 微博SDK
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.registerApp();
        if (savedInstanceState != null) {
            weiboShareApi.handleWeiboResponse(this.getIntent(), this);
        }
        // The reply arrives asynchronously in MessageHandler and may show the upgrade dialog or
        // start the special-offer request.
        requestUpgradeInfo();
        fragmentContainer.setOnClickListener(new MainHideKeyboardListener(this));
        // Registers the @Subscriber method refreshSpecialDialog; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MainActivity.this);
    }

    /**
     * Shows the full-screen guide only when Prefs.isGuideImageShowed returns true and hides it
     * with GONE otherwise. FIT_XY stretches the image to the view, and a fade of 0 makes it appear
     * at once.
     */
    public void initGuideImage() {
        guideImage = (SimpleDraweeView) this.findViewById(R.id.guid_horizontal_IV);
        GenericDraweeHierarchy hierarchy = guideImage.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        hierarchy.setFadeDuration(0);
        if (Prefs.isGuideImageShowed(this)) {
            guideImage.setVisibility(View.VISIBLE);
            guideImage.setImageURI(ResourceUri.buildResourceUri(this, R.mipmap.guidance_img_1));
            guideImage.setOnClickListener(new GuidanceToggleListener(this));
        } else {
            guideImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles Weibo share results delivered to an existing instance, since the intent passed
        // to onCreate would not contain them.
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    /**
     * The title, the search bar and the black search bar take the same toolbar slot. This method,
     * showSearchBar and showSearchBlack each show one of them and hide the other two.
     */
    public void showTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        searchBlackLayout.setVisibility(View.GONE);
    }

    //刷新购物车数量
    public void refreshCartCount() {
        // Acts only while the badge is not GONE, because the subpage and search resets set it to
        // GONE. The cart size is read only when the badge text is non-blank and a logged-in user
        // has a cart; otherwise 0 is written. For example, a badge showing "2" with 3 cart items
        // becomes "3".
        int count = 0;
        if (cartCountText.getVisibility() != View.GONE) {
            cartCountText.setVisibility(View.VISIBLE);
            if (!cartCountText.getText().toString().trim().equals("")) {
                if(User.getLoginUser() != null && User.getLoginUser().getCart() != null) {
                    count = User.getLoginUser().getCart().size();
                }
            }
            cartCountText.setText(count + "");
            // Pops the badge from 30% to 120% size around its centre over 200 ms, so each refresh
            // is visible.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.2f, 0.3f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            cartCountText.startAnimation(scaleAnimation);
        }
    }

    //设置购物车的数量
    public void setCartCount(int count) {
        cartCountText.setText(String.valueOf(count));
        // INVISIBLE is used here rather than GONE, so a count of 0 or less hides the badge while
        // refreshCartCount still treats it as active and can update it later.
        if (count <= 0) {
            cartCountText.setVisibility(View.INVISIBLE);
        } else {
            cartCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The right side shows either text or an image. The cart badge goes with the image only, so it
     * is hidden here and shown in showRightImage.
     */
    public void showRightText(String text) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
        rightImage.setVisibility(View.INVISIBLE);
        cartCountText.setVisibility(View.INVISIBLE);

    }

    public void showRightImage(int resourceId) {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(resourceId);
        rightText.setVisibility(View.INVISIBLE);
        cartCountText.setVisibility(View.VISIBLE);
    }

    public void hideRightViews() {
        rightText.setVisibility(View.INVISIBLE);
        rightImage.setVisibility(View.INVISIBLE);
        cartCountText.setVisibility(View.INVISIBLE);
    }

    public void closeDrawer() {
        if (null != drawerLayout) {
            drawerLayout.closeDrawers();
        }
    }

    public void toggleDrawer() {
        if (null != drawerLayout) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED stops swipes from opening the left drawer; every resetToolbarFor
     * method calls this.
     */
    public void lockDrawer() {
        if (null != drawerLayout) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }
    }

    @Override
    public void onBackPressed() {
        // Order of handling: an open drawer is closed first. Otherwise the fragment back stack is
        // popped. Only when the stack is empty does the double-press exit check run.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            closeDrawer();
        } else {
            int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
            if (fragmentCount > 0) {
                // For these top-level pages, everything down to and including the entry named
                // ProductFragment.TAG is popped in one step, instead of walking back page by page.
                if(currentFragmentTag.equals(CategoryFragment.TAG) ||
                        currentFragmentTag.equals(ActivitiesListFragment.TAG) ||
                        currentFragmentTag.equals(WelfareFragment.TAG) ||
                        currentFragmentTag.equals(OrderFragment.TAG) ||
                        currentFragmentTag.equals(PayFragment.TAG)
                        ) {
                    getSupportFragmentManager().popBackStack(ProductFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                 } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                // ApplicationController.onTerminate runs only on the second press within the
                // window checked by confirmExit.
                if(confirmExit()) {
                    ApplicationController.getInstance().onTerminate();
                }
            }
        }
    }

    //二次确认退出提示
    public boolean confirmExit() {
        // Returns true only when the previous toast-showing press was at most 2000 ms ago.
        // Example: a press at t returns false, shows the toast and records t; a press at t+1500
        // gives 1500, which is not over 2000, so it returns true. lastBackPressTime only changes
        // on the false branch.
        boolean confirmed = true;
        if((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            confirmed = false;
            lastBackPressTime = System.currentTimeMillis();
            SZSSToast.makeText(this, "主人，再按就退出了袄~", Toast.LENGTH_LONG).show();
        }
        return confirmed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new GlobalLayoutListener is added to the toolbar's observer on each onStart, and the
        // observer is kept in layoutObserver.
        layoutObserver = toolbar.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new GlobalLayoutListener(this);
        layoutObserver.addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        toolbarAnimReady = false;
    }

    /**
     * The hidden position is minus the toolbar height, which slides the toolbar fully above the
     * top edge. For example, a toolbar_height of 48dp at density 3 gives getDimension 144 px and a
     * hidden y of -144. Both directions run for 200 ms with an accelerating curve.
     */
    public void initToolbarAnimations() {
        if (toolbarAnimReady) {
            toolbarAnimReady = false;
            toolbarShownY = 0;
            toolbarHiddenY = -this.getResources().getDimension(R.dimen.toolbar_height);
            hideToolbarAnimator = ObjectAnimator.ofFloat(toolbar, "y", toolbarShownY, toolbarHiddenY).setDuration(200);
            hideToolbarAnimator.setInterpolator(new AccelerateInterpolator());
            showToolbarAnimator = ObjectAnimator.ofFloat(toolbar, "y", toolbarHiddenY, toolbarShownY).setDuration(200);
            showToolbarAnimator.setInterpolator(new AccelerateInterpolator());
        }
    }

    public void showToolbar() {
        showToolbarAnimator.start();
        // toolbarVisible changes as soon as the animation starts, not when it ends; hideToolbar
        // does the same.
        toolbarVisible = true;
    }

    public void hideToolbar() {
        hideToolbarAnimator.start();
        toolbarVisible = false;
    }

    public void setToolbarLightBackground() {
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.base_backgroud));
    }

    public void setToolbarTransparentBackground() {
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.no_color));
    }

    public void setContentBelowToolbar() {
        // Builds fresh layout params, so any earlier margins or rules on contentLayout are
        // replaced. getMeasuredHeight is 0 until the toolbar has been measured, so calling this
        // before the first layout pass leaves a 0 top margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, toolbar.getMeasuredHeight(), 0, 0);
        contentLayout.setLayoutParams(layoutParams);
        // Also makes the toolbar transparent, so callers that want a light toolbar must call
        // setToolbarLightBackground after this, as the reset methods below do.
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.no_color));
    }

    public void setContentFullScreen() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        contentLayout.setLayoutParams(layoutParams);
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.no_color));
    }

    private void showBottomDivider() {
        bottomDivider.setVisibility(View.VISIBLE);
    }

    private void hideBottomDivider() {
        bottomDivider.setVisibility(View.INVISIBLE);
    }

    public void showMenuIcon() {
        leftButton.setImageDrawable(this.getResources().getDrawable(R.drawable.fragment_main_menu_selector));
    }

    public void showBackIcon() {
        leftButton.setImageDrawable(this.getResources().getDrawable(R.drawable.tool_bar_return_selector));
    }

    public void showSearchBar() {
        searchLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        searchBlackLayout.setVisibility(View.GONE);
    }

    public void showSearchBlack() {
        searchBlackLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * 重置Toolbar 显示效果
     */
    public void resetToolbarForSearch() {
        this.lockDrawer();
        this.setContentBelowToolbar();
        // Must follow setContentBelowToolbar, which makes the toolbar transparent; in the other
        // order the light background would be overwritten.
        this.setToolbarLightBackground();
        this.showBottomDivider();
        this.showBackIcon();
        this.showSearchBlack();
        cartCountText.setVisibility(View.GONE);
    }

    public void resetToolbarForSubpage() {
        this.lockDrawer();
        this.setContentBelowToolbar();
        this.setToolbarLightBackground();
        this.showBottomDivider();
        this.showBackIcon();
        cartCountText.setVisibility(View.GONE);
    }

    /**
     * The home page draws content under a transparent toolbar with no top margin.
     */
    public void resetToolbarForProduct() {
        // Leaves the left icon and the cart badge as earlier calls set them; only background,
        // drawer lock, content margin, divider and title slot change.
        this.setToolbarTransparentBackground();
        this.lockDrawer();
        this.setContentFullScreen();
        this.hideBottomDivider();
        this.showSearchBar();
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public String getSearchText() {
        return searchEdit.getText().toString().trim();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {

        // Only success and cancel are handled; other error codes are ignored without feedback.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Bundle bundle = new Bundle();
                // The base response is copied through a Bundle into a SendMessageToWeiboResponse
                // so its transaction string can be read and matched by prefix below.
                baseResponse.toBundle(bundle);
                SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
                response.fromBundle(bundle);
                // With no logged-in user, the analytics event is sent with the literal strings
                // "null" as uid and name.
                String uid = "null";
                String nickname = "null";
                if (User.getLoginUser() != null) {
                    uid = User.getLoginUser().getUserGuid();
                    nickname = User.getLoginUser().getBuyerNick();
                }
                UMPlatformData platformData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, uid);
                platformData.setGender(UMPlatformData.GENDER.MALE);
                platformData.setName(nickname);
                MobclickAgent.onSocialEvent(this, platformData);
                // The transaction prefix sent with each share picks the follow-up: a special-offer
                // share calls the registered callback, an invitation-code share shows a toast, and
                // a product share asks the server for points if a user is logged in. The points
                // reply is handled in MessageHandler's parseWithPoints branch.
                if (response.transaction.startsWith("Weibo_share_specialoffer")) {
                    // 优惠活动分享完成
                    if (shareSuccessListener != null) {
                        shareSuccessListener.onCallback();
                    }
                } else if (response.transaction.startsWith("Weibo_share_invitation_code")) {
                    SZSSToast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                } else if (response.transaction.startsWith("Weibo_share_product")) {
                    if (User.getLoginUser() != null) {
                        ServiceApi.getInstance().getPoints(this, messageHandler, TAG, "share_product");
                    }
                }
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                SZSSToast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng's onResume and onPause must be called in pairs per activity. The activity is also
        // registered with ApplicationController only while it is resumed.
        MobclickAgent.onResume(this);
        ApplicationController.getInstance().addActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ApplicationController.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the register call in onCreate, so no more
        // refreshSpecialDialog events arrive.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 获取升级信息
     */
    private void requestUpgradeInfo() {
        ServiceApi.getInstance().checkAppVersion(this, messageHandler, TAG);
    }

    @SuppressLint("NewApi")
    private void showUpgradeDialog(String message,String version, String link, boolean exitOnClick) {
        upgradeDialog = new UpdateDialog(this, fragmentContainer);
        upgradeDialog.show();
        upgradeDialog.setCancelable(false);
        upgradeDialog.setMessage(message);
        upgradeDialog.setOkListener(new UrlClickListener(link));
        String cancelText = exitOnClick ? "退出" : "忽略";
        upgradeDialog.setCancelText(cancelText);
        upgradeDialog.setCancelListener(new ExitDialogClickListener(exitOnClick));
    }

    /**
     * Holds the download link given to showUpgradeDialog so the OK button can open it later.
     */
    private class UrlClickListener implements View.OnClickListener {

        private String targetUrl;

        public UrlClickListener(String url) {
            targetUrl = url;
        }

        @Override
        public void onClick(View v) {
            openUrl(targetUrl);
        }
    }

    private class ExitDialogClickListener implements View.OnClickListener {

        private boolean exitOnClick;

        public ExitDialogClickListener(boolean exit) {
            exitOnClick = exit;
        }

        /**
         * Ignoring the update records today's date with Prefs.setVersionDate and closes the
         * dialog. The exit variant finishes the activity and leaves the dialog and the date alone.
         */
        @Override
        public void onClick(View v) {
            if (!exitOnClick) {
                Prefs.setVersionDate(MainActivity.this, CommonUtils.currentDate());
                if (upgradeDialog != null) {
                    upgradeDialog.dismiss();
                }
            } else {
                finish();
            }
        }
    }

    private void openUrl(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW, then finishes this activity.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);
        finish();
    }

    /**
     * Compares dot-separated numeric parts from left to right, stopping at the first part that
     * differs. Example: "1.10.0" against "1.9.3" gives 10 > 9, so true; a plain string compare
     * would get this wrong. "1.2.1" against "1.2" counts the missing part as 0 and gives true.
     * "2.0" against "2.0.1" finds no larger part and gives false.
     */
    private boolean isNewerVersion(String newVersion) {
        boolean newerVersionFlag = false;
        String versionName = CommonUtils.getAppVersionName(this);
        if (!newVersion.equals(versionName)) {
            String[] newVersionArr = newVersion.split("\\.");
            String[] currentVersionArr = versionName.split("\\.");
            if (newVersionArr.length > 0) {
                for (int i = 0; i < newVersionArr.length; i++) {
                    int newNum = Integer.parseInt(newVersionArr[i]);
                    // Missing parts of the installed version count as 0
                    int currentNum = i < currentVersionArr.length ? Integer.parseInt(currentVersionArr[i]) : 0;
                    if (newNum > currentNum) {
                        newerVersionFlag = true;
                        break;
                    }
                    if (newNum < currentNum) {
                        break;
                    }
                }
            }
        }
        return newerVersionFlag;
    }

    /**
     * EventBus calls this for events posted with the tag "refreshSpecialDialog". The offer list is
     * requested only when Prefs reports that no offer dialog was shown today for the current user,
     * or for defaultGuid when nobody is logged in.
     */
    @Subscriber(tag = "refreshSpecialDialog")
    private void refreshSpecialDialog(User user) {
        String userGuid = User.getLoginUser() == null ? defaultGuid : User.getLoginUser().getUserGuid();
        if (Prefs.isMainAderNotShownToday(this, userGuid, new Date())) {
            ServiceApi.getInstance().listValidSpecialOffers(this, messageHandler, TAG, null, false, String.valueOf(2));
        }
    }

    /**
     * Receives the ServiceApi replies requested with this handler and branches on msg.what; each
     * branch casts msg.obj to the type its parser expects.
     */
    class MessageHandler extends Handler {

        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            JSONObject messageBody;
            switch (msg.what) {
                case 70913:
                    messageBody = (JSONObject) msg.obj;
                    Map<String, Object> updateResult = JsonResponseParser.parseUpdateInfo(messageBody);
                    int updateCode = (Integer) updateResult.get("code");
                    // A code of 1 means the reply carries update fields. The dialog opens only if
                    // the server version is newer by isNewerVersion. Otherwise today's date is
                    // recorded and, when Prefs.isGuideImageShowed is false, the special-offer list
                    // is requested. Any other code only records the date.
                    if (updateCode == 1) {
                        // 是否升级应用
                        String updateMessage = (String) updateResult.get("message");
                        String versionName = (String) updateResult.get("version");
                        String address = (String) updateResult.get("address");
                        // The reply's keepOldAlive value becomes showUpgradeDialog's exitOnClick,
                        // which decides whether cancel exits or ignores.
                        boolean keepOldAlive = (Boolean) updateResult.get("keepOldAlive");
                        if (isNewerVersion(versionName)) {
                            showUpgradeDialog(updateMessage, versionName, address, keepOldAlive);
                        } else {
                            Prefs.setVersionDate(MainActivity.this, CommonUtils.currentDate());
                            if (!Prefs.isGuideImageShowed(MainActivity.this)) {
                                ServiceApi.getInstance().listValidSpecialOffers(MainActivity.this, messageHandler, TAG, null, false, String.valueOf(2));
                            }
                        }
                    } else {
                        // 无应用升级
                        Prefs.setVersionDate(MainActivity.this, CommonUtils.currentDate());
                    }
                    break;
                case 74497:
                    messageBody = (JSONObject) msg.obj;
                    Map<String, Object> resultMap = JsonResponseParser.parseSpecialOfferList(messageBody);
                    int code = (Integer) resultMap.get("code");
                    String desc = (String) resultMap.get("desc");
                    if (code == 1) {
                        // Replaces the field with the parsed list, which may be null or empty;
                        // both cases are checked before use.
                        specialOffers = (ArrayList<Specialoffer>) resultMap.get("specialofferList");
                        if (specialOffers != null && specialOffers.size() > 0) {
                            // Only the first offer is used. Its image loads asynchronously, and
                            // the dialog opens from SpecialOfferImageListener once the bitmap is
                            // ready.
                            Specialoffer specialOffer = specialOffers.get(0);
                            imageLoader.loadImage(specialOffer.getShowImage(), new SpecialOfferImageListener(specialOffer));
                        }
                    }
                    break;
            case 15658734:
                // Shows msg.obj's text as a short toast.
                SZSSToast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 71425:
                messageBody = (JSONObject) msg.obj;
                Map<String, Object> pointResultMap = JsonResponseParser.parseWithPoints(messageBody);
                int pointCode = (Integer) pointResultMap.get("code");
                String pointDesc = (String) pointResultMap.get("desc");
                // A code of 1 with a nonzero addPoint adds it to the logged-in user's points and
                // names the amount in the toast; for example, 50 points plus 5 becomes 55. An
                // addPoint of 0 shows a toast about the daily share limit. Any other code shows
                // the server's desc text.
                if (pointCode == 1) {
                    Integer addPoint = (Integer) pointResultMap.get("addPoint");
                    if (addPoint != 0) {
                        if(User.getLoginUser() != null) {
                            int point = User.getLoginUser().getPoint();
                            point += addPoint;
                            User.getLoginUser().setPoint(point);
                        }
                        SZSSToast.makeText(MainActivity.this, "分享成功 +" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
                    } else {
                        SZSSToast.makeText(MainActivity.this, "分享成功，分享松鼠币已达到日上限100松鼠币", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    SZSSToast.makeText(MainActivity.this, pointDesc, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the special offer dialog once its image has loaded.
     */
    private class SpecialOfferImageListener implements ImageLoadingListener {
        private Specialoffer specialOffer;
        public SpecialOfferImageListener(Specialoffer specialOffer) {
            this.specialOffer = specialOffer;
        }
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Skips showing the dialog once the activity is finishing, because a dialog cannot be
            // attached to a window that is going away.
            if(!MainActivity.this.isFinishing()) {
                SpecialOfferDialog specialOfferDialog = new SpecialOfferDialog(MainActivity.this, specialOffer.getName(), specialOffer.getPageUrl(), loadedImage, specialOffer.getShareContent());
                specialOfferDialog.show();
                // The date is recorded only after the dialog is shown, so a failed or cancelled
                // image load, which does nothing, leaves the once-a-day check still open.
                if (User.getLoginUser() == null) {
                    Prefs.recordMainAderDate(MainActivity.this, defaultGuid, new Date());
                } else {
                    Prefs.recordMainAderDate(MainActivity.this, User.getLoginUser().getUserGuid(), new Date());
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Only action 101 opens a page. A bundle without "action" gives getInt's default of 0 and
     * falls to the default case, which does nothing.
     */
    private void openFragmentFromBundle(Bundle bundle) {
        switch(bundle.getInt("action")) {
            case 101: // 推送消息至优惠活动详情页
                final ActivityDetailFragment fragment = ActivityDetailFragment.newInstance(bundle.getString("specialofferUrl"), bundle.getString("specialofferName"), bundle.getString("specialofferShareContent"), 0);
                MainActivity.this
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_content, fragment)
                        .addToBackStack(currentFragmentTag)
                        .commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Tencent.onActivityResultData first. handleResultData runs in
        // addition only for request code 10103 with RESULT_OK.
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
        if(requestCode == 10103 && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, tencentListener);
        }
        // Hands the results of startActivityForResult from fragments (camera, login) back to them.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
