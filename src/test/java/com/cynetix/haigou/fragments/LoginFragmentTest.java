/*
 * Drives login through the real screens against the rule's shop server and checks what a login
 * leaves behind: the activity's result code, the static logged-in user, the saved username and
 * password, and the points shown in the drawer. Small helpers type into fields, idle the looper
 * until a toast or a finish appears, and read the saved login back from the database. The second
 * test chains the screens by hand: the drawer's start intent builds the login activity, and the
 * login's result goes back to the main activity before a share reply adds points.
 */
package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles until the text has been shown at any point, not only as the latest toast, so a later
     * toast cannot hide it.
     */
    static void awaitToast(final String text) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    static void awaitFinish(final Activity activity) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Opens a new helper on the activity's context on each call, so the values come from what the
     * login wrote to the database.
     */
    static Map<String, String> storedLogin(Activity activity) {
        return new LoginInfoDao(new DatabaseHelper(activity, 6)).getLoginInfo();
    }

    @Test
    public void passwordLoginStoresTheUserAndReturnsTheResult() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(activity, R.id.fragment_login_username_ET, "13800000001");
        type(activity, R.id.fragment_login_password_ET, "wrong");
        activity.findViewById(R.id.login_BN).performClick();
        // A wrong password only shows an error; the screen stays open so the user can try again.
        awaitToast("用户名或密码错误");
        assertFalse(activity.isFinishing());

        // The padded password still logs in and is stored without its spaces, so the padding is
        // dropped before the login is sent and saved.
        type(activity, R.id.fragment_login_password_ET, " 123456 ");
        activity.findViewById(R.id.login_BN).performClick();
        awaitFinish(activity);

        // The caller receives result code 7937, and the logged-in user and saved credentials are
        // read only after the screen has finished.
        assertEquals(7937, shadowOf(activity).getResultCode());
        assertEquals("u1001", User.getLoginUser().getUserGuid());
        assertEquals("123456", storedLogin(activity).get("password"));
        assertEquals("13800000001", storedLogin(activity).get("username"));
    }

    @Test
    public void loginFromTheDrawerShowsThePointsAndASharedProductEarnsMore() {
        // Clears any user left by another test so the drawer shows its login button.
        User.setLoginUser(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sliding_user_login_BN).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the intent the drawer started, as the system would build it, so the login
        // runs with the same extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        type(login, R.id.fragment_login_username_ET, "13800000001");
        type(login, R.id.fragment_login_password_ET, "123456");
        login.findViewById(R.id.login_BN).performClick();
        awaitFinish(login);
        // The login's result is handed back by hand, then the main looper idles so the drawer
        // refreshes before its level text is read.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("125", ((TextView) main.findViewById(R.id.fragment_sliding_menu_level)).getText().toString());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The transaction starts with the page-share prefix and is made unique by the current
        // time; the reply is otherwise left at its defaults.
        resp.transaction = "WX_webpage" + System.currentTimeMillis();
        entry.onResp(resp);
        awaitToast("分享成功 +5松鼠币");
        // 125 points from the login plus 5 for the share.
        assertEquals(130, User.getLoginUser().getPoint());
    }
}
