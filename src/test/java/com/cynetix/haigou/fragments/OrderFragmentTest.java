/*
 * Drives the order list tabs with the seeded orders of the first user: row contents and buttons by
 * state, which orders each tab holds, paging past ten orders, and list actions that change an
 * order's state, the user's points or whether the order is listed. addOrders places five more
 * orders through the same service API the app uses, waiting on each reply, so the paging tests
 * start with eleven. Other tests cover a page that fails to load, a page that arrives after an
 * order was opened, a tab bar drawn without its pager and a recycled row view.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.OrderLine;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.LinearTabView;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.cynetix.haigou.fragments.OrderScreens.confirm;
import static com.cynetix.haigou.fragments.OrderScreens.list;
import static com.cynetix.haigou.fragments.OrderScreens.row;
import static com.cynetix.haigou.fragments.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 我的订单: the tabs list the user's orders by state, page by page; a row opens its detail; list actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void tabsListOrdersByStateAndARowOpensItsDetail() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        OrderListFragment all = app.openOrders();
        // All six seeded orders of this user are on the first tab.
        assertEquals(6, list(all).getAdapter().getCount());
        View unpaid = row(all, "201606020900003");
        assertEquals("待付款", text(unpaid, R.id.list_item_user_order_status_TV));
        assertEquals("35.00", text(unpaid, R.id.list_item_user_order_total_TV));
        // An unpaid row offers pay and cannot be deleted.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.list_item_user_order_pay_BN).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.list_item_user_order_delete_BN).getVisibility());
        View refunding = row(all, "201605150900006");
        assertEquals("退款审核中", text(refunding, R.id.list_item_user_order_status_TV));
        assertEquals("退款审核", text(refunding, R.id.list_item_user_order_draw_back_BN));

        // 待收货 (tab 2) holds the shipped orders, 待发货 (tab 3) the paid ones not yet shipped
        OrderListFragment receive = app.page(2);
        assertEquals(2, list(receive).getAdapter().getCount());
        assertEquals("待收货", text(row(receive, "201605200930001"), R.id.list_item_user_order_status_TV));
        OrderListFragment ship = app.page(3);
        assertEquals(1, list(ship).getAdapter().getCount());
        assertEquals("2", text(row(ship, "201606010900005"), R.id.list_item_user_order_num_TV));

        row(app.page(0), "201605200930001").performClick();
        OrderDetailFragment detail = app.await(OrderDetailFragment.class);
        // The row passes the order's guid, not its number, to the detail.
        assertEquals("o9001", detail.getArguments().getString("orderGuid"));
    }

    /** Five more orders of the logged-in user make 11, two pages. */
    static void addOrders() {
        // Collects the service replies so each call can be awaited before the next order is made.
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        for (int i = 0; i < 5; i++) {
            List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
            // Each order is built from a single order line.
            lines.add(new OrderLine("p1004", "a4001", 1, false).getHttpRequestMap());
            ServiceApi.getInstance().createOrder(RuntimeEnvironment.getApplication(), replies, "test", "广东省", "深圳市", "南山区",
                    "科技园路1号", "张三", "13800000001", lines, new ArrayList(), "", "page-" + i, "", false, Collections.<String>emptyList());
            // Waits for the reply under 67073 and requires code 1, so all five orders exist before
            // the list opens.
            assertEquals(1, JsonResponseParser.parseOrderIds((JSONObject) replies.await(67073)).get("code"));
        }
    }

    @Test
    public void emptyStateAndNextPage() {
        // This user has no orders, so the empty layout replaces the list.
        OrderListFragment none = new OrderScreens("13800000003", "pass2016").openOrders();
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.fragment_order_null_LL).getVisibility());
        assertEquals(View.GONE, list(none).getVisibility());

        // 5 more orders make 11: the first page shows 10, scrolling to the end fetches the 11th
        User.setLoginUser(null);
        OrderScreens app = new OrderScreens("13800000001", "123456");
        addOrders();
        final ListView list = list(app.openOrders());
        assertEquals(10, list.getAdapter().getCount());
        // Selecting the tenth row reaches the end of the first page, which fetches the next page.
        list.setSelection(9);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == 11;
            }
        });
    }

    @Test
    public void cancelDeleteAndConfirmReceiptFromTheList() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        final OrderListFragment all = app.openOrders();
        row(all, "201606020900003").findViewById(R.id.list_item_user_order_cancel_BN).performClick();
        confirm();
        // Cancelling keeps the row but changes its state; deleting it next removes it.
        app.awaitStatus("201606020900003", "已取消");

        row(all, "201606020900003").findViewById(R.id.list_item_user_order_delete_BN).performClick();
        confirm();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // Six seeded orders less the deleted one.
                return list(all).getAdapter().getCount() == 5;
            }
        });
        assertNull(row(all, "201606020900003"));

        int points = User.getLoginUser().getPoint();
        row(all, "201605200930001").findViewById(R.id.list_item_user_order_confirm_BN).performClick();
        // The receipt dialog uses the same content view as the delete dialog, with its own text.
        assertEquals("确认收货", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_delete_content_TV));
        confirm();
        app.awaitStatus("201605200930001", "待评价");
        // 104.8 paid gives 104 points, plus 5 for the first receipt of the day
        assertEquals(points + 109, User.getLoginUser().getPoint());
        assertEquals("确认收货成功  +104订单松鼠币  本月购物3次+5松鼠币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTabBarDrawnBeforeItHasItsPagerDrawsNoLine() {
        LinearTabView tabs = new LinearTabView(RuntimeEnvironment.getApplication());
        // Drawing a new tab bar with no pager attached must not fail and adds no tabs.
        tabs.draw(new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(0, tabs.getChildCount());
    }

    @Test
    public void payAnUnpaidOrderFromTheList() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        row(app.openOrders(), "201606020900003").findViewById(R.id.list_item_user_order_pay_BN).performClick();
        PayFragment pay = app.await(PayFragment.class);
        assertEquals("35.00", text(pay.getView(), R.id.fragment_pay_total_TV));
        // The pay screen gets the order number from the row, and its total matches the order.
        assertEquals("201606020900003", pay.orderNo);
    }

    @Test
    public void aLaterPageThatFailsLeavesTheLoadedOrdersShown() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        addOrders();
        OrderListFragment all = app.openOrders();
        // Points the client at a server address that cannot answer, so the next page request fails
        // and the error toast can be awaited.
        System.setProperty("haigou.server", "http://127.0.0.1:1");
        list(all).setSelection(9);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return "访问出错，请重试~".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The failed page leaves the ten loaded rows visible instead of showing the empty layout.
        assertEquals(View.VISIBLE, list(all).getVisibility());
        assertEquals(View.GONE, all.getView().findViewById(R.id.fragment_order_null_LL).getVisibility());
    }

    @Test
    public void theNextPageArrivingWhileAnOrderIsOpenDoesNotEndTheApp() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        addOrders();
        OrderListFragment all = app.openOrders();
        // the list is scrolled to its end and an order opened before the next page arrives
        all.onAction();
        row(all, "201605200930001").performClick();
        // Runs the pending replace now, so the detail is showing before the next page's reply is
        // handled.
        app.activity.getSupportFragmentManager().executePendingTransactions();
        final OrderDetailFragment detail = app.await(OrderDetailFragment.class);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return detail.order != null;
            }
        });
        app.activity.getSupportFragmentManager().popBackStack();
        final OrderListFragment back = app.page(0);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // The list shown after back has ten rows; reaching this point without a crash is
                // what the test checks.
                return list(back).getAdapter().getCount() == 10;
            }
        });
    }

    @Test
    public void aRowRecycledFromAFinishedRefundOffersARefund() {
        for (JsonElement order : shop.server.data().getAsJsonArray("orders")) {
            if ("o9006".equals(order.getAsJsonObject().get("orderGuid").getAsString())) {
                // Sets refundType 3 on order o9006 in the server data before the list loads.
                order.getAsJsonObject().addProperty("refundType", 3);
            }
        }
        ListView list = list(new OrderScreens("13800000001", "123456").openOrders());
        OrderListFragment.OrderAdapter orders = (OrderListFragment.OrderAdapter) list.getAdapter();
        View row = null;
        for (String orderNo : new String[]{"201605150900006", "201606010900005"}) {
            for (int i = 0; i < orders.getCount(); i++) {
                if (orderNo.equals(orders.getOrder(i).getOrderNo())) {
                    // The refund order's row is built first and then passed back as convertView
                    // for the paid order, so the adapter must reset the button it set for the
                    // refund.
                    row = orders.getView(i, row, list);
                }
            }
        }
        Button refund = (Button) row.findViewById(R.id.list_item_user_order_draw_back_BN);
        // The reused row offers a new refund, enabled, for the paid order.
        assertEquals("申请退款", refund.getText().toString());
        assertTrue(refund.isEnabled());
    }
}
