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

    @After
    public void finish() {
        CatalogTestSupport.finish();
    }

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
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof FastScanAddCartSuccessDialog && d.isShowing();
            }
        });
    }

    @Test
    public void fastScanAddsToCartAndOpensAProduct() {
        CatalogTestSupport.login("13800000001", "123456");
        ProductFragment home = CatalogTestSupport.startHome();
        MainActivity activity = (MainActivity) home.getActivity();
        activity.findViewById(R.id.sliding_category_TV).performClick();
        awaitShown(activity, CategoryFragment.class).getView().findViewById(R.id.fragment_category_all_TI).performClick();
        FastScanFragment fastScan = awaitShown(activity, FastScanFragment.class);
        final ListView list = (ListView) fastScan.getView().findViewById(R.id.fragment_fast_scan_list_LV);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == 8;
            }
        });
        assertEquals(5, fastScan.channels.size());

        // One taste: straight into the cart.
        row(list.getAdapter(), "p1004").findViewById(R.id.list_item_fast_scan_add_cart_IB).performClick();
        awaitSuccessDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fast_scan_cancel_BN).performClick();
        assertEquals(1, amountInCart("p1004", "a4001"));

        // Two tastes: the dialog asks, the quantity is kept within the stock of 芥末味 (3).
        row(list.getAdapter(), "p1001").findViewById(R.id.list_item_fast_scan_add_cart_IB).performClick();
        final FastScanAddCartDialog dialog = (FastScanAddCartDialog) ShadowDialog.getLatestDialog();
        final AutoViewGroup tastes = (AutoViewGroup) dialog.findViewById(R.id.dialog_fast_add_cart_product_taste_VG);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return tastes.getChildCount() == 2;
            }
        });
        tastes.getChildAt(1).performClick();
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
        assertEquals(3, page.showType);
        assertTrue(text(page.getView(), R.id.fragment_product_name_TV).contains("黑巧克力"));
    }
}
