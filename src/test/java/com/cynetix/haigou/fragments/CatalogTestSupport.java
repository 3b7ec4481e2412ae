/*
 * Shared helpers for the catalogue tests, built on ServiceApi calls and JsonResponseParser. They
 * sign in, store favourites and addresses in SQLite, start MainActivity and wait for its home
 * feed, find the fragment shown in the content frame, and read the server's cart. startHome keeps
 * its ActivityController in the static main field, so finish has to run after each test. finish
 * logs out and tears that activity down; otherwise the next test would inherit both.
 */
package com.cynetix.haigou.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Favorite;
import com.cynetix.haigou.entity.UserAddress;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
/** Helpers of the catalogue tests: log in as StartActivity does, start MainActivity, wait for screens. */
public class CatalogTestSupport {

    /**
     * Parses the login reply into a User, sets it as the login user and returns it. Unlike
     * CheckoutTestSupport.login, it stores no addresses.
     */
    public static User login(String mobile, String password) {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ServiceApi.getInstance().login(mobile, password, RuntimeEnvironment.getApplication(), replies, "test", false);
        User user = (User) JsonResponseParser.parseUser((JSONObject) replies.await(65793)).get("user");
        User.setLoginUser(user);
        return user;
    }

    /** Stores the user's favourites and addresses in SQLite, as StartActivity does after the login. */
    public static void syncAsStartActivity() {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ServiceApi.getInstance().syncFavorites(RuntimeEnvironment.getApplication(), replies, "test", null, false, null);
        // One reply carries both lists, which are read under favoriteList and addressList.
        Map<String, Object> result = JsonResponseParser.parseFavoritesAndAddresses((JSONObject) replies.await(66565));
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), 6);
        new FavoriteDao(helper).syncFavorites((List<Favorite>) result.get("favoriteList"));
        new UserAddressDao(helper).saveAll((List<UserAddress>) result.get("addressList"));
    }

    /** Logs out and ends the MainActivity startHome started, so nothing of it reaches the next test. */
    public static void finish() {
        User.setLoginUser(null);
        if (main != null) {
            // Runs the remaining lifecycle steps in order and only then drops the reference, so a
            // second call does nothing.
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** The MainActivity last started by startHome. */
    public static ActivityController<MainActivity> main;

    /** Starts MainActivity and waits for the home feed. */
    public static ProductFragment startHome() {
        // setup() takes the activity through create, start and resume, so the home fragment is
        // already in the content frame on the next line.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        final ProductFragment home = (ProductFragment) shown(activity);
        // The feed arrives asynchronously, so the home is returned only once displayItems holds at
        // least one product.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return home.displayItems.size() > 0;
            }
        });
        return home;
    }

    public static Fragment shown(MainActivity activity) {
        // Runs any queued fragment transactions first, so a replace committed just before is
        // already visible to findFragmentById.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Waits until the shown fragment is of the given type. */
    public static <T extends Fragment> T awaitShown(final MainActivity activity, final Class<T> type) {
        // Polls shown, which also flushes pending transactions, until the frame holds the
        // requested type, then casts the same lookup.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return type.isInstance(shown(activity));
            }
        });
        return type.cast(shown(activity));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The login user's cart lines on the server. */
    @SuppressWarnings("unchecked")
    public static List<Cart> serverCart() {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ServiceApi.getInstance().getCart(RuntimeEnvironment.getApplication(), replies, "test", null);
        // Parses the reply and returns its cartList entry as the list of lines.
        return (List<Cart>) JsonResponseParser.parseCartList((JSONObject) replies.await(66305)).get("cartList");
    }

    /**
     * Returns the amount of the first line whose product GUID and attribute GUID both match. It
     * returns 0 when none does, so a missing line and an empty cart read the same.
     */
    public static int amountInCart(String productGuid, String attributeGuid) {
        for (Cart cart : serverCart()) {
            if (cart.getProduct().getProductGuid().equals(productGuid)
                    && cart.getAttribute().getAttributeGuid().equals(attributeGuid)) {
                return cart.getAmount();
            }
        }
        return 0;
    }
}
