/*
 * Drives the order screens of MainActivity for tests. The constructor logs in through ServiceApi,
 * blocks on the login reply and stores the parsed user, and only then builds MainActivity, so the
 * drawer starts for a logged-in user. await polls ShopServerRule.idleUntil until the content slot
 * holds a fragment of the wanted class that has a view. page then switches the view pager to a tab
 * and polls its child fragments for the list page whose orderStatus matches that tab. row, list
 * and text read a page's rows, and awaitStatus combines them to wait for a row's status to change
 * after a reply reloads the list.
 */
package com.cynetix.haigou.fragments;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the order screens: logs in as StartActivity does, opens MyOrders from the drawer, finds rows. */
class OrderScreens {

    /**
     * The activity that every lookup runs against; it is set once, after the login user is stored.
     */
    final MainActivity activity;

    OrderScreens(String mobile, String password) {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // The login reply must arrive before MainActivity is built: replies.await blocks until it
        // does, and the "user" entry of the parsed map becomes the login user.
        ServiceApi.getInstance().login(mobile, password, RuntimeEnvironment.getApplication(), replies, "test", false);
        User.setLoginUser((User) JsonResponseParser.parseUser((JSONObject) replies.await(65793)).get("user"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Fragment current() {
        // Between a click and its committed transaction this can be null or a fragment with no
        // view yet, which is why await checks both.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The drawer's orders entry; waits until the first tab has loaded. */
    OrderListFragment openOrders() {
        activity.findViewById(R.id.sliding_orders_TV).performClick();
        // Waiting for OrderFragment first makes sure the drawer click's transaction has been
        // committed before page reads its view pager.
        await(OrderFragment.class);
        return page(0);
    }

    /** The list page of the given tab, once its reply has arrived. */
    OrderListFragment page(int tab) {
        final OrderFragment orders = await(OrderFragment.class);
        orders.viewPager.setCurrentItem(tab);
        // The tab index maps to an order status through SortOrder.sortOrder, and each list page
        // carries its status in the orderStatus argument, so that argument is how the right child
        // is told apart.
        final int status = com.cynetix.haigou.constants.SortOrder.sortOrder[tab];
        final OrderListFragment[] found = new OrderListFragment[1];
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                for (Fragment f : orders.getChildFragmentManager().getFragments()) {
                    // A page counts as loaded once it has a view and either shows rows or has made
                    // its empty-state layout visible; checking rows alone would never match a tab
                    // whose reply is empty.
                    if (f instanceof OrderListFragment && f.getArguments().getInt("orderStatus") == status && f.getView() != null
                            && (list(f).getAdapter().getCount() > 0 || f.getView().findViewById(R.id.fragment_order_null_LL).getVisibility() == View.VISIBLE)) {
                        // The one-element array lets the anonymous condition hand its match back
                        // to the enclosing method.
                        found[0] = (OrderListFragment) f;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.fragment_order_list_LV);
    }

    /** The row of the order with this order number, as the list shows it. */
    static View row(Fragment page, String orderNo) {
        ListView list = list(page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With no convertView the adapter builds a fresh row view, so the view returned is not
            // one attached to the list.
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by the adapter's order number, not by position; null comes back
            // when no row matches.
            if (orderNo.equals(((OrderListFragment.OrderAdapter) list.getAdapter()).getOrder(i).getOrderNo())) {
                return row;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the order's row on the first tab shows this status (the list reloads by a reply). */
    void awaitStatus(final String orderNo, final String status) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // page(0) is looked up again on every poll, so a reload that replaces the list
                // page or its adapter is still seen.
                return status.equals(text(row(page(0), orderNo), R.id.list_item_user_order_status_TV));
            }
        });
    }

    /** Presses OK on the confirm dialog last shown. */
    static void confirm() {
        // Clicks OK on whatever dialog Robolectric recorded most recently, so the confirm dialog
        // must be the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm_delete_ok_BN).performClick();
    }

    /** Waits until the screen shown is of the given class. */
    <T extends Fragment> T await(final Class<T> type) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // Both checks are needed, because the fragment can already be attached before its
                // view has been created.
                return type.isInstance(current()) && current().getView() != null;
            }
        });
        return type.cast(current());
    }
}
