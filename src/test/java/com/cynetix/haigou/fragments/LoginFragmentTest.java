package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.widget.EditText;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.entity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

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

    static Map<String, String> storedLogin(Activity activity) {
        return new LoginInfoDao(new DatabaseHelper(activity, 6)).getLoginInfo();
    }

    @Test
    public void passwordLoginStoresTheUserAndReturnsTheResult() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(activity, R.id.fragment_login_username_ET, "13800000001");
        type(activity, R.id.fragment_login_password_ET, "wrong");
        activity.findViewById(R.id.login_BN).performClick();
        awaitToast("用户名或密码错误");
        assertFalse(activity.isFinishing());

        type(activity, R.id.fragment_login_password_ET, " 123456 ");
        activity.findViewById(R.id.login_BN).performClick();
        awaitFinish(activity);

        assertEquals(7937, shadowOf(activity).getResultCode());
        assertEquals("u1001", User.getLoginUser().getUserGuid());
        assertEquals("123456", storedLogin(activity).get("password"));
        assertEquals("13800000001", storedLogin(activity).get("username"));
    }
}
