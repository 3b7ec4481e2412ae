/*
 * Drives the coupon pages of the welfare section under Robolectric against the shop server that
 * ShopServerRule provides. openCoupons reaches the CouponFragment nested inside WelfareFragment,
 * and page takes one tab's list fragment from the pager adapter and waits until its ListView holds
 * exactly the expected number of rows. Both tests log in before starting the main activity,
 * because the coupon lists and the point balance belong to the logged-in user. The counts passed
 * to page also prove that an exchange moved a coupon from the unowned tab (index 1) to the owned
 * tab (index 0).
 */
package com.cynetix.haigou.fragments;

import android.view.ViewGroup;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cynetix.haigou.fragments.CheckoutTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own
     * ShopServerRule.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** Opens 福利 from the drawer; its first tab is the coupon pages. */
    private static CouponFragment openCoupons(MainActivity activity) {
        // The child fragment of WelfareFragment appears only after the drawer click is processed,
        // so the lookup is retried until it is non-null; without the wait the cast below would
        // return null.
        activity.findViewById(R.id.sliding_welfare_TV).performClick();
        WelfareFragment welfare = awaitShown(activity, WelfareFragment.class);
        ShopServerRule.idleUntil(() -> welfare.getChildFragmentManager().findFragmentById(R.id.fragment_welfare_content) != null);
        return (CouponFragment) welfare.getChildFragmentManager().findFragmentById(R.id.fragment_welfare_content);
    }

    /** The list of page i, once it holds n coupons. */
    private static ListView page(CouponFragment coupons, int i, int n) {
        // Takes page i's fragment straight from the pager's adapter instead of searching the
        // screen for it.
        CouponListFragment list = (CouponListFragment) coupons.viewPager.getAdapter().instantiateItem(coupons.viewPager, i);
        // The view may not exist yet and the list fills only after the server replies, so this
        // idles until both are true; waiting on an exact n also keeps a count from before an
        // exchange from being accepted.
        ShopServerRule.idleUntil(() -> list.getView() != null
                && ((ListView) list.getView().findViewById(R.id.fragment_coupon_list_LV)).getCount() == n);
        return (ListView) list.getView().findViewById(R.id.fragment_coupon_list_LV);
    }

    @Test
    public void couponPagesListOwnedAndUnownedCouponsAndExchangeOne() {
        // The balance from before the exchange is kept, so the 50-point deduction can be checked
        // after the exchange.
        int points = login("13800000002", "abc888").getPoint(); // a master
        MainActivity activity = startMain();
        CouponFragment coupons = openCoupons(activity);
        ListView owned = page(coupons, 0, 1);
        assertEquals("20.00", text(row(owned, 0), R.id.list_item_coupon_value_TV));
        assertEquals("满150使用", text(row(owned, 0), R.id.list_item_coupon_limit_TV));

        ((ViewGroup) coupons.getView().findViewById(R.id.fragment_coupon_tab)).getChildAt(1).performClick();
        ListView unowned = page(coupons, 1, 2);
        assertEquals("消耗50松鼠币", text(row(unowned, 0), R.id.list_item_coupon_cost_point_TV));
        // Tapping the state label of the first unowned coupon exchanges it; the unowned list
        // dropping from 2 to 1 shows the reply has arrived before the balance is read.
        row(unowned, 0).findViewById(R.id.list_item_coupon_state_TV).performClick();
        page(coupons, 1, 1);
        assertEquals(points - 50, User.getLoginUser().getPoint());

        ((ViewGroup) coupons.getView().findViewById(R.id.fragment_coupon_tab)).getChildAt(0).performClick();
        page(coupons, 0, 2); // the exchanged one is owned now
    }

    @Test
    public void onlyAMasterSpendsPointsOnACouponAndAnOwnedOneGoesShopping() {
        // The same flow as a level-0 user, which must be refused without losing any points.
        int points = login("13800000001", "123456").getPoint(); // level 0
        MainActivity activity = startMain();
        CouponFragment coupons = openCoupons(activity);
        ListView owned = page(coupons, 0, 1);
        ((ViewGroup) coupons.getView().findViewById(R.id.fragment_coupon_tab)).getChildAt(1).performClick();
        ListView unowned = page(coupons, 1, 1);
        row(unowned, 0).findViewById(R.id.list_item_coupon_state_TV).performClick();
        assertEquals("对不起，只有变身主人才能使用松鼠币领取优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals(points, User.getLoginUser().getPoint());

        ((ViewGroup) coupons.getView().findViewById(R.id.fragment_coupon_tab)).getChildAt(0).performClick();
        // Reuses the owned list found before switching tabs; tapping an owned coupon's state label
        // goes shopping.
        row(owned, 0).findViewById(R.id.list_item_coupon_state_TV).performClick();
        // Waits for the back stack to empty, and only then checks that the shown fragment is the
        // product page.
        ShopServerRule.idleUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(shown(activity) instanceof ProductFragment);
    }
}
