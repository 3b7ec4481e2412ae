/*
 * Drives the side drawer: a round avatar button that shows login state, a points line, and six
 * menu items that open pages in the main content area. On view creation it styles the items,
 * attaches a MenuItemClickListener to each and registers with EventBus. Once the activity exists
 * it hands itself to MainActivity through both drawer listener setters and builds the staggered
 * scale animation. onRefresh replays that animation, while onLoad and every EventBus post tagged
 * user rebuild the account area from the current login user. For its one request code,
 * onActivityResult posts such events and registers the stored push client id through ServiceApi.
 */
package com.cynetix.haigou.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.SpecialOfferDialog;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.listener.LoadListener;
import com.cynetix.haigou.listener.RefreshListener;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.view.CustomTextViewUnderImage;
import com.cynetix.haigou.view.CustomTextViewUnderSDV;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SlidingMenuFragment extends Fragment implements RefreshListener, LoadListener {
    /**
     * Used as the analytics page name and passed to ServiceApi when the push client id is
     * registered.
     */
    public static final String pageName = SlidingMenuFragment.class.getSimpleName();

    // 个人头像按钮
    private CustomTextViewUnderSDV loginButton;
    // 侧滑菜单项,这里使用自定义类型。依次是：设置 收藏 分类 订单 限时特卖 福利
    private CustomTextViewUnderImage settingItem;
    private CustomTextViewUnderImage favoriteItem;
    private CustomTextViewUnderImage categoryItem;
    private CustomTextViewUnderImage ordersItem;
    private CustomTextViewUnderImage activitiesItem;
    private CustomTextViewUnderImage welfareItem;


    // 入场动画
    private AnimatorSet entranceAnimator;
    /**
     * Starting scale written to every item in onRefresh; it matches the first keyframe of the
     * entrance animation.
     */
    private float scale;

    private TextView levelText;
    private TextView coinText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sliding_menu, container, false);

        // The defaults set below are the logged-out look; setUserInfo replaces them when a user is
        // logged in, and its else branch restores the same values.
        loginButton = (CustomTextViewUnderSDV) view.findViewById(R.id.sliding_user_login_BN);
        levelText = (TextView) view.findViewById(R.id.fragment_sliding_menu_level);

        loginButton.setTextViewText("登录");
        loginButton.setTextViewColor(getResources().getColorStateList(R.color.white));
        loginButton.setImageViewBackground(getResources().getDrawable(R.drawable.round_stroke));
        loginButton.setBackgroundColor(getResources().getColor(R.color.no_color));
        loginButton.setImageResource(R.mipmap.lateral_drawer);

        // 设置图片为圆形

        GenericDraweeHierarchy genericDraweeHierarchy = loginButton.getImageView().getHierarchy();
        // Rounds the drawee image as a circle, so the avatar shown in this button is drawn round.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        genericDraweeHierarchy.setRoundingParams(roundingParams);

        coinText = (TextView) view.findViewById(R.id.fragment_sliding_menu_coin);

        // The login listener is handed this fragment rather than a target page.
        loginButton.setOnClickListener(new SlidingMenuLoginListener(this));

        settingItem = (CustomTextViewUnderImage) view.findViewById(R.id.sliding_setting_TV);
        favoriteItem = (CustomTextViewUnderImage) view.findViewById(R.id.sliding_favorite_TV);
        categoryItem = (CustomTextViewUnderImage) view.findViewById(R.id.sliding_category_TV);
        ordersItem = (CustomTextViewUnderImage) view.findViewById(R.id.sliding_orders_TV);
        activitiesItem = (CustomTextViewUnderImage) view.findViewById(R.id.sliding_activities_TV);
        welfareItem = (CustomTextViewUnderImage) view.findViewById(R.id.sliding_welfare_TV);
        // 设置菜单项ImageView图片
        initMenuItems();

        // 设置菜单项点击事件监听器，使用统一的监听器

        favoriteItem.setOnClickListener(new MenuItemClickListener(new FavoriteFragment(), true));
        // Category and time-limited offers pass false and open without a login; favorites,
        // welfare, settings and orders pass true and are blocked with a toast while no user is
        // logged in.
        categoryItem.setOnClickListener(new MenuItemClickListener(new CategoryFragment(), false));
        activitiesItem.setOnClickListener(new MenuItemClickListener(new ActivitiesListFragment(), false));
        welfareItem.setOnClickListener(new MenuItemClickListener(WelfareFragment.newInstance(0), true));
        settingItem.setOnClickListener(new MenuItemClickListener(new SettingFragment(), true));
        ordersItem.setOnClickListener(new MenuItemClickListener(new OrderFragment(), true));

        // EventBus注册
        EventBus.getDefault().register(this);
        return view;
    }


    /**
     * Needs the six item fields already found in onCreateView; each item gets its own icon
     * selector and label plus the shared text colour selector, so both icon and text change with
     * the item's state.
     */
    private void initMenuItems() {
        settingItem.setImageResource(R.drawable.sliding_menu_setting_selector);
        settingItem.setTextViewText("个人中心");
        settingItem.setTextViewColor(getResources().getColorStateList(R.color.fragment_sliding_text_color_selector));

        favoriteItem.setImageResource(R.drawable.sliding_menu_collection_selector);
        favoriteItem.setTextViewText("收藏");
        favoriteItem.setTextViewColor(getResources().getColorStateList(R.color.fragment_sliding_text_color_selector));

        categoryItem.setImageResource(R.drawable.sliding_menu_classification_selector);
        categoryItem.setTextViewText("分类");
        categoryItem.setTextViewColor(getResources().getColorStateList(R.color.fragment_sliding_text_color_selector));

        ordersItem.setImageResource(R.drawable.sliding_menu_order_selector);
        ordersItem.setTextViewText("订单");
        ordersItem.setTextViewColor(getResources().getColorStateList(R.color.fragment_sliding_text_color_selector));

        activitiesItem.setImageResource(R.drawable.sliding_menu_limited_special_selector);
        activitiesItem.setTextViewText("限时特惠");
        activitiesItem.setTextViewColor(getResources().getColorStateList(R.color.fragment_sliding_text_color_selector));

        welfareItem.setImageResource(R.drawable.sliding_menu_benefits_selector);
        welfareItem.setTextViewText("福利");
        welfareItem.setTextViewColor(getResources().getColorStateList(R.color.fragment_sliding_text_color_selector));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with MainActivity, reached through its static instance, as both
        // the drawer-open and the drawer-slide listener.
        MainActivity.getInstance().setDrawerOpenListener(this);
        // 设置刷新监听器
        MainActivity.getInstance().setDrawerSlideListener(this);

        // Built here instead of in onCreateView; it needs the item views found there and is
        // replayed by onRefresh.
        initEntranceAnimator();
    }

    // 刷新用户信息
    @Override
    public void onLoad() {

        // Delegates to the same method that handles EventBus user posts, so a direct load and a
        // posted update render the same way.
        setUserInfo(User.getLoginUser());

    }

    @Override
    public void onRefresh() {
        // 重设入场动画，并重播入场动画
        scale = 0.5f;
        // Each item is shrunk to half size before the animator starts; otherwise items with a
        // start delay would show at their current scale until their turn comes, then jump to 0.5.
        settingItem.setScaleX(scale);
        settingItem.setScaleY(scale);
        favoriteItem.setScaleX(scale);
        favoriteItem.setScaleY(scale);
        categoryItem.setScaleX(scale);
        categoryItem.setScaleY(scale);
        ordersItem.setScaleX(scale);
        ordersItem.setScaleY(scale);
        activitiesItem.setScaleX(scale);
        activitiesItem.setScaleY(scale);
        welfareItem.setScaleX(scale);
        welfareItem.setScaleY(scale);


        // The same AnimatorSet is restarted on each refresh; it is not rebuilt.
        entranceAnimator.start();
    }

    // 侧滑菜单入场动画
    private void initEntranceAnimator() {
        entranceAnimator = new AnimatorSet();
        // On both axes each item goes from 0.5 to 1.3 and back to 1.0, an overshoot and then a
        // settle, using the same two holders for every item.
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.3f, 1.0f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.3f, 1.0f);
        ObjectAnimator[] animators = {
                ObjectAnimator.ofPropertyValuesHolder(favoriteItem, holderX, holderY),
                ObjectAnimator.ofPropertyValuesHolder(categoryItem, holderX, holderY),
                ObjectAnimator.ofPropertyValuesHolder(ordersItem, holderX, holderY),
                ObjectAnimator.ofPropertyValuesHolder(welfareItem, holderX, holderY),
                ObjectAnimator.ofPropertyValuesHolder(activitiesItem, holderX, holderY),
                ObjectAnimator.ofPropertyValuesHolder(settingItem, holderX, holderY)
        };
        for (int i = 0; i < animators.length; i++) {
            // The delay grows by 50 ms per array position: favorites at 0, category at 50, orders
            // at 100, welfare at 150, time-limited offers at 200 and settings at 250 ms. With 400
            // ms each, the whole set ends after 650 ms.
            animators[i].setDuration(400).setStartDelay(i * 50);
            animators[i].setInterpolator(new DecelerateInterpolator());
        }

        // playTogether starts all six at once, so the stagger comes only from the per-animator
        // start delays.
        entranceAnimator.playTogether(animators);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled. Within it, the two result codes choose which events
        // are posted, and the push id registration below runs for every result code, including any
        // other one.
        if (requestCode == 3841) {
            // In this branch the dialog appears only for a logged-in level-1 user, read again from
            // User.getLoginUser(). Its background is a bundled bitmap decoded each time, and the
            // user post after it runs whether or not anyone is logged in.
            if (resultCode == 7938) {

                // 等级为1的用户弹窗提示主人特权
                if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                    Bitmap bitmapResource = BitmapFactory.decodeResource(getResources(), R.mipmap.dialog_master_introduce_bg);
                    SpecialOfferDialog specialOfferDialog = new SpecialOfferDialog(getActivity(), "主人特权",
                            "http://m.shop.example/info/master_introduce.html", bitmapResource, "");
                    specialOfferDialog.show();
                }
                // 通知刷新用户信息
                EventBus.getDefault().post(User.getLoginUser(), "user");

            } else if (resultCode == 7937) {
                // Unlike the branch above, both posts here happen only while a user is logged in.
                if (User.getLoginUser() != null) {
                    // refresh dialog
                    EventBus.getDefault().post(User.getLoginUser(), "refreshSpecialDialog");
                    EventBus.getDefault().post(User.getLoginUser(), "user");
                }
            }
            // An empty stored id skips the server call; any other value is registered with this
            // page's name and a null second argument.
            String pushClientId = Prefs.getPushClientId(getActivity());
            if (!("".equals(pushClientId))) {
                ServiceApi.getInstance().registerAppCid(getActivity(),
                        null, pageName, pushClientId);
            }
        }
    }

    // 为用户信息点设值
    @Subscriber(tag = "user")
    public void setUserInfo(User user) {

        // The view is rebuilt from User.getLoginUser() at call time, so it reflects the current
        // user whether the call came from onLoad or from a user post.
        if (User.getLoginUser() != null) {
            loginButton.setTextViewText(User.getLoginUser().getBuyerNick());
            levelText.setVisibility(View.VISIBLE);
            coinText.setVisibility(View.VISIBLE);
            SimpleDraweeView imageView = loginButton.getImageView();
            // The placeholder is what the avatar shows until a remote image loads.
            imageView.getHierarchy().setPlaceholderImage(R.mipmap.lateral_drawer);
            String iconUrl = "";

            // Level 1 users get the yellow ring around the avatar, and every other level gets the
            // plain ring.
            if (User.getLoginUser().getUserLevel() == 1) {
                loginButton.setImageViewBackground(getResources().getDrawable(R.drawable.round_stroke_yellow));
            } else {
                loginButton.setImageViewBackground(getResources().getDrawable(R.drawable.round_stroke));
            }

            // The icon is decoded as a URL-encoded UTF-8 string before use; a null icon or a
            // failed decode leaves iconUrl empty.
            try {
                if (User.getLoginUser().getIcon() != null) {
                    iconUrl = URLDecoder.decode(User.getLoginUser().getIcon(), "UTF-8");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 加载远程url
            if (!iconUrl.equals("")) {
                // Only a non-empty address is loaded, so with no usable icon no remote request is
                // made.
                imageView.setImageURI(Uri.parse(iconUrl));
            }

            // 设置购物车数量
            if (User.getLoginUser().getCart() != null && User.getLoginUser().getCart().size() >= 0) {
                // Pushes the cart size to MainActivity's count; the else branch sets 0 when the
                // user has no cart list.
                MainActivity.getInstance().setCartCount(User.getLoginUser().getCart().size());

            } else {
                MainActivity.getInstance().setCartCount(0);
            }
            // 设置用户积分和金币图标
            levelText.setText(User.getLoginUser().getPoint() + "");
            // setCompoundDrawables draws a drawable only within its bounds, so they are set to the
            // icon's minimum size before the coin is placed to the right of the points text.
            Drawable drawableCoin = getResources().getDrawable(R.mipmap.fragment_sliding_menu_coin);
            drawableCoin.setBounds(0, 0, drawableCoin.getMinimumWidth(), drawableCoin.getMinimumHeight());
            levelText.setCompoundDrawables(null, null, drawableCoin, null);
        } else {

            // Logged out: restores the same defaults as onCreateView and hides both the points and
            // the coin lines.
            loginButton.setEnabled(true);
            loginButton.setImageViewBackground(getResources().getDrawable(R.drawable.round_stroke));
            levelText.setVisibility(View.GONE);
            coinText.setVisibility(View.GONE);
            loginButton.setTextViewText("登录");
            loginButton.setImageResource(R.mipmap.lateral_drawer);
            loginButton.setBackgroundColor(getResources().getColor(R.color.no_color));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics SDK records each visible period of the
        // drawer.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDestroyView() {
        // EventBus反注册
        EventBus.getDefault().unregister(this);
        // Unregistering before the fields are cleared mirrors the registration in onCreateView, so
        // no user post reaches setUserInfo after loginButton and levelText are nulled.
        super.onDestroyView();
        if (loginButton != null) {
            loginButton = null;
        }
        if (settingItem != null) {
            settingItem = null;
        }
        if (favoriteItem != null) {
            favoriteItem = null;
        }
        if (categoryItem != null) {
            categoryItem = null;
        }
        if (ordersItem != null) {
            ordersItem = null;
        }
        if (activitiesItem != null) {
            activitiesItem = null;
        }
        if (welfareItem != null) {
            welfareItem = null;
        }
        if (entranceAnimator != null) {
            entranceAnimator = null;
        }
        if (levelText != null) {
            levelText = null;
        }
    }

    /**
     * Shared by the six menu items. Each instance holds one target fragment created once per view,
     * so repeated taps reuse that instance.
     */
    private class MenuItemClickListener implements View.OnClickListener {
        // 跳转的目标Fragment
        private Fragment targetFragment;
        // 是否需要先登录
        private boolean requiresLogin;

        public MenuItemClickListener(Fragment targetFragment, boolean requiresLogin) {
            this.targetFragment = targetFragment;
            this.requiresLogin = requiresLogin;
        }

        @Override
        public void onClick(View v) {
            // With requiresLogin set and no login user, only a toast is shown: the drawer stays
            // open and no transaction runs.
            if (requiresLogin) {
                if (User.getLoginUser() != null) {
                    ((MainActivity) getActivity()).closeDrawer();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_content, targetFragment);
                    // This fragment never sets currentFragmentTag, so the back-stack entry is
                    // named after whichever page last set that static tag.
                    fragmentTransaction.addToBackStack(MainActivity.currentFragmentTag);
                    fragmentTransaction.commit();
                } else {
                    SZSSToast.makeText(getActivity(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                }
            } else {
                ((MainActivity) getActivity()).closeDrawer();
                // Same close, replace and push sequence as above, without the login check.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, targetFragment);
                fragmentTransaction.addToBackStack(MainActivity.currentFragmentTag);
                fragmentTransaction.commit();
            }
        }
    }


}
