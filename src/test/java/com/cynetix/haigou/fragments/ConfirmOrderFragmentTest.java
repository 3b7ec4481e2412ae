package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.entity.UserAddress;
import com.cynetix.haigou.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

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
        ShopServerRule.idleUntil(() -> order.getView() != null
                && ((ListView) order.getView().findViewById(R.id.fragment_confirm_order_LV)).getAdapter().getCount() == rows + 1);
        return order;
    }

    @Test
    public void checkoutAsksForAnAddressThenAPickThenConfirms() {
        login("13800000003", "pass2016"); // no stored address
        addCart("p1004", 1, "a4001");
        MainActivity activity = startMain();
        checkout(openCart(activity, 1));
        EditAddressFragment edit = awaitShown(activity, EditAddressFragment.class);
        assertEquals(2, edit.getArguments().getInt("addressState"));
        assertEquals(1, edit.getArguments().getParcelableArrayList("cartList").size());

        login("13800000001", "123456"); // a default address
        addCart("p1004", 1, "a4001");
        activity = startMain();
        CartFragment cart = openCart(activity, 1);
        checkout(cart);
        ConfirmOrderFragment order = awaitOrder(activity, 1);
        assertEquals("收货人：张三 13800000001", text(order.getView(), R.id.fragment_confirm_order_receiver_TV));

        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ServiceApi.getInstance().updateAddress(activity, replies, "test", "a9001", "广东省", "深圳市", "南山区", "科技园路1号",
                "张三", "13800000001", false);
        replies.await(66819);
        syncAddresses(); // no default any more
        activity.onBackPressed();
        cart = awaitShown(activity, CartFragment.class);
        checkout(cart);
        SelectAddressFragment select = awaitShown(activity, SelectAddressFragment.class);
        ShopServerRule.idleUntil(() -> select.addressList.size() == 2);
        ListView addresses = (ListView) select.getView().findViewById(R.id.fragment_select_address_LV);
        row(addresses, 1).findViewById(R.id.list_item_select_address_content_LL).performClick();
        order = awaitOrder(activity, 1);
        assertEquals("收货地址：新疆维吾尔自治区乌鲁木齐市天山区解放路8号", text(order.getView(), R.id.fragment_confirm_order_address_TV));
        assertEquals("¥20.00", text(order.getView(), R.id.list_footer_confirm_order_express_price_TV));
    }
}
