/*
 * Exercises CartFragment inside a Robolectric MainActivity, against the shop server held by the
 * ShopServerRule field, using the CheckoutTestSupport helpers. Each test signs in and puts lines
 * in the server's cart, then starts MainActivity and opens the cart from the toolbar. It then acts
 * on the list rows, the select-all box, the delete dialog and the checkout button, and checks the
 * shown texts and the login user's cart list. Row views are always taken through row, which
 * measures and lays the list out first, because a ListView has no child rows until layout.
 */
package com.cynetix.haigou.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cynetix.haigou.fragments.CheckoutTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    /**
     * JUnit builds a new test instance, and so a new ShopServerRule, for each test method.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void cartListsLinesWithStockAndKeepsTotalsAsLinesAreTickedAndChanged() {
        login("13800000002", "abc888"); // a master (level 1): the discount price counts
        // Adds one of p1001 in flavour a1002 to a cart that already holds a line. openCart below
        // waits for both lines, so the earlier line comes first as row 0.
        addCart("p1001", 1, "a1002");

        MainActivity activity = startMain();
        CartFragment cart = openCart(activity, 2);
        View root = cart.getView();
        ListView list = (ListView) root.findViewById(R.id.fragment_cart_list_LV);
        // Row 0 is the mango line the user already had and row 1 the seaweed line just added; the
        // asserts below read their texts.
        View mango = row(list, 0), seaweed = row(list, 1);

        assertEquals("进口 芒果干 100g", text(mango, R.id.list_item_cart_product_name_TV));
        assertEquals("口味：芥末味", text(seaweed, R.id.list_item_cart_taste_TV));
        assertEquals("库存紧缺", text(seaweed, R.id.list_item_cart_stock_TV));
        assertEquals("限购3件", text(seaweed, R.id.list_item_cart_limit_TV));
        assertEquals("34.00", text(root, R.id.fragment_cart_total_TV)); // 2 × 12.00 + 10.00
        assertEquals("8.50", text(root, R.id.fragment_cart_save_TV));

        ((CheckBox) mango.findViewById(R.id.list_item_cart_CB)).performClick();
        // With the mango line unticked, only the seaweed line counts: 1 × 10.00 = 10.00.
        assertEquals("10.00", text(root, R.id.fragment_cart_total_TV));
        // Unticking any one line clears select-all. The click below ticks every line again and
        // brings the total back to 34.00.
        assertFalse(((CheckBox) root.findViewById(R.id.fragment_cart_select_all_CB)).isChecked());
        root.findViewById(R.id.fragment_cart_select_all_CB).performClick();
        assertEquals("34.00", text(root, R.id.fragment_cart_total_TV));

        // Fetches row 1 again after the re-tick, since the list may have rebound its rows and the
        // earlier view might no longer be the one on screen.
        seaweed = row(list, 1);
        View add = seaweed.findViewById(R.id.list_item_cart_add_BN);
        add.performClick();
        add.performClick();
        // Two clicks take the amount from 1 to 3.
        assertEquals("3", text(seaweed, R.id.list_item_cart_num_ET));
        assertFalse(add.isEnabled()); // the stock of 3 is the limit
        // 2 × 12.00 + 3 × 10.00 = 54.00.
        assertEquals("54.00", text(root, R.id.fragment_cart_total_TV));
        seaweed.findViewById(R.id.list_item_cart_sub_BN).performClick();
        // The minus button writes the new amount, 2, into the login user's cart list and enables
        // plus again.
        assertEquals(2, User.getLoginUser().getCart().get(1).getAmount());
        assertTrue(add.isEnabled());
        ((EditText) seaweed.findViewById(R.id.list_item_cart_num_ET)).getText().append("5"); // typed: 25
        // Appending 5 to the shown 2 gives 25, which is above the stock of 3. The field is set
        // back to 3, and the cart keeps 3.
        assertEquals("3", text(seaweed, R.id.list_item_cart_num_ET));
        assertEquals(3, User.getLoginUser().getCart().get(1).getAmount());
    }

    @Test
    public void deletingALineAsksFirstAndATappedImageOpensItsProduct() {
        login("13800000002", "abc888");
        addCart("p1001", 1, "a1002");
        MainActivity activity = startMain();
        CartFragment cart = openCart(activity, 2);
        ListView list = (ListView) cart.getView().findViewById(R.id.fragment_cart_list_LV);

        row(list, 0).findViewById(R.id.list_item_cart_delete_BN).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认要删除该商品吗？", text(dialog.getWindow().getDecorView(), R.id.dialog_confirm_delete_content_TV));
        dialog.findViewById(R.id.dialog_confirm_delete_ok_BN).performClick();
        // The removal completes asynchronously, so the test idles until cartItems has shrunk to
        // one line instead of asserting at once.
        ShopServerRule.idleUntil(() -> cart.cartItems.size() == 1);
        assertEquals("海牌海苔", User.getLoginUser().getCart().get(0).getProduct().getShortName());
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // Asks the server itself for the cart, so the deletion is checked beyond the local list.
        ServiceApi.getInstance().getCart(activity, replies, "test", null);
        assertEquals(1, ((org.json.JSONObject) replies.await(66305)).optJSONArray("result").length());

        row(list, 0).findViewById(R.id.list_item_cart_product_image_IV).performClick();
        ProductFragment product = awaitShown(activity, ProductFragment.class);
        // A product page opened from the cart gets showType 1 in its arguments.
        assertEquals(1, product.getArguments().getInt("showType"));
    }

    @Test
    public void aCartFetchedAgainListsEachLineOnce() {
        login("13800000002", "abc888");
        addCart("p1001", 1, "a1002");
        MainActivity activity = startMain();
        CartFragment cart = openCart(activity, 2);
        Object before = User.getLoginUser().getCart();
        cart.onActivityResult(3841, 7937, null); // a login answered from the cart reloads it
        // The reload replaces the cart list object, so a different reference marks its arrival.
        // Two lines and 34.00 afterwards show that each line was listed only once after the second
        // fetch.
        ShopServerRule.idleUntil(() -> User.getLoginUser().getCart() != before);
        assertEquals(2, cart.cartItems.size());
        assertEquals("34.00", text(cart.getView(), R.id.fragment_cart_total_TV));
    }

    @Test
    public void loggedOutCartOffersLoginAndAnEmptyCartGoesShopping() {
        // Nobody is signed in, so the cart shows its login panel.
        User.setLoginUser(null);
        MainActivity activity = startMain();
        // The cart is added to the back stack so that the go-shopping button later has an entry to
        // pop.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new CartFragment())
                .addToBackStack(MainActivity.currentFragmentTag).commit();
        CartFragment cart = awaitShown(activity, CartFragment.class);
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.fragment_cart_no_user_LL).getVisibility());

        cart.getView().findViewById(R.id.fragment_cart_login_BN).performClick();
        // Only the intent is taken here; its result is fed back below through receiveResult.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        login("13800000003", "pass2016"); // what LoginActivity does before it answers 7937
        // Delivering 7937 reloads the cart for the new user. That user's cart is empty, so the
        // empty panel appears and the login panel goes.
        shadowOf(activity).receiveResult(started, 7937, null);
        ShopServerRule.idleUntil(() -> cart.getView().findViewById(R.id.fragment_cart_empty_cart_LL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.getView().findViewById(R.id.fragment_cart_no_user_LL).getVisibility());

        cart.getView().findViewById(R.id.fragment_cart_go_shop_BN).performClick();
        // Go shopping empties the back stack, which leaves the home ProductFragment shown.
        ShopServerRule.idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(shown(activity) instanceof ProductFragment);
    }

    @Test
    public void aSoldOutLineIsNeverTickedCountedOrCheckedOut() {
        login("13800000001", "123456");
        addCart("p1001", 3, "a1002");
        addCart("p1004", 1, "a4001");
        sellElsewhere("p1001", "a1002", 3); // the last 3

        MainActivity activity = startMain();
        CartFragment cart = openCart(activity, 2);
        View root = cart.getView();
        View soldOut = row((ListView) root.findViewById(R.id.fragment_cart_list_LV), 0);
        // All 3 in stock were sold, so the row reads sold out and its box is disabled.
        assertEquals("已售完", text(soldOut, R.id.list_item_cart_stock_TV));
        assertFalse(soldOut.findViewById(R.id.list_item_cart_CB).isEnabled());
        // Only the p1004 line counts: 15.00.
        assertEquals("15.00", text(root, R.id.fragment_cart_total_TV));
        CheckBox all = (CheckBox) root.findViewById(R.id.fragment_cart_select_all_CB);
        // Two clicks of select-all end where they started, with the box ticked, and the total
        // still leaves out the sold-out line.
        all.performClick();
        all.performClick();
        assertTrue(all.isChecked());
        assertEquals("15.00", text(root, R.id.fragment_cart_total_TV));

        root.findViewById(R.id.fragment_cart_checkout_BN).performClick();
        ConfirmOrderFragment order = awaitShown(activity, ConfirmOrderFragment.class);
        // Checkout passes only the one sellable line to the order screen.
        assertEquals(1, order.getArguments().getParcelableArrayList("cartList").size());
    }
}
