/*
 * Checks the favourites grid against the local favourites table. After a login and a sync run as
 * the start activity runs it, the DAO must already hold p1002 and the grid shows two items. One
 * item opens the product page, and edit mode deletes a checked item from both the grid and the
 * database. awaitGrid waits for an exact count, which also proves the delete has finished.
 */
package com.cynetix.haigou.fragments;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cynetix.haigou.fragments.CatalogTestSupport.awaitShown;
import static com.cynetix.haigou.fragments.CatalogTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 收藏夹: the stored favourites, opening one, deleting the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @After
    public void finish() {
        CatalogTestSupport.finish();
    }

    /**
     * Idles until the grid holds exactly count items, then returns its adapter for building item
     * views.
     */
    private static ListAdapter awaitGrid(FavoriteFragment favorites, final int count) {
        final GridView grid = (GridView) favorites.getView().findViewById(R.id.fragment_favorite_GV);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == count;
            }
        });
        return grid.getAdapter();
    }

    @Test
    public void favouritesOpenAProductAndDeleteTheCheckedOnes() {
        CatalogTestSupport.login("13800000001", "123456");
        CatalogTestSupport.syncAsStartActivity();
        FavoriteDao dao = new FavoriteDao(new DatabaseHelper(RuntimeEnvironment.getApplication(), 6));
        // The DAO reads the database directly, so the checks at the end test storage and not only
        // what the grid shows.
        assertTrue(dao.isFavorite("p1002"));
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        activity.findViewById(R.id.sliding_favorite_TV).performClick();
        FavoriteFragment favorites = awaitShown(activity, FavoriteFragment.class);
        ListAdapter grid = awaitGrid(favorites, 2);

        // The newest favourite, 白色恋人, opens on the product page.
        grid.getView(0, null, null).findViewById(R.id.grid_item_favorite_product_IV).performClick();
        ProductFragment page = awaitShown(activity, ProductFragment.class);
        assertEquals(2, page.showType);
        assertTrue(text(page.getView(), R.id.fragment_product_name_TV).contains("白色恋人"));
        // Going back rebuilds the favourites screen, so both the fragment and its grid are fetched
        // and awaited again.
        activity.onBackPressed();
        favorites = awaitShown(activity, FavoriteFragment.class);
        grid = awaitGrid(favorites, 2);

        // 编辑, check 夏威夷果, delete it.
        activity.findViewById(R.id.toolbar_right_FL).performClick();
        grid.getView(1, null, null).findViewById(R.id.grid_item_favorite_product_IV).performClick();
        favorites.getView().findViewById(R.id.fragment_favorite_delete_BT).performClick();
        // The grid dropping to 1 item shows the delete is done before the database is checked.
        awaitGrid(favorites, 1);
        assertFalse(dao.isFavorite("p1002"));
        assertTrue(dao.isFavorite("p1005"));
    }
}
