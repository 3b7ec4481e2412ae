/*
 * Tests the quick-browse product list reached from the drawer's category screen.
 * CatalogTestSupport starts the home screen, logs in, reads cart amounts and tears down after each
 * test. Rows are found by product GUID through the adapter, never by position, and the helpers
 * wait for the add-to-cart success dialog, for the first eight rows and for the taste buttons of
 * FastScanAddCartDialog. The tests cover adding a one-taste product directly, capping the quantity
 * at a taste's stock, choosing a taste missing from the stock reply, opening a product page, and
 * reloading the list after the activity is recreated.
 */
package com.cynetix.haigou.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.dialogs.FastScanAddCartDialog;
import com.cynetix.haigou.dialogs.FastScanAddCartSuccessDialog;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.view.AutoViewGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cynetix.haigou.fragments.CatalogTestSupport.amountInCart;
import static com.cynetix.haigou.fragments.CatalogTestSupport.awaitShown;
import static com.cynetix.haigou.fragments.CatalogTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 快速浏览: the list, adding to the cart from a row and through the taste dialog, opening a product. */
@RunWith(RobolectricTestRunner.class)
public class FastScanFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Teardown after every test is handed to CatalogTestSupport.finish.
     */
    @After
    public void finish() {
        CatalogTestSupport.finish();
    }

    /**
     * Scans the whole adapter for the product with this GUID and builds its row with getView, with
     * no recycled view and no parent. A missing product fails with an AssertionError naming the
     * GUID instead of a null.
     */
    private static View row(ListAdapter adapter, String productGuid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Product) adapter.getItem(i)).getProductGuid().equals(productGuid)) {
                return adapter.getView(i, null, null);
            }
        }
        throw new AssertionError(productGuid + " is not listed");
    }

    private static void awaitSuccessDialog() {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // The condition holds only when the latest dialog is the success dialog and it is
                // still showing.
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof FastScanAddCartSuccessDialog && d.isShowing();
            }
        });
    }

    /** Waits for the first page of 快速浏览: 8 products. */
    private static ListView awaitRows(FastScanFragment fastScan) {
        final ListView list = (ListView) fastScan.getView().findViewById(R.id.fragment_fast_scan_list_LV);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // The condition waits for exactly 8 rows, the size of the first page, so a partly
                // filled adapter is not accepted.
                return list.getAdapter().getCount() == 8;
            }
        });
        return list;
    }

    /** Opens 快速浏览 through the drawer's 分类 and its 全部 entry. */
    private static FastScanFragment openFastScan() {
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        activity.findViewById(R.id.sliding_category_TV).performClick();
        awaitShown(activity, CategoryFragment.class).getView().findViewById(R.id.fragment_category_all_TI).performClick();
        return awaitShown(activity, FastScanFragment.class);
    }

    /** Waits until the dialog shows the product's tastes. */
    private static AutoViewGroup awaitTastes(Dialog dialog, final int count) {
        // Taste buttons are children of the AutoViewGroup and arrive after a server reply, so the
        // test waits for the exact count before clicking any of them.
        final AutoViewGroup tastes = (AutoViewGroup) dialog.findViewById(R.id.dialog_fast_add_cart_product_taste_VG);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return tastes.getChildCount() == count;
            }
        });
        return tastes;
    }

    @Test
    public void fastScanAddsToCartAndOpensAProduct() {
        CatalogTestSupport.login("13800000001", "123456");
        FastScanFragment fastScan = openFastScan();
        MainActivity activity = (MainActivity) fastScan.getActivity();
        ListView list = awaitRows(fastScan);
        // The list's channels load alongside the rows, and five are expected.
        assertEquals(5, fastScan.channels.size());

        // One taste: straight into the cart.
        row(list.getAdapter(), "p1004").findViewById(R.id.list_item_fast_scan_add_cart_IB).performClick();
        awaitSuccessDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fast_scan_cancel_BN).performClick();
        assertEquals(1, amountInCart("p1004", "a4001"));

        // Two tastes: the dialog asks, the quantity is kept within the stock of 芥末味 (3).
        row(list.getAdapter(), "p1001").findViewById(R.id.list_item_fast_scan_add_cart_IB).performClick();
        FastScanAddCartDialog dialog = (FastScanAddCartDialog) ShadowDialog.getLatestDialog();
        awaitTastes(dialog, 2).getChildAt(1).performClick();
        EditText num = (EditText) dialog.findViewById(R.id.dialog_fast_add_cart_product_num_ET);
        num.setText("5");
        assertEquals("3", num.getText().toString());
        dialog.findViewById(R.id.dialog_fast_add_cart_product_commit_BN).performClick();
        awaitSuccessDialog();
        assertEquals(3, amountInCart("p1001", "a1002"));

        // Tapping a row opens the product page on that product.
        ShadowDialog.getLatestDialog().dismiss();
        row(list.getAdapter(), "p1003").performClick();
        ProductFragment page = awaitShown(activity, ProductFragment.class);
        // A product opened from this list has showType 3.
        assertEquals(3, page.showType);
        assertTrue(text(page.getView(), R.id.fragment_product_name_TV).contains("黑巧克力"));
    }

    @Test
    public void aTasteLeftOutOfTheStockReplyCanBeChosen() {
        CatalogTestSupport.login("13800000001", "123456");
        ListView list = awaitRows(openFastScan());
        // 芥末味 leaves the shop after the list was loaded: the stock reply holds one entry for the two tastes.
        shop.server.data().getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonArray("attributes").remove(1);
        row(list.getAdapter(), "p1001").findViewById(R.id.list_item_fast_scan_add_cart_IB).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoViewGroup tastes = awaitTastes(dialog, 2);
        // Picking the taste that the stock reply lacks must keep the selection at 1 and leave the
        // typed quantity 2 unchanged.
        tastes.getChildAt(1).performClick();
        EditText num = (EditText) dialog.findViewById(R.id.dialog_fast_add_cart_product_num_ET);
        num.setText("2");
        assertEquals(1, tastes.getSelectedPos());
        assertEquals("2", num.getText().toString());
    }

    @Test
    public void fastScanRebuiltFromSavedStateLoadsItsList() {
        FastScanFragment fastScan = openFastScan();
        row(awaitRows(fastScan).getAdapter(), "p1003").performClick();
        awaitShown((MainActivity) fastScan.getActivity(), ProductFragment.class);
        // The activity is rebuilt (e.g. rotated) on the product page; back brings a new 快速浏览 from its saved state.
        CatalogTestSupport.main.recreate();
        MainActivity activity = CatalogTestSupport.main.get();
        activity.onBackPressed();
        awaitRows(awaitShown(activity, FastScanFragment.class));
    }
}
