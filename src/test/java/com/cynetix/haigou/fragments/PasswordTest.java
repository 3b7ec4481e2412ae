/*
 * Tests the password flows against the fake shop server: resetting a forgotten password after the
 * SMS check on LoginActivity, and changing a known password from the settings screen of
 * MainActivity. The class also provides helpers that other tests import. mainController logs in
 * through ServiceApi, waits for the reply and only then builds MainActivity, and openSetting walks
 * from the drawer into one settings row. Each check types into the fields, clicks submit, and then
 * reads the latest toast, the stored login or the fragment in the content slot.
 */
package com.cynetix.haigou.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitFinish;
import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitToast;
import static com.cynetix.haigou.fragments.LoginFragmentTest.storedLogin;
import static com.cynetix.haigou.fragments.LoginFragmentTest.type;
import static com.cynetix.haigou.fragments.ThirdPartyLoginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * The same rule instance is passed to confirmPhoneOn for the SMS step.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** Logs in through ServiceApi as StartActivity does, then starts MainActivity. */
    static MainActivity mainWithUser(String phone, String password) {
        return mainController(phone, password).get();
    }

    static ActivityController<MainActivity> mainController(String phone, String password) {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ServiceApi.getInstance().login(phone, password, RuntimeEnvironment.getApplication(), replies, "test", false);
        // The login user must be set before MainActivity is built, because setup() runs its
        // creation straight away.
        User.setLoginUser((User) JsonResponseParser.parseUser((JSONObject) replies.await(65793)).get("user"));
        // setup() takes the activity through create, start and resume; the controller is returned
        // so callers can still drive later lifecycle steps such as pause and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens 个人中心 from the drawer, then one of its rows. */
    static Fragment openSetting(final MainActivity activity, int row) {
        activity.findViewById(R.id.sliding_setting_TV).performClick();
        // Idling the main looper lets the drawer click's fragment transaction commit, so the row
        // id can be found in the settings view that replaces it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment now fills the content slot; callers check its class.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCheck() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forget_password_TV).performClick();
        // The forget link leads to the phone check, and confirmPhoneOn enters the phone and passes
        // the SMS step before the reset screen appears.
        ThirdPartyLoginTest.confirmPhoneOn(shop, activity, "13800000003");

        shown(activity, ResetPasswordFragment.class);
        // With both fields empty, submit stops at the empty-password toast.
        activity.findViewById(R.id.reset_password_BN).performClick();
        assertEquals(activity.getString(R.string.password_null_hint), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.reset_password_input_password_ET, "new2016");
        type(activity, R.id.reset_password_comfirm_password_ET, "new2017");
        // Entries that differ are refused on the spot with the mismatch toast, which is read at
        // once.
        activity.findViewById(R.id.reset_password_BN).performClick();
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.reset_password_comfirm_password_ET, "new2016");
        activity.findViewById(R.id.reset_password_BN).performClick();

        // Once the reset is accepted, the activity finishes with the asserted result code, the
        // user is logged in, and the new password is stored for later logins.
        awaitFinish(activity);
        assertEquals(7937, shadowOf(activity).getResultCode());
        assertEquals("u1003", User.getLoginUser().getUserGuid());
        assertEquals("new2016", storedLogin(activity).get("password"));
    }

    @Test
    public void passwordIsChangedWhenTheOldOneIsRightAndBothNewOnesMatch() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        Fragment change = openSetting(activity, R.id.fragment_setting_change_password_RL);
        assertEquals(ChangePasswordFragment.class, change.getClass());
        type(activity, R.id.fragment_change_password_old_ET, "123456");
        activity.findViewById(R.id.fragment_change_password_commit_BN).performClick();
        // Only the old password is filled in, so the empty new password is caught before anything
        // else.
        assertEquals(activity.getString(R.string.password_null_hint), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.fragment_change_password_old_ET, "123456");
        type(activity, R.id.fragment_change_password_new_ET, "654321");
        type(activity, R.id.fragment_change_password_confirm_new_ET, "654320");
        activity.findViewById(R.id.fragment_change_password_commit_BN).performClick();
        // A confirmation that differs keeps the same fragment on screen.
        assertEquals(change, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content));

        type(activity, R.id.fragment_change_password_old_ET, "bad");
        type(activity, R.id.fragment_change_password_confirm_new_ET, "654321");
        activity.findViewById(R.id.fragment_change_password_commit_BN).performClick();
        // The new passwords now match but the old one is wrong; the refusal arrives as a toast
        // after a reply, so it is awaited rather than read at once.
        awaitToast("原密码错误");

        type(activity, R.id.fragment_change_password_old_ET, "123456");
        activity.findViewById(R.id.fragment_change_password_commit_BN).performClick();
        // The stored password changes only after the server's reply, so the test polls for it,
        // then expects to be back on the settings screen.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return "654321".equals(storedLogin(activity).get("password"));
            }
        });
        assertEquals(SettingFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
    }
}
