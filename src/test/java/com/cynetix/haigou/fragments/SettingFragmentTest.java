/*
 * Covers the settings page, reached from the sliding menu of a logged-in MainActivity. The tests
 * cover the about page, the contact page with dialing and the WeChat page, feedback submission and
 * logout. Setup clears preferences, logs in through MainActivityTest.login before starting the
 * activity, and opens settings. The helpers click a view, let the activity settle and read the
 * fragment in the content container, so each step sees the page its click produced.
 */
package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.cynetix.haigou.activitis.MainActivityTest.login;
import static com.cynetix.haigou.activitis.MainActivityTest.settle;
import static com.cynetix.haigou.activitis.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private MainActivity activity;

    @Before
    public void openSettings() {
        Prefs.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
        // Logging in before startMain makes the activity come up with a user, which the logout
        // test later expects to be cleared.
        login("13800000001", "123456");
        activity = startMain();
        activity.findViewById(R.id.sliding_setting_TV).performClick();
        settle(activity);
    }

    /**
     * Clicks a view, lets the resulting fragment transaction settle, and returns whatever now
     * fills the content container so callers can check its type directly.
     */
    private Fragment open(int id) {
        activity.findViewById(id).performClick();
        settle(activity);
        return page();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Goes back one page through the activity's own back handling and waits for the pop to settle
     * before the next check.
     */
    private void back() {
        activity.onBackPressed();
        settle(activity);
    }

    @Test
    public void aboutAndContactPagesDialAndOpenWechat() {
        assertTrue(open(R.id.fragment_setting_about_us_RL) instanceof AboutUsFragment);
        back();
        assertTrue(open(R.id.fragment_setting_contact_us_RL) instanceof ContactUsFragment);

        // The dial row must start an ACTION_DIAL intent, which opens the dialer with the number
        // rather than placing a call; getNextStartedActivity reads the intent without launching
        // anything.
        activity.findViewById(R.id.fragment_setting_contact_us_dial_szss_RL).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Back from the WeChat page must land on ContactUsFragment, which shows the WeChat page
        // was pushed on top of it.
        assertTrue(open(R.id.fragment_setting_contact_us_dial_weixin_RL) instanceof ContactUsWechat);
        back();
        assertTrue(page() instanceof ContactUsFragment);
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSubmitsOne() {
        open(R.id.fragment_setting_contact_us_RL);
        assertTrue(open(R.id.fragment_contact_us_opinion_back_RL) instanceof OpinionBackFragment);

        // An empty text is refused with a toast before anything is sent; a filled text is posted
        // to the server, which stores it under feedbacks, and success pops back to the contact
        // page.
        activity.findViewById(R.id.fragment_opinion_back_submit_BT).performClick();
        assertEquals("主人，您还没有填写您的意见呢~", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.fragment_opinion_back_ET)).setText("希望多上些坚果");
        activity.findViewById(R.id.fragment_opinion_back_submit_BT).performClick();
        ShopServerRule.idleUntil(() -> !(page() instanceof OpinionBackFragment));
        assertEquals("感谢主人的宝贵意见，小松鼠们会努力为主人提供更好的服务~", ShadowToast.getTextOfLatestToast());
        assertEquals("希望多上些坚果", shop.server.data().getAsJsonArray("feedbacks").get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(page() instanceof ContactUsFragment);
    }

    @Test
    public void logoutForgetsTheUserAndTheStoredLogin() {
        // Seeds a stored login through LoginInfoDao on a DatabaseHelper at version 6, so logout
        // has a saved account to clear.
        LoginInfoDao stored = new LoginInfoDao(new DatabaseHelper(activity, 6));
        stored.saveLogin("13800000001", "123456");

        activity.findViewById(R.id.fragment_settting_logoff_BN).performClick();
        settle(activity);

        // Logout must clear the login user, leave the stored username as an empty string, show its
        // toast and return to ProductFragment.
        assertNull(User.getLoginUser());
        assertEquals("", stored.getLoginInfo().get("username"));
        assertEquals("账号已退出", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof ProductFragment);
    }
}
