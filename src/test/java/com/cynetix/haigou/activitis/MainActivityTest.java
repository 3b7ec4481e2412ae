/*
 * Robolectric tests of the main screen against the ShopServer from ShopServerRule, each starting
 * with no logged-in user and cleared preferences. Static helpers log in through ServiceApi, start
 * MainActivity and wait until the home pager is filled, read a TextView's text, and draw a second
 * of frames. The tests drive the home pager, the drawer, the first-start guides, the upgrade
 * check, login and back navigation, editing the server's JSON data first where a case needs
 * different data.
 */
package com.cynetix.haigou.activitis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.dialogs.SpecialOfferDialog;
import com.cynetix.haigou.dialogs.UpdateDialog;
import com.cynetix.haigou.fragments.CategoryFragment;
import com.cynetix.haigou.fragments.ProductFragment;
import com.cynetix.haigou.fragments.SettingFragment;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.Prefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Before
    public void freshState() {
        // The static login user and the preferences outlast a test in the same process, so both
        // are reset to keep a login or a seen guide from reaching the next test.
        User.setLoginUserNull();
        Prefs.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
    }

    /** Logs in through ServiceApi.login and keeps the user, as StartActivity does. */
    public static void login(String username, String password) {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // Replies collects the answer ServiceApi posts; await waits for that reply and its JSON
        // goes to JsonResponseParser.
        ServiceApi.getInstance().login(username, password, RuntimeEnvironment.getApplication(), replies, "test", false);
        User.setLoginUser((User) JsonResponseParser.parseUser((JSONObject) replies.await(65793)).get("user"));
    }

    public static MainActivity startMain() {
        // The pager gets pages only once the product list comes back from the server, so wait for
        // a non-zero count.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.fragment_product_VVP);
                return pager.getAdapter().getCount() > 0;
            }
        });
        return activity;
    }

    public static String text(View root, int id) {
        // Fails with a ClassCastException or NullPointerException if id does not name a TextView
        // under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Draws frames for a second, as the screen would, so that drawer slides and animations run. */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Unlike StartApp's frames there is no Math.max guard, so the decor must already have been
        // laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms come to 960 ms.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Test
    public void homePageShowsTheProductsInterleavedWithTheOfferPage() {
        MainActivity activity = startMain();
        VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.fragment_product_VVP);

        // 4 recommended products at the odd slots, 4 others between them, the offer page third
        assertEquals(9, pager.getAdapter().getCount());
        assertTrue(text(activity.findViewById(R.id.fragment_product_name_TV), R.id.fragment_product_name_TV).contains("海牌海苔"));
        // false jumps without scrolling, so the page is current at once.
        pager.setCurrentItem(1, false);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.fragment_product_name_TV).contains("芒果干"));
        pager.setCurrentItem(2, false);
        // Index 2 is the offer page, which hides the product info block.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_product_info_LL).getVisibility());
        pager.setCurrentItem(3, false);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.fragment_product_name_TV).contains("夏威夷果"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_search_RL).getVisibility());
    }

    @Test
    public void homePageWithNoRecommendedProductsShowsTheOthers() {
        // before() starts a server for each test, so these edits affect only this test and must
        // come before startMain loads the data.
        for (JsonElement p : shop.server.data().getAsJsonArray("products")) {
            // Removing the recommend label from every product leaves none recommended.
            p.getAsJsonObject().getAsJsonArray("labels").remove(new JsonPrimitive("recommend"));
        }
        MainActivity activity = startMain();

        // all 8 products in their order, the offer page third
        assertEquals(9, ((VerticalViewPager) activity.findViewById(R.id.fragment_product_VVP)).getAdapter().getCount());
    }

    @Test
    public void drawerShowsTheUserAndOpensItsEntries() {
        // Logging in before the activity starts lets the drawer show this user.
        login("13800000001", "123456");
        MainActivity activity = startMain();

        activity.findViewById(R.id.toolbar_left_IB).performClick();
        settle(activity);
        View drawer = activity.findViewById(R.id.drawer_view);
        assertEquals("小松鼠", text(drawer.findViewById(R.id.sliding_user_login_BN), R.id.text));
        // The level field shows the user's point count.
        assertEquals(String.valueOf(User.getLoginUser().getPoint()), text(drawer, R.id.fragment_sliding_menu_level));

        drawer.findViewById(R.id.sliding_setting_TV).performClick();
        settle(activity);
        // The settings entry swaps the content fragment rather than starting an activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof SettingFragment);
    }

    @Test
    public void homeGuideTapsLeadToTheDrawerGuideAndThenTheOfferPopUp() {
        MainActivity activity = startMain();
        View guide = activity.findViewById(R.id.guid_horizontal_IV);
        // With cleared preferences the home guide is shown.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        guide.performClick();
        // Two taps step through the home guide and hide it.
        assertEquals(View.GONE, guide.getVisibility());

        activity.findViewById(R.id.toolbar_left_IB).performClick();
        settle(activity);
        // Opening the drawer shows the same view again, now as the drawer guide.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        guide.performClick();
        // The offer dialog follows the second drawer-guide tap, possibly after a delay, so wait
        // for it.
        ShopServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SpecialOfferDialog);
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void drawerEntriesNeedALogin() {
        MainActivity activity = startMain();
        View drawer = activity.findViewById(R.id.drawer_view);
        assertEquals("登录", text(drawer.findViewById(R.id.sliding_user_login_BN), R.id.text));

        drawer.findViewById(R.id.sliding_orders_TV).performClick();
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog upgradeDialog() {
        // getShownDialogs can also hold dialogs that have since closed, so isShowing picks one
        // still on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpgradeDialog() {
        MainActivity activity = startMain();
        // With the server's initial version, no upgrade dialog opens.
        assertNull(upgradeDialog());
        // The second startMain builds a new activity, which runs the version check again.
        activity.finish();

        // Raising the server's version is what brings up the dialog on the second start.
        shop.server.data().getAsJsonObject("appVersion").addProperty("version", "1.1");
        startMain();
        Dialog dialog = upgradeDialog();
        assertEquals("嗨购 1.0", text(dialog.findViewById(R.id.dialog_update_content_RL), R.id.dialog_update_message_TV));
    }

    @Test
    public void loginFromTheDrawerReachesTheDrawer() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.sliding_user_login_BN).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());

        // Built from the intent main started, so the result can be handed back against main's
        // request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        ((EditText) login.findViewById(R.id.fragment_login_username_ET)).setText("13800000001");
        ((EditText) login.findViewById(R.id.fragment_login_password_ET)).setText("123456");
        login.findViewById(R.id.login_BN).performClick();
        // Login finishes itself once the server has answered.
        ShopServerRule.idleUntil(() -> login.isFinishing());
        // The login result is passed to main explicitly, as onActivityResult would receive it.
        shadowOf(activity).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        settle(activity);

        assertEquals("小松鼠", text(activity.findViewById(R.id.sliding_user_login_BN), R.id.text));
    }

    @Test
    public void backPopsPagesAndADoubleBackOnTheHomePageExits() {
        login("13800000001", "123456");
        MainActivity activity = startMain();
        // With a user logged in, the category entry puts a page over the home content.
        activity.findViewById(R.id.sliding_category_TV).performClick();
        settle(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof CategoryFragment);

        activity.onBackPressed();
        settle(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ProductFragment);
        // Going back from a sub-page shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onBackPressed();
        // The first back on the home page only warns.
        assertEquals("主人，再按就退出了袄~", ShadowToast.getTextOfLatestToast());
        // confirmExit is true right after the warning.
        assertTrue(activity.confirmExit());
    }
}
