/*
 * Exercises the offers list, the offer web pages, the welfare tab and the offer pop-up, all inside
 * the MainActivity that CatalogTestSupport starts. Links inside a page are tested by calling the
 * WebView client's shouldOverrideUrlLoading directly, which is how a tapped link reaches the app.
 * awaitOffers() waits for the server's three offers; openPage() shows a detail page without going
 * through the list. Each test ends by finishing the shared activity.
 */
package com.cynetix.haigou.fragments;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.dialogs.ShareProductDialog;
import com.cynetix.haigou.dialogs.SpecialOfferDialog;
import com.cynetix.haigou.util.Prefs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.cynetix.haigou.fragments.CatalogTestSupport.awaitShown;
import static com.cynetix.haigou.fragments.CatalogTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 限时特惠 and its web pages, 福利, and the offer pop-up of the home page. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesListFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @After
    public void finish() {
        CatalogTestSupport.finish();
    }

    @Test
    public void offersOpenTheirPageWhoseGoodsLinkOpensTheProductAndWhichShares() {
        // startHome returns the home ProductFragment; its activity is the MainActivity that the
        // menu clicks act on.
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        activity.findViewById(R.id.sliding_activities_TV).performClick();
        ListView list = awaitOffers(activity);
        ListAdapter adapter = list.getAdapter();
        // A fresh row for the first offer must have a days-left label starting with 仅剩.
        assertTrue(text(adapter.getView(0, null, list), R.id.activities_list_item_left_days_TV).startsWith("仅剩"));
        // The row is built anew with no convertView, so the click that opens the page must be
        // wired inside the adapter's getView.
        adapter.getView(0, null, list).performClick();
        ActivityDetailFragment page = awaitShown(activity, ActivityDetailFragment.class);
        WebView web = (WebView) page.getView().findViewById(R.id.fragment_activity_detail_WV);
        // Only the path's end is compared, so the check does not depend on the server's host.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5/offer/cut.html"));

        // 分享: every target takes the page without failing.
        for (int target : new int[]{R.id.dialog_share_product_weixin_BN, R.id.dialog_share_product_weixin_timeline_BN,
                R.id.dialog_share_product_QQ_BN, R.id.dialog_share_product_micro_blog_BN}) {
            // The share dialog is opened again for each target, since tapping a target uses up the
            // dialog shown before.
            activity.findViewById(R.id.toolbar_right_FL).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            // The assertion only checks the dialog type and that no tap throws; nothing checks
            // what reached each platform.
            assertTrue(share instanceof ShareProductDialog);
            share.findViewById(target).performClick();
        }

        // A goods link in the page opens that product.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/goods/p1003.html");
        final ProductFragment product = awaitShown(activity, ProductFragment.class);
        // The product fragment loads its items after it is shown, so the test waits for exactly
        // one item before reading it.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return product.displayItems.size() == 1;
            }
        });
        assertEquals(5, product.showType);
        // The name field shows the linked product, so the guid was taken from the link.
        assertTrue(text(product.getView(), R.id.fragment_product_name_TV).contains("黑巧克力"));
    }

    private static ListView awaitOffers(MainActivity activity) {
        ActivitiesListFragment offers = awaitShown(activity, ActivitiesListFragment.class);
        final ListView list = (ListView) offers.getView().findViewById(R.id.activities_list_LV);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // The list counts as loaded once it has exactly three rows; any other number keeps
                // the poll running.
                return list.getAdapter().getCount() == 3;
            }
        });
        return list;
    }

    /** Shows an offer page as MasterIntroClickListener does and returns its WebView. */
    private static WebView openPage(MainActivity activity, String url) {
        // The fragment goes on the back stack under MainActivity's current tag, so back returns to
        // the previous screen.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                ActivityDetailFragment.newInstance(url, "主人特权", "", 1)).addToBackStack(MainActivity.currentFragmentTag).commit();
        return (WebView) awaitShown(activity, ActivityDetailFragment.class).getView().findViewById(R.id.fragment_activity_detail_WV);
    }

    @Test
    public void offersLoadAgainWhenTheActivityWasRecreatedUnderAnOffer() {
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        activity.findViewById(R.id.sliding_activities_TV).performClick();
        ListView list = awaitOffers(activity);
        list.getAdapter().getView(0, null, list).performClick();
        awaitShown(activity, ActivityDetailFragment.class);
        // Recreating the activity while an offer page is on top rebuilds the fragments, and back
        // must then load the list again rather than show it empty.
        activity = CatalogTestSupport.main.recreate().get();
        activity.onBackPressed();
        awaitOffers(activity);
    }

    @Test
    public void goodsLinkWithoutExtensionOpensTheProduct() {
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        WebView web = openPage(activity, "http://m.shop.example/info/master_introduce.html");
        // The link has no .html suffix, yet the product guid must still be taken from its last
        // path segment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/goods/p1003");
        assertEquals("p1003", awaitShown(activity, ProductFragment.class).getArguments().getString("productGuid"));
    }

    @Test
    public void masterBuyLinkLoadsThePurchasePageForAnOrdinaryMember() {
        CatalogTestSupport.login("13800000001", "123456");
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        WebView web = openPage(activity, "http://m.shop.example/info/master_introduce.html");
        // false means the WebView loads the purchase page itself instead of the app taking over
        // the link for an ordinary member.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/info/master_buy.html"));
    }

    @Test
    public void welfareShowsCouponsAndInvitation() {
        CatalogTestSupport.login("13800000001", "123456");
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        activity.findViewById(R.id.sliding_welfare_TV).performClick();
        WelfareFragment welfare = awaitShown(activity, WelfareFragment.class);
        // Child fragment commits run later, so pending transactions are run before the content
        // fragment is looked up.
        welfare.getChildFragmentManager().executePendingTransactions();
        assertTrue(welfare.getChildFragmentManager().findFragmentById(R.id.fragment_welfare_content) instanceof CouponFragment);
        welfare.getView().findViewById(R.id.fragment_welfare_invite_TV).performClick();
        // The invite tap commits a new child fragment, so it too is run before the lookup.
        welfare.getChildFragmentManager().executePendingTransactions();
        Fragment invite = welfare.getChildFragmentManager().findFragmentById(R.id.fragment_welfare_content);
        assertTrue(invite instanceof InviteFragment);
    }

    @Test
    public void specialOfferPopUpOpensTheOffer() {
        // Once the guide has been seen, the version check is followed by the home pop-up offer.
        Prefs.setGuideImageShowed(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = (MainActivity) CatalogTestSupport.startHome().getActivity();
        // The pop-up only comes after the version check reply, so the test polls for it instead of
        // looking once.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof SpecialOfferDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_specialoffer_IV).performClick();
        ActivityDetailFragment page = awaitShown(activity, ActivityDetailFragment.class);
        WebView web = (WebView) page.getView().findViewById(R.id.fragment_activity_detail_WV);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5/offer/cut.html"));
        // The toolbar title comes from the offer the pop-up opened, not from the list screen.
        assertEquals("满99减10", text(activity.findViewById(R.id.toolbar), R.id.toolbar_title_TV));
    }
}
