/*
 * Opens the logistics screen of one shipped order from the order list and checks that a single
 * list holds the carrier's tracking steps followed by the shop's own order messages. The test
 * waits for the adapter to fill, then checks the total row count, the carrier name, the tracking
 * number, and the first and last rows.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cynetix.haigou.fragments.OrderScreens.row;
import static com.cynetix.haigou.fragments.OrderScreens.text;
import static org.junit.Assert.assertEquals;

/** 物流详情: the carrier's steps, then the shop's own messages for the order. */
@RunWith(RobolectricTestRunner.class)
public class ExpressListFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void showsExpressStepsAndServiceMessages() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        row(app.openOrders(), "201605200930001").findViewById(R.id.list_item_user_order_express_BN).performClick();
        ExpressListFragment express = app.await(ExpressListFragment.class);
        final ListView list = (ListView) express.getView().findViewById(R.id.fragment_express_list_LV);
        // Waits for the reply to fill the adapter; the exact total of 7 is asserted afterwards.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // 4 carrier steps + submitted, paid, shipped
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("顺丰速运", text(express.getView(), R.id.fragment_express_company_TV));
        assertEquals("物流单号：SF1000200030", text(express.getView(), R.id.fragment_express_num_TV));
        // Rows are built through the adapter. Row 0 is a carrier step, and row 6, the last, is a
        // shop message with its own date and time.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("[深圳市] 派件中，快递员正在派送", text(first, R.id.list_item_express_content_TV));
        View last = list.getAdapter().getView(6, null, list);
        assertEquals("商品已出库", text(last, R.id.list_item_express_content_TV));
        assertEquals("2016-05-21 14:00:00", text(last, R.id.list_item_express_send_date_time_TV));
    }
}
