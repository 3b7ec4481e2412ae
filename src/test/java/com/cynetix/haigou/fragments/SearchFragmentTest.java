/*
 * Exercises the search page of MainActivity against the shop server: hot words, keyword search
 * with paging, opening a result and going back, and the empty-keyword case. Before each test
 * preferences are wiped and the page is opened from the toolbar. The hot-word group and results
 * grid are then kept in fields for the tests and their wait conditions. Steps that need a server
 * answer are awaited with ShopServerRule.idleUntil rather than a single idle.
 */
package com.cynetix.haigou.fragments;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.view.AutoViewGroup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.cynetix.haigou.activitis.MainActivityTest.settle;
import static com.cynetix.haigou.activitis.MainActivityTest.startMain;
import static com.cynetix.haigou.activitis.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private MainActivity activity;
    private ViewGroup hotWords;
    private GridView results;

    @Before
    public void openSearch() {
        Prefs.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
        activity = startMain();
        activity.findViewById(R.id.toolbar_search_RL).performClick();
        settle(activity);
        hotWords = (ViewGroup) activity.findViewById(R.id.fragment_search_hot_VG);
        results = (GridView) activity.findViewById(R.id.fragment_search_list_GV);
        // Hot words come from the server, so setup waits until at least one is laid out; every
        // test can then rely on a filled group.
        ShopServerRule.idleUntil(() -> hotWords.getChildCount() > 0);
    }

    /**
     * Puts the keyword in the toolbar box and fires the IME search action, the path the keyboard's
     * search key takes.
     */
    private void search(String keyword) {
        EditText box = (EditText) activity.findViewById(R.id.toolbar_search_black_ET);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hotWordsThenAPagedSearchOpensAResult() {
        assertEquals(5, hotWords.getChildCount());
        // 12 products named 进口: the first page holds 10, the end of the grid asks for the other 2
        JsonArray products = shop.server.data().getAsJsonArray("products");
        // Each copy is a deep copy, so setting its productGuid leaves the original product in the
        // server data untouched.
        for (int i = 0; i < 7; i++) {
            JsonObject copy = products.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("productGuid", "p190" + i);
            products.add(copy);
        }

        search("进口");
        ShopServerRule.idleUntil(() -> results.getAdapter().getCount() == 10);
        // Selecting row 9, the last of the first page, reaches the grid's end and triggers the
        // next page; the count rising from 10 to 12 shows the second page was appended.
        results.setSelection(9);
        ShopServerRule.idleUntil(() -> results.getAdapter().getCount() == 12);
        results.setSelection(0);
        settle(activity);

        // Back at the top, child 1 is the second result; it opens ProductFragment, and back must
        // restore SearchFragment in the content container.
        results.getChildAt(1).performClick();
        settle(activity);
        ProductFragment product = (ProductFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.fragment_product_name_TV).contains("夏威夷果"));
        activity.onBackPressed();
        settle(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof SearchFragment);
    }

    @Test
    public void aWordGroupGivenNoTextColourTakesWords() {
        // Builds a group outside any layout, with no text colour set, to check that addTextItem
        // still adds the word as a child.
        AutoViewGroup words = new AutoViewGroup(activity);
        words.addTextItem(0, "芒果干");
        assertEquals(1, words.getChildCount());
    }

    @Test
    public void tappingAHotWordSearchesItAndAnEmptyKeywordSendsNothing() {
        // An empty keyword must send no query, so the grid stays empty; tapping hot word index 2
        // then fills the box with that word and yields one match.
        search("");
        settle(activity);
        assertEquals(0, results.getAdapter().getCount());

        hotWords.getChildAt(2).performClick();
        ShopServerRule.idleUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals("芒果干", ((EditText) activity.findViewById(R.id.toolbar_search_black_ET)).getText().toString());
    }
}
