package com.cynetix.haigou.fragments;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
                return offers.getAdapter().getCount() == 2;
            }
        });

        // 推荐: the four recommended products; the second opens on the product page.
        category.getView().findViewById(R.id.fragment_category_recommend_TI).performClick();
        CategoryProductListFragment list = awaitShown(activity, CategoryProductListFragment.class);
        ListAdapter grid = awaitGrid(list, 4);
        grid.getView(1, null, null).findViewById(R.id.grid_item_product_list_IV).performClick();
        ProductFragment page = awaitShown(activity, ProductFragment.class);
        assertEquals(4, page.showType);
        assertTrue(text(page.getView(), R.id.fragment_product_name_TV).contains("夏威夷果"));

        // 国家 -> 日本: one product.
        activity.onBackPressed();
        activity.onBackPressed();
        category = awaitShown(activity, CategoryFragment.class);
        category.getView().findViewById(R.id.fragment_category_countries_TI).performClick();
        CategoryDetailFragment countries = awaitShown(activity, CategoryDetailFragment.class);
        GridView countryGrid = (GridView) countries.getView().findViewById(R.id.fragment_category_detail_type_GV);
        countryGrid.performItemClick(null, 1, 1);
        list = awaitShown(activity, CategoryProductListFragment.class);
        assertTrue(((com.cynetix.haigou.entity.Product) awaitGrid(list, 1).getItem(0)).getFullName().contains("白色恋人"));
    }
}
