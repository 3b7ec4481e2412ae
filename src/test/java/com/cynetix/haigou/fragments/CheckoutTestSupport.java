/*
 * Static helpers for the cart and checkout tests, which import all of them. They sign in and copy
 * the user's addresses into the local database, put lines in the server's cart, and sell stock
 * through a separate order. They also start MainActivity, open the cart and find the fragment in
 * the content frame. Each server call passes a ShopServerRule.Replies and calls await on it before
 * going on, so a helper returns only after its reply. Tests need row whenever they click inside a
 * list, because rows exist only after layout.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.entity.OrderLine;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Helper of the cart, checkout, payment and coupon tests: signs in as StartActivity does and finds the shown screen. */
final class CheckoutTestSupport {

    /**
     * The class holds static helpers only, so it is never instantiated.
     */
    private CheckoutTestSupport() {
    }

    /** ServiceApi.login, then the favourites/addresses sync into the local database, as StartActivity does. */
    static User login(String phone, String password) {
        Context context = RuntimeEnvironment.getApplication();
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ServiceApi.getInstance().login(phone, password, context, replies, "test", false);
        User user = (User) JsonResponseParser.parseUser((JSONObject) replies.await(65793)).get("user");
        User.setLoginUser(user);
        // Addresses are stored right after the login, so that screens reading the local database
        // find them.
        syncAddresses();
        return user;
    }

    static void syncAddresses() {
        Context context = RuntimeEnvironment.getApplication();
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // Only the address list of the reply is kept; favourites are not stored here.
        ServiceApi.getInstance().syncFavorites(context, replies, "test", "", false, null);
        List addresses = (List) JsonResponseParser.parseFavoritesAndAddresses((JSONObject) replies.await(66565)).get("addressList");
        new UserAddressDao(new DatabaseHelper(context, 6)).saveAll(addresses);
    }

    /** Adds a line to the server's cart, as the product page's add-to-cart does. */
    static void addCart(String productGuid, int amount, String attributeGuid) {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // The amount is sent as a string.
        ServiceApi.getInstance().addCart(RuntimeEnvironment.getApplication(), replies, "test", productGuid, String.valueOf(amount), attributeGuid);
        replies.await(66306);
    }

    /** Another order of the same user (made elsewhere) buys n of a line, leaving the cart as it is. */
    static void sellElsewhere(String productGuid, String attributeGuid, int n) {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ArrayList<Map<String, Object>> lines = new ArrayList<>();
        // Builds the request map of a single line of n units from an OrderLine.
        lines.add(new OrderLine(productGuid, attributeGuid, n, false).getHttpRequestMap());
        ServiceApi.getInstance().createOrder(RuntimeEnvironment.getApplication(), replies, "test", "广东省", "深圳市", "南山区",
                "科技园路1号", "张三", "13800000001", lines, new ArrayList(), "", "elsewhere-" + productGuid, null, false,
                Collections.singletonList("none"));
        replies.await(67073);
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until some fragment is in the content frame before handing the controller back.
        ShopServerRule.idleUntil(() -> shown(controller.get()) != null);
        return controller;
    }

    static MainActivity startMain() {
        return start().get();
    }

    /** Opens the cart from the home page's toolbar, as a user does, and waits for its lines. */
    static CartFragment openCart(MainActivity activity, int lines) {
        // Clicks the toolbar's right-hand frame. The helper returns only when cartItems holds
        // exactly the given number of lines.
        activity.findViewById(R.id.toolbar_right_FL).performClick();
        CartFragment cart = awaitShown(activity, CartFragment.class);
        ShopServerRule.idleUntil(() -> cart.cartItems.size() == lines);
        return cart;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Fragment shown(MainActivity activity) {
        // Unlike CatalogTestSupport.shown, this does not flush pending transactions, so awaitShown
        // relies on idling until the fragment appears.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    static <T extends Fragment> T awaitShown(MainActivity activity, Class<T> type) {
        ShopServerRule.idleUntil(() -> type.isInstance(shown(activity)));
        return type.cast(shown(activity));
    }

    /** Lays the list out so that its rows exist, and returns row i. */
    static View row(ListView list, int i) {
        // Gives the list an exact size of 1080 by 4000 pixels, so it creates child views for the
        // rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child indices count from the first visible position, so a row outside the laid-out area
        // gives null.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }
}
