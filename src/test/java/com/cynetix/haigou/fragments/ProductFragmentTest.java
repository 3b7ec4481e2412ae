/*
 * Tests the product page that MainActivity shows as its home screen, using the data ShopServerRule
 * serves. Each test starts the home page through CatalogTestSupport, after logging in where
 * needed, and drives it through the fragment's own fields: the product pager, the spec popup with
 * its taste group and quantity box, the like icon and the detail sheet. Replies arrive
 * asynchronously, so waits go through ShopServerRule.idleUntil. awaitStock holds until the stock
 * reply has filled stockMsgs, and awaitCount holds until a list reaches an exact size.
 * CatalogTestSupport.finish runs after every test.
 */
package com.cynetix.haigou.fragments;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.dialogs.OrderCommentPopupWindow;
import com.cynetix.haigou.entity.Comment;
import com.cynetix.haigou.entity.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.cynetix.haigou.fragments.CatalogTestSupport.amountInCart;
import static com.cynetix.haigou.fragments.CatalogTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The product page: home feed, prices, the spec popup, add to cart, buy now, like, back to top, the detail sheet. */
@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @After
    public void finish() {
        // Runs after each test, whether it passed or failed.
        CatalogTestSupport.finish();
    }

    private static void awaitStock(final ProductFragment page) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // stockMsgs stays null until the stock reply has arrived, so taste choices and
                // quantity limits in the popup are checked only after this.
                return page.stockMsgs != null;
            }
        });
    }

    private static void awaitCount(final ListView list, final int count) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // Waits for an exact count, so it also catches a list shrinking back, as when the
                // comment tab reloads its first page.
                return list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void homePageAddsToCartBuysNowLikesAndGoesBackToTop() {
        CatalogTestSupport.login("13800000001", "123456");
        final ProductFragment home = CatalogTestSupport.startHome();
        View view = home.getView();
        // The first page, 海苔, has two tastes: the popup asks which and how many, capped by the stock (3).
        assertTrue(text(view, R.id.fragment_product_name_TV).contains("海牌海苔"));
        // This user gets only the retail price, and the master price row stays gone.
        assertEquals("¥12.50", text(view, R.id.fragment_product_stranger_price_TV));
        assertEquals(View.GONE, view.findViewById(R.id.fragment_product_master_LL).getVisibility());
        view.findViewById(R.id.fragment_product_add_cart_BN).performClick();
        assertTrue(home.popupWindow.isShowing());
        awaitStock(home);
        // Choosing the second child of the taste group makes the popup report short stock for that
        // taste.
        home.popupTasteGroup.getChildAt(1).performClick();
        assertEquals("库存紧缺", text(home.popupWindow.getContentView(), R.id.popup_window_product_select_stock_TV));
        home.popupNumEdit.setText("9");
        assertEquals("3", home.popupNumEdit.getText().toString());
        // Committing closes the popup and adds to the cart; the cart amount is read from the
        // server, so it is polled.
        home.popupWindow.getContentView().findViewById(R.id.popup_window_product_select_commit_BN).performClick();
        assertFalse(home.popupWindow.isShowing());
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return amountInCart("p1001", "a1002") == 3;
            }
        });

        // The second page is 芒果干 with one taste: it goes to the cart at once, quantity 1.
        home.productPager.setCurrentItem(1, false);
        assertTrue(text(view, R.id.fragment_product_name_TV).contains("芒果干"));
        // With a single taste there is no popup to fill, and the click goes straight to the cart.
        view.findViewById(R.id.fragment_product_add_cart_BN).performClick();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return amountInCart("p1004", "a4001") == 1;
            }
        });
        // The toolbar counts the cart's two lines.
        ShopServerRule.idleUntil(() -> text(home.getActivity().findViewById(R.id.toolbar), R.id.toolbar_right_num_TV).equals("2"));

        // Back to top, then like the first page.
        view.findViewById(R.id.fragment_product_back_top_IV).performClick();
        // The jump back to the top is immediate, so the pager is checked without waiting.
        assertEquals(0, home.productPager.getCurrentItem());
        // Frames are held, so the like animation stays at its start: the icon is off while it plays.
        ShadowChoreographer.setPaused(true);
        view.findViewById(R.id.fragment_product_like_IV).performClick();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return !home.favoriteIcon.isEnabled();
            }
        });
        // Frames are released again before the next steps.
        ShadowChoreographer.setPaused(false);

        // Buy now: with no saved address the order starts with entering one.
        view.findViewById(R.id.fragment_product_buy_now_BN).performClick();
        awaitStock(home);
        // The commit uses the default taste and quantity.
        home.popupWindow.getContentView().findViewById(R.id.popup_window_product_select_commit_BN).performClick();
        EditAddressFragment edit = CatalogTestSupport.awaitShown((MainActivity) home.getActivity(), EditAddressFragment.class);
        // The address screen is opened on this path with an addressState of 2.
        assertEquals(2, edit.getArguments().getInt("addressState"));
    }

    @Test
    public void pricesFollowTheUserLevelAndQuantityStaysInItsLimits() {
        // No one is logged in here.
        ProductFragment home = CatalogTestSupport.startHome();
        // Logged out: the retail price, and no cart.
        home.getView().findViewById(R.id.fragment_product_add_cart_BN).performClick();
        assertEquals("您还没有登录，无法使用该功能", ShadowToast.getTextOfLatestToast());

        // 夏威夷果 (page 3, after the offer page) may be bought 5 at a time at most; 0 becomes 1.
        home.productPager.setCurrentItem(3, false);
        home.getView().findViewById(R.id.fragment_product_buy_now_BN).performClick();
        awaitStock(home);
        EditText num = home.popupNumEdit;
        View add = home.popupWindow.getContentView().findViewById(R.id.popup_window_product_select_add_IV);
        // The quantity box rewrites its own text on each change, so the clamped value is visible
        // at once, and the add button's state follows the new value.
        num.setText("8");
        assertEquals("5", num.getText().toString());
        assertFalse(add.isEnabled());
        num.setText("0");
        assertEquals("1", num.getText().toString());
        assertTrue(add.isEnabled());
        // Buy now also needs a login when it is committed, and says so with the shopping-cart
        // toast.
        home.popupWindow.getContentView().findViewById(R.id.popup_window_product_select_commit_BN).performClick();
        assertEquals("对不起，您还没有登录，无法使用购物车功能", ShadowToast.getTextOfLatestToast());

        // A master (level 1) sees the master price beside the retail price.
        User.setLoginUser(CatalogTestSupport.login("13800000002", "abc888"));
        home = CatalogTestSupport.startHome();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.fragment_product_master_LL).getVisibility());
        assertEquals("¥10.00", text(home.getView(), R.id.fragment_product_master_price_TV));
        assertEquals("路人价¥12.50", text(home.getView(), R.id.fragment_product_master_stranger_price_TV));
        assertEquals("1", text(home.getActivity().findViewById(R.id.toolbar), R.id.toolbar_right_num_TV)); // the line on the server
    }

    @Test
    public void aTasteLeftOutOfTheStockReplyCanBeChosen() {
        ProductFragment home = CatalogTestSupport.startHome();
        // 芥末味 leaves the shop after the page was loaded: the stock reply holds one entry for the two tastes.
        shop.server.data().getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonArray("attributes").remove(1);
        home.getView().findViewById(R.id.fragment_product_buy_now_BN).performClick();
        awaitStock(home);
        // Tapping the taste that is missing from the stock reply still selects it and leaves the
        // quantity at 1.
        home.popupTasteGroup.getChildAt(1).performClick();
        assertEquals(1, home.popupTasteGroup.getSelectedPos());
        assertEquals("1", home.popupNumEdit.getText().toString());
    }

    @Test
    public void theImageGroupsEndPagesAreMeasuredAtItsSize() {
        // The first child is measured to the group's own width; the check that the width is above
        // 0 keeps the equality from passing when both are zero.
        ViewGroup images = (ViewGroup) CatalogTestSupport.startHome().getView().findViewById(R.id.vertical_pager_item_IVG);
        assertTrue(images.getWidth() > 0);
        assertEquals(images.getWidth(), images.getChildAt(0).getMeasuredWidth());
    }

    @Test
    public void aCancelledImageDragSnapsBackToItsPage() {
        ViewGroup images = (ViewGroup) CatalogTestSupport.startHome().getView().findViewById(R.id.vertical_pager_item_IVG);
        // All three events share one down time: the move drags left by a fifth of the width, from
        // 0.8w to 0.6w, and is then cancelled.
        long t = SystemClock.uptimeMillis();
        float w = images.getWidth(), y = images.getHeight() / 2f;
        images.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.6f, y, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, w * 0.6f, y, 0));
        // Advancing the clock by a second lets the scroll run to its end, and computeScroll
        // applies that final position.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        images.computeScroll();
        // A scroll of exactly one width is where the group rested before the drag, so the 0.2w
        // drag was undone rather than completed.
        assertEquals(images.getWidth(), images.getScrollX());
    }

    @Test
    public void detailSheetShowsCommentsAndBuysFromTheSheet() {
        CatalogTestSupport.login("13800000001", "123456");
        final ProductFragment home = CatalogTestSupport.startHome();
        home.getView().findViewById(R.id.fragment_product_detail_BN).performClick();
        // The detail button opens the sheet as productDialog, and every lookup below goes through
        // its content view.
        assertTrue(home.productDialog.isShowing());
        final View sheet = home.productDialog.getContentView();
        sheet.findViewById(R.id.popup_window_product_comment_BN).performClick();
        final ListView comments = (ListView) sheet.findViewById(R.id.popup_window_product_detail_comment_LV);
        // 11 comments: page 1 holds 10, the end of the list brings the 11th; the tab again shows page 1.
        awaitCount(comments, 10);
        // The overall and taste scores come with the first page of comments.
        assertEquals("4.9", text(sheet, R.id.popup_window_product_multiple_comment_point_TV));
        assertEquals("4.0", text(sheet, R.id.popup_window_product_taste_comment_point_TV));
        // Selecting the tenth row reaches the end of the list, which asks for the next page.
        comments.setSelection(9);
        awaitCount(comments, 11);
        assertEquals("很脆，孩子很喜欢", ((Comment) comments.getAdapter().getItem(10)).getContent());
        // Going to the detail tab and back is what triggers the reload back to page 1.
        sheet.findViewById(R.id.popup_window_product_detail_BN).performClick();
        sheet.findViewById(R.id.popup_window_product_comment_BN).performClick();
        awaitCount(comments, 10);

        // The 10th comment's picture, once loaded, opens zoomed.
        comments.setSelection(9);
        // Idling lets the list lay out with row 9 on screen, so its view is found by subtracting
        // the first visible position from 9.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final ImageView picture = (ImageView) ((ViewGroup) comments.getChildAt(9 - comments.getFirstVisiblePosition())
                .findViewById(R.id.list_item_product_comment_images_LL)).getChildAt(0);
        // The picture gets a click listener only once its image has loaded, so that listener is
        // the signal to wait for.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return picture.hasOnClickListeners();
            }
        });
        picture.performClick();
        // The zoom window is found as the latest popup the application recorded.
        PopupWindow zoom = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(zoom instanceof OrderCommentPopupWindow && zoom.isShowing());
        assertTrue(((ImageView) zoom.getContentView().findViewById(R.id.popup_window_order_comment_IV)).getDrawable() != null);
        zoom.dismiss();

        // From the sheet, add to cart opens the spec popup with popupAction 1; it is dismissed by
        // hand before buy now is tried.
        sheet.findViewById(R.id.popup_window_product_detail_add_cart_BN).performClick();
        assertTrue(home.popupWindow.isShowing());
        assertEquals(1, home.popupAction);
        home.popupWindow.dismiss();
        sheet.findViewById(R.id.popup_window_product_detail_buy_now_BN).performClick();
        awaitStock(home);
        home.popupWindow.getContentView().findViewById(R.id.popup_window_product_select_commit_BN).performClick();
        // Committing from buy now also closes the detail sheet before the address screen is shown.
        assertFalse(home.productDialog.isShowing());
        CatalogTestSupport.awaitShown((MainActivity) home.getActivity(), EditAddressFragment.class);
    }
}
