/*
 * Walks the category screens reached from the drawer in a Robolectric MainActivity: the offers
 * banner, a tab's paged product grid, a country's grid and the product page a grid item opens. It
 * also checks the offline state of a product list and its reconnect. Each test starts from the
 * home feed through CatalogTestSupport.startHome, and the @After method ends that activity and
 * logs out so that the static state does not carry over. Because the loads run asynchronously, the
 * tests idle until adapter counts or view states reach the values they expect.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.Product;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static com.cynetix.haigou.fragments.CatalogTestSupport.awaitShown;
import static com.cynetix.haigou.fragments.CatalogTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Categories from the drawer: offers, a tab's product list, a country's list, a product from a list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @After
    public void finish() {
        CatalogTestSupport.finish();
    }

    /**
     * Waits until the grid's adapter holds exactly count products and returns that adapter.
     * Because the match is exact, it can also wait for a later page, such as a count of 10 growing
     * to 11.
     */
    private static ListAdapter awaitGrid(final CategoryProductListFragment list, final int count) {
        final GridView grid = (GridView) list.getView().findViewById(R.id.fragment_category_product_list_GV);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == count;
            }
        });
        return grid.getAdapter();
    }

    @Test
    public void categoryTabsListProductsThatOpenTheProductPage() {
        ProductFragment home = CatalogTestSupport.startHome();
        final MainActivity activity = (MainActivity) home.getActivity();
        activity.findViewById(R.id.sliding_category_TV).performClick();
        CategoryFragment category = awaitShown(activity, CategoryFragment.class);
        final ViewPager offers = (ViewPager) category.getView().findViewById(R.id.fragment_category_show_VP);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // The banner waits for two offer pages.
                return offers.getAdapter().getCount() == 2;
            }
        });
        // The banner loads the offer's picture (64 px wide) over the placeholder.
        ShopServerRule.idleUntil(() -> ((BitmapDrawable) ((ImageView) offers.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 64);

        // 推荐: the four recommended products and 7 copies of 海苔; 10 a page, the end of the grid asks
        // for the 11th. The second opens on the product page.
        JsonArray products = shop.server.data().getAsJsonArray("products");
        // The seven copies, p1900 to p1906, share the first product's data but get their own
        // GUIDs, which makes 11 recommended products.
        for (int i = 0; i < 7; i++) {
            JsonObject copy = products.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("productGuid", "p190" + i);
            products.add(copy);
        }
        category.getView().findViewById(R.id.fragment_category_recommend_TI).performClick();
        CategoryProductListFragment list = awaitShown(activity, CategoryProductListFragment.class);
        ListAdapter grid = awaitGrid(list, 10);
        ((GridView) list.getView().findViewById(R.id.fragment_category_product_list_GV)).setSelection(9);
        // Selecting position 9, the last item of the first page, reaches the grid's end and loads
        // the next page. That page's one product is p1906, at index 10.
        grid = awaitGrid(list, 11);
        assertEquals("p1906", ((Product) grid.getItem(10)).getProductGuid());
        // Builds item 1's view from the adapter and taps its image.
        grid.getView(1, null, null).findViewById(R.id.grid_item_product_list_IV).performClick();
        ProductFragment page = awaitShown(activity, ProductFragment.class);
        // A product opened from a list is shown with showType 4.
        assertEquals(4, page.showType);
        assertTrue(text(page.getView(), R.id.fragment_product_name_TV).contains("夏威夷果"));

        // 国家 -> 日本: one product.
        activity.onBackPressed();
        activity.onBackPressed();
        category = awaitShown(activity, CategoryFragment.class);
        category.getView().findViewById(R.id.fragment_category_countries_TI).performClick();
        CategoryDetailFragment countries = awaitShown(activity, CategoryDetailFragment.class);
        GridView countryGrid = (GridView) countries.getView().findViewById(R.id.fragment_category_detail_type_GV);
        // Clicks grid position 1 with id 1; no item view is passed, only the position and the id.
        countryGrid.performItemClick(null, 1, 1);
        list = awaitShown(activity, CategoryProductListFragment.class);
        assertTrue(((Product) awaitGrid(list, 1).getItem(0)).getFullName().contains("白色恋人"));
    }

    @Test
    public void offlineListOffersReconnectWhichLoadsItAgain() {
        ProductFragment home = CatalogTestSupport.startHome();
        MainActivity activity = (MainActivity) home.getActivity();
        // Saves the active network info and then clears it, so the app sees no connection.
        ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        Shadows.shadowOf(net).setActiveNetworkInfo(null);
        // Saves the server property and points it at port 1 on the loopback address, so that
        // requests fail. Both values are put back below before the reconnect.
        String server = System.getProperty("haigou.server");
        System.setProperty("haigou.server", "http://127.0.0.1:1");
        activity.findViewById(R.id.sliding_category_TV).performClick();
        awaitShown(activity, CategoryFragment.class).getView().findViewById(R.id.fragment_category_recommend_TI).performClick();
        final CategoryProductListFragment list = awaitShown(activity, CategoryProductListFragment.class);
        final View offline = list.getView().findViewById(R.id.fragment_category_product_list_internet_disconnected_LL);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return offline.getVisibility() == View.VISIBLE;
            }
        });
        // A failed load shows the disconnected panel together with an error toast.
        assertEquals("访问出错，请重试~", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(net).setActiveNetworkInfo(online);
        System.setProperty("haigou.server", server);
        // Reconnect loads the list again. It now holds just the four recommended products, since
        // this test added no copies.
        list.getView().findViewById(R.id.fragment_category_product_list_reconnect_BN).performClick();
        awaitGrid(list, 4);
        assertEquals(View.GONE, offline.getVisibility());
    }
}
