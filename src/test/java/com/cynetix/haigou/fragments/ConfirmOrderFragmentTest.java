/*
 * Takes cart lines through checkout to ConfirmOrderFragment and on to PayFragment in a Robolectric
 * MainActivity, against the shop server of the ShopServerRule field. Each test sets up the server
 * through the CheckoutTestSupport helpers, opens the cart and presses checkout. It then waits in
 * awaitOrder, which counts list rows, because the offer reply that fills the order screen arrives
 * asynchronously. The tests check where checkout goes with no address, a default address or no
 * default, and how a coupon, a share, offers and postage change the total. They also check that a
 * stock shortage at payment gives the pay button back, while a valid order reaches the cashier.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.cynetix.haigou.fragments.CheckoutTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private static void checkout(CartFragment cart) {
        cart.getView().findViewById(R.id.fragment_cart_checkout_BN).performClick();
    }

    /** Waits for the offer reply: the lines plus the list's footer. */
    private static ConfirmOrderFragment awaitOrder(MainActivity activity, int rows) {
        ConfirmOrderFragment order = awaitShown(activity, ConfirmOrderFragment.class);
        // getView is checked first because the fragment can be found before its view exists; rows
        // + 1 counts the list footer.
        ShopServerRule.idleUntil(() -> order.getView() != null
                && ((ListView) order.getView().findViewById(R.id.fragment_confirm_order_LV)).getAdapter().getCount() == rows + 1);
        return order;
    }

    @Test
    public void checkoutAsksForAnAddressThenAPickThenConfirms() {
        login("13800000003", "pass2016"); // no stored address
        addCart("p1004", 1, "a4001");
        MainActivity activity = startMain();
        CartFragment cart = openCart(activity, 1);
        cart.getView().findViewById(R.id.fragment_cart_select_all_CB).performClick(); // nothing ticked
        checkout(cart);
        // With no line ticked, checkout stays on the cart and only shows this toast.
        assertEquals("主人，您没有选中任何商品~", ShadowToast.getTextOfLatestToast());
        cart.getView().findViewById(R.id.fragment_cart_select_all_CB).performClick();
        checkout(cart);
        // A user with no address is sent to EditAddressFragment, with addressState 2 and the
        // ticked line in cartList.
        EditAddressFragment edit = awaitShown(activity, EditAddressFragment.class);
        assertEquals(2, edit.getArguments().getInt("addressState"));
        assertEquals(1, edit.getArguments().getParcelableArrayList("cartList").size());

        login("13800000001", "123456"); // a default address
        addCart("p1004", 1, "a4001");
        // Starts a second MainActivity, which reads the new login user.
        activity = startMain();
        cart = openCart(activity, 1);
        checkout(cart);
        // With a default address, checkout goes straight to the order screen with one line.
        ConfirmOrderFragment order = awaitOrder(activity, 1);
        assertEquals("收货人：张三 13800000001", text(order.getView(), R.id.fragment_confirm_order_receiver_TV));

        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // Rewrites address a9001 on the server with false as its last argument. The sync below
        // then copies that state into the local database.
        ServiceApi.getInstance().updateAddress(activity, replies, "test", "a9001", "广东省", "深圳市", "南山区", "科技园路1号",
                "张三", "13800000001", false);
        replies.await(66819);
        syncAddresses(); // no default any more
        // Back on the cart, checkout now has to ask which address to use.
        activity.onBackPressed();
        cart = awaitShown(activity, CartFragment.class);
        checkout(cart);
        SelectAddressFragment select = awaitShown(activity, SelectAddressFragment.class);
        // Waits for both addresses before laying the list out, since its rows are built from
        // addressList.
        ShopServerRule.idleUntil(() -> select.addressList.size() == 2);
        ListView addresses = (ListView) select.getView().findViewById(R.id.fragment_select_address_LV);
        // Picking the second address returns to the order screen, where postage for that address
        // is 20.00.
        row(addresses, 1).findViewById(R.id.list_item_select_address_content_LL).performClick();
        order = awaitOrder(activity, 1);
        assertEquals("收货地址：新疆维吾尔自治区乌鲁木齐市天山区解放路8号", text(order.getView(), R.id.fragment_confirm_order_address_TV));
        assertEquals("¥20.00", text(order.getView(), R.id.list_footer_confirm_order_express_price_TV));
    }

    @Test
    public void confirmOrderShowsTheMatchedOffersAndTakesACouponAShareAndAnotherAddress() {
        login("13800000001", "123456");
        addCart("p1002", 2, "a2001"); // 2 × 39.90 at the retail price
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        checkout(openCart(activity, 1));
        ConfirmOrderFragment order = awaitOrder(activity, 2); // the line and the gift
        View root = order.getView();
        ListView lines = (ListView) root.findViewById(R.id.fragment_confirm_order_LV);
        // Row 1 is the gift from the offer the server matched, priced at 0.00.
        assertEquals("满59送橄榄小食", text(row(lines, 1), R.id.list_item_confirm_order_reward_name_TV));
        assertEquals("¥0.00", text(row(lines, 1), R.id.list_item_confirm_order_discount_price_TV));
        assertEquals("¥79.80", text(root, R.id.list_footer_confirm_order_total_price_TV));
        assertEquals("¥10.00", text(root, R.id.list_footer_confirm_order_express_price_TV));
        // No money-off offer applies, so its row is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.fragment_confirm_order_specialoffer_RL).getVisibility());
        assertEquals("分享立减5元", text(root, R.id.fragment_confirm_order_share_TV));
        assertEquals("主人，您有1张优惠券可用", text(root, R.id.fragment_confirm_order_use_discount_detail_TV));
        // 79.80 for the lines plus 10.00 postage gives 89.80.
        assertEquals("89.80", text(root, R.id.fragment_confirm_order_total_TV));

        // The coupon row opens CouponListFragment with the one usable coupon, and tapping its
        // state returns to the order screen.
        root.findViewById(R.id.fragment_confirm_order_discount_RL).performClick();
        CouponListFragment coupons = awaitShown(activity, CouponListFragment.class);
        ListView couponList = (ListView) coupons.getView().findViewById(R.id.fragment_coupon_list_LV);
        assertEquals(1, couponList.getCount());
        assertEquals(View.GONE, coupons.getView().findViewById(R.id.fragment_coupon_list_null_RL).getVisibility());
        row(couponList, 0).findViewById(R.id.list_item_coupon_state_TV).performClick();
        order = awaitOrder(activity, 2);
        root = order.getView();
        assertEquals("-¥10.00", text(root, R.id.fragment_confirm_order_use_discount_detail_TV));
        // 89.80 − 10.00 = 79.80.
        assertEquals("79.80", text(root, R.id.fragment_confirm_order_total_TV));

        root.findViewById(R.id.fragment_confirm_order_share_BN).performClick();
        // Chooses the share target in the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_product_weixin_BN).performClick();
        WXEntryActivity.specialOfferShared = true; // what WXEntryActivity records when WeChat reports the share
        // Pausing and resuming runs the screen's resume path, where the fragment takes up the
        // shared flag and applies 5.00 off: 79.80 − 5.00 = 74.80.
        controller.pause().resume();
        assertEquals("已分享", text(root, R.id.fragment_confirm_order_share_BN));
        assertEquals("-¥5.00", text(root, R.id.fragment_confirm_order_share_detail_TV));
        assertEquals("74.80", text(root, R.id.fragment_confirm_order_total_TV));

        // The top block opens SelectAddressFragment so that another address can be picked.
        root.findViewById(R.id.fragment_confirm_order_top_LL).performClick();
        SelectAddressFragment select = awaitShown(activity, SelectAddressFragment.class);
        ShopServerRule.idleUntil(() -> select.addressList.size() == 2);
        ListView addresses = (ListView) select.getView().findViewById(R.id.fragment_select_address_LV);
        row(addresses, 1).findViewById(R.id.list_item_select_address_content_LL).performClick();
        ConfirmOrderFragment moved = awaitOrder(activity, 2);
        // The postage text changes only after the reply for the new address, so the test waits on
        // it. The total is then 79.80 − 10.00 − 5.00 + 20.00 = 84.80.
        ShopServerRule.idleUntil(() -> text(moved.getView(), R.id.list_footer_confirm_order_express_price_TV).equals("¥20.00"));
        assertEquals("84.80", text(moved.getView(), R.id.fragment_confirm_order_total_TV)); // coupon and share kept
    }

    @Test
    public void anOfferThatHasEndedIsNoLongerTakenOffWhenTheAddressChanges() {
        login("13800000001", "123456");
        addCart("p1005", 2, "a5001"); // 2 × 89.00
        MainActivity activity = startMain();
        checkout(openCart(activity, 1));
        ConfirmOrderFragment order = awaitOrder(activity, 2); // and the gift
        assertEquals("168.00", text(order.getView(), R.id.fragment_confirm_order_total_TV)); // 满99减10
        shop.server.data().getAsJsonArray("specialOffers").get(0).getAsJsonObject().addProperty("endDate", "2016-01-01 00:00:00"); // 满99减10 ends meanwhile

        // Keeps the current discounts reference, so that the wait below can tell when a new offer
        // reply has replaced it.
        Object before = order.discounts;
        order.getView().findViewById(R.id.fragment_confirm_order_top_LL).performClick();
        SelectAddressFragment select = awaitShown(activity, SelectAddressFragment.class);
        ShopServerRule.idleUntil(() -> select.addressList.size() == 2);
        row((ListView) select.getView().findViewById(R.id.fragment_select_address_LV), 1)
                .findViewById(R.id.list_item_select_address_content_LL).performClick();
        ShopServerRule.idleUntil(() -> order.getView() != null && order.discounts != before); // the new offer reply
        assertEquals(View.GONE, order.getView().findViewById(R.id.fragment_confirm_order_specialoffer_RL).getVisibility());
        // Without the 10.00 off, the total is the two lines' 178.00. Neither asserted total adds
        // any postage.
        assertEquals("178.00", text(order.getView(), R.id.fragment_confirm_order_total_TV));
    }

    @Test
    public void twoFlavoursOfOneProductCheckOutTogether() {
        login("13800000001", "123456");
        // One product in two flavours makes two separate cart lines.
        addCart("p1001", 1, "a1001");
        addCart("p1001", 1, "a1002");
        MainActivity activity = startMain();
        checkout(openCart(activity, 2));
        ConfirmOrderFragment order = awaitOrder(activity, 2);
        assertEquals("35.00", text(order.getView(), R.id.fragment_confirm_order_total_TV)); // 2 × 12.50 + 10.00
        // The pay button stays enabled with both flavours on the order.
        assertTrue(order.getView().findViewById(R.id.fragment_confirm_order_pay_BN).isEnabled());
    }

    @Test
    public void submittingMakesTheOrderOnTheServerAndGivesThePayButtonBackOnFailure() throws Exception {
        login("13800000001", "123456");
        addCart("p1001", 3, "a1002"); // the last 3 in stock
        addCart("p1004", 1, "a4001");
        addCart("p1005", 1, "a5001");
        MainActivity activity = startMain();
        checkout(openCart(activity, 3));
        ConfirmOrderFragment order = awaitOrder(activity, 4); // and the gift
        assertEquals("-¥10.00", text(order.getView(), R.id.fragment_confirm_order_specialoffer_detail_TV)); // 满99减10
        assertEquals("包邮", text(order.getView(), R.id.list_footer_confirm_order_express_price_TV));
        View pay = order.getView().findViewById(R.id.fragment_confirm_order_pay_BN);

        sellElsewhere("p1001", "a1002", 1); // meanwhile one of the three is sold

        // The click disables pay before any reply arrives. The server refuses the order because
        // only 2 of the 3 remain, the toast names the short line, and pay is enabled again.
        pay.performClick();
        assertFalse(pay.isEnabled());
        ShopServerRule.idleUntil(() -> "海牌海苔 库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isEnabled());

        activity.onBackPressed(); // lowers the amount in the cart and checks out again
        CartFragment cart = awaitShown(activity, CartFragment.class);
        ListView cartLines = (ListView) cart.getView().findViewById(R.id.fragment_cart_list_LV);
        // Minus on row 0 takes the seaweed line from 3 to 2, within the remaining stock.
        row(cartLines, 0).findViewById(R.id.list_item_cart_sub_BN).performClick();
        checkout(cart);
        order = awaitOrder(activity, 4);
        order.getView().findViewById(R.id.fragment_confirm_order_pay_BN).performClick();
        PayFragment cashier = awaitShown(activity, PayFragment.class);
        assertEquals(119.0, cashier.paymentAmount, 0.001); // 2 × 12.50 + 15.00 + 89.00 - 10.00
        // Placing the order empties the login user's local cart.
        assertTrue(User.getLoginUser().getCart().isEmpty());

        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // Reads the new order back from the server, using the orderGuid given to PayFragment.
        ServiceApi.getInstance().queryOrder(activity, replies, "test", null, cashier.getArguments().getString("orderGuid"));
        JSONObject made = ((JSONObject) replies.await(67079)).getJSONObject("result");
        // Four order lines: the three cart lines and the gift.
        assertEquals(4, made.getJSONArray("orderLines").length());
        // The server's paymentAmount matches what the cashier shows.
        assertEquals(cashier.paymentAmount, made.getDouble("paymentAmount"), 0.001);
    }
}
