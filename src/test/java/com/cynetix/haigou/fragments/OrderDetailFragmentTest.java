/*
 * Opens single orders from the order list and checks the detail screen: its header, amounts, lines
 * and footer, which action buttons each state shows, and where each action leads. The open helper
 * logs in, taps the row with the given number and idles until the fragment's order has loaded,
 * keeping the screen helper in a field so tests can move between screens through it. Cancel,
 * delete and confirm go through the shared confirm dialog helper, and their effect is then checked
 * on the list the detail returns to.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cynetix.haigou.fragments.OrderScreens.confirm;
import static com.cynetix.haigou.fragments.OrderScreens.list;
import static com.cynetix.haigou.fragments.OrderScreens.row;
import static com.cynetix.haigou.fragments.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 订单详情: the order's lines, amounts, address and state; its actions; back from a sub-screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Set by open, which every test calls first; tests use it to await screens and list pages
     * after the detail acts.
     */
    OrderScreens app;

    OrderDetailFragment open(String orderNo) {
        app = new OrderScreens("13800000001", "123456");
        row(app.openOrders(), orderNo).performClick();
        final OrderDetailFragment detail = app.await(OrderDetailFragment.class);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // The screen is filled only once the order has arrived from the server, so field
                // checks wait for it.
                return detail.order != null;
            }
        });
        return detail;
    }

    /**
     * Checks one shipped order in full; it runs on first display and again after coming back, so
     * both paths must fill the same fields.
     */
    static void assertShowsOrder9001(View screen) {
        assertEquals("待收货", text(screen, R.id.list_header_order_detail_order_status_TV));
        assertEquals("张三", text(screen, R.id.list_header_order_detail_user_name_TV));
        assertEquals("广东省深圳市南山区科技园路1号", text(screen, R.id.list_header_order_detail_user_address_TV));
        assertEquals("104.80", text(screen, R.id.fragment_order_detail_total_TV));
        assertEquals("201605200930001", text(screen, R.id.list_footer_order_detail_order_num_TV));
        assertEquals("2016-05-20 09:30:00", text(screen, R.id.list_footer_order_detail_create_time_TV));
        assertEquals("2016-05-21 14:00:00", text(screen, R.id.list_footer_order_detail_delivery_time_TV));
        ListView lines = (ListView) screen.findViewById(R.id.fragment_order_detail_order_line_LV);
        // header + 2 lines + footer
        assertEquals(4, lines.getAdapter().getCount());
        // Position 1 is the first order line, right after the header.
        View line = lines.getAdapter().getView(1, null, lines);
        assertEquals("X2", text(line, R.id.list_item_order_detail_buy_count_TV));
        assertEquals("口味：200g", text(line, R.id.list_item_order_detail_product_attribute_TV));
        // A shipped order offers confirm receipt but not payment.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_order_detail_confirm_BN).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fragment_order_detail_pay_BN).getVisibility());
    }

    @Test
    public void showsTheOrderAndAgainAfterComingBack() {
        OrderDetailFragment detail = open("201605200930001");
        assertShowsOrder9001(detail.getView());

        // tracking replaces the detail; back restores the detail's view from its saved order
        detail.getView().findViewById(R.id.fragment_order_detail_express_BN).performClick();
        app.await(ExpressListFragment.class);
        app.activity.getSupportFragmentManager().popBackStack();
        // The same checks run on the rebuilt view with no wait for the order to load again.
        assertShowsOrder9001(app.await(OrderDetailFragment.class).getView());
    }

    @Test
    public void aCreationDateWithoutItsTimeShowsAsSent() {
        // Edits the first stored order on the server before the screen opens, giving it a date
        // with no time part; the screen shows it unchanged.
        shop.server.data().getAsJsonArray("orders").get(0).getAsJsonObject().addProperty("dateCreated", "2016-05-20");
        assertEquals("2016-05-20", text(open("201605200930001").getView(), R.id.list_footer_order_detail_create_time_TV));
    }

    @Test
    public void cancelThenDeleteFromTheDetail() {
        OrderDetailFragment detail = open("201606020900003");
        assertEquals("待付款", text(detail.getView(), R.id.list_header_order_detail_order_status_TV));
        // Cancelling the unpaid order needs the confirmation, and the list page then shows the new
        // state.
        detail.getView().findViewById(R.id.fragment_order_detail_cancel_BN).performClick();
        confirm();
        final OrderListFragment all = app.page(0);
        app.awaitStatus("201606020900003", "已取消");

        row(all, "201606020900003").performClick();
        detail = app.await(OrderDetailFragment.class);
        // A final copy for the anonymous condition, because detail is reassigned.
        final OrderDetailFragment cancelled = detail;
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return cancelled.order != null;
            }
        });
        assertEquals("已取消", text(detail.getView(), R.id.list_header_order_detail_order_status_TV));
        detail.getView().findViewById(R.id.fragment_order_detail_delete_BN).performClick();
        confirm();
        final OrderListFragment after = app.page(0);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // Six orders less the deleted one.
                return list(after).getAdapter().getCount() == 5;
            }
        });
        assertNull(row(after, "201606020900003"));
    }

    @Test
    public void confirmReceiptFromTheDetail() {
        OrderDetailFragment detail = open("201605200930001");
        detail.getView().findViewById(R.id.fragment_order_detail_confirm_BN).performClick();
        confirm();
        app.await(OrderFragment.class);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // Confirming receipt returns to the order list and reports the points earned.
        assertEquals("确认收货成功  +104订单松鼠币  本月购物3次+5松鼠币", ShadowToast.getTextOfLatestToast());
        app.awaitStatus("201605200930001", "待评价");
    }

    @Test
    public void payAndContactServiceFromTheDetail() {
        OrderDetailFragment detail = open("201606020900003");
        detail.getView().findViewById(R.id.fragment_order_detail_pay_BN).performClick();
        PayFragment pay = app.await(PayFragment.class);
        assertEquals("35.00", text(pay.getView(), R.id.fragment_pay_total_TV));
        // Paying from the detail hands its single line to the payment screen as its cart.
        assertEquals(1, pay.getArguments().getParcelableArrayList("cartList").size());

        app.activity.getSupportFragmentManager().popBackStack();
        detail = app.await(OrderDetailFragment.class);
        detail.getView().findViewById(R.id.list_footer_order_detail_service_BN).performClick();
        app.await(ContactUsFragment.class);
        // The service screen is pushed onto the back stack, so back returns to the detail.
        assertTrue(app.activity.getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Test
    public void aShippedOrderUnderRefundOpensItsRefundFromTheDetail() {
        View refund = open("201605150900006").getView().findViewById(R.id.list_footer_order_detail_drawback_BN);
        assertEquals("退款审核", ((TextView) refund).getText().toString());
        // An order under refund review shows the refund button enabled with the review label, and
        // the button opens the refund's detail.
        assertTrue(refund.isEnabled());
        refund.performClick();
        app.await(DrawBackDetailFragment.class);
    }
}
