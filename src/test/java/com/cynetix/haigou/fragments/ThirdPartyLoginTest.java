/*
 * Covers sign-in through WeChat, QQ and Weibo by handing each SDK's answer to the app. A WeChat
 * response arrives in WXEntryActivity while LoginActivity is paused, a QQ answer comes back as an
 * activity result, and a Weibo token goes to onActivityResult. A bound account finishes
 * LoginActivity at once, while a new one goes on through the phone step and the location step
 * before finishing. The static helpers wait on ShopServerRule.idleUntil for fragments and server
 * data, and shown is also used by RegisterTest.
 */
package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitFinish;
import static com.cynetix.haigou.fragments.LoginFragmentTest.storedLogin;
import static com.cynetix.haigou.fragments.LoginFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with WeChat, QQ and Weibo: the test hands in each SDK's answer, as the SDK would. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Waits until the login container holds a fragment of the given type and returns it; checking
     * the type, not just non-null, keeps it from returning the page that was there before the
     * transition.
     */
    static Fragment shown(final LoginActivity activity, final Class<?> type) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.login_page_fragment_content));
            }
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_page_fragment_content);
    }

    /** RegisterPhoneFragment: the phone, the SMS code the server sent, next. */
    void confirmPhone(LoginActivity activity, String phone) {
        // Binds the static helper to this test's server rule so tests pass only the activity and
        // phone.
        confirmPhoneOn(shop, activity, phone);
    }

    /**
     * Requests a code and waits until the server has issued one for that phone, since the request
     * is asynchronous and captchaFor is null until then; it does not wait for the next page, which
     * the caller's next shown call does.
     */
    static void confirmPhoneOn(final ShopServerRule shop, LoginActivity activity, final String phone) {
        shown(activity, RegisterPhoneFragment.class);
        type(activity, R.id.fragment_register_phone_num_ET, phone);
        activity.findViewById(R.id.fragment_register_get_validate_code_BN).performClick();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return shop.server.captchaFor(phone) != null;
            }
        });
        type(activity, R.id.fragment_register_input_validate_code_ET, shop.server.captchaFor(phone));
        activity.findViewById(R.id.register_next_BN).performClick();
    }

    /** RegisterLocationFragment: a location fix from the Baidu stand-in, then submit. */
    static void locateAndSubmit(LoginActivity activity) {
        RegisterLocationFragment location = (RegisterLocationFragment) shown(activity, RegisterLocationFragment.class);
        // Tapping the GPS row registers listeners on the fragment's locationClient; the helper
        // reads them by reflection from its listeners field and hands each a fix for 广东省, 广州市,
        // 天河区, as a location update would arrive.
        activity.findViewById(R.id.fragment_register_location_gps_LL).performClick();
        for (BDLocationListener l : (List<BDLocationListener>) ReflectionHelpers.getField(location.locationClient, "listeners")) {
            l.onReceiveLocation(new BDLocation("广东省", "广州市", "天河区"));
        }
        // Submitting completes the account; the activity must finish with result code 7938, the
        // same code plain registration in RegisterTest ends with.
        activity.findViewById(R.id.fragment_register_location_commit_BN).performClick();
        awaitFinish(activity);
        assertEquals(7938, shadowOf(activity).getResultCode());
    }

    @Test
    public void wechatBoundAccountLogsIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.fragment_login_weixin_IB).performClick();
        // LoginActivity is paused while WXEntryActivity receives the authorization response, then
        // resumed, which is when the test expects it to act on the code.
        controller.pause();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // This code leads the server to an account already bound, so LoginActivity finishes with
        // 7937 and stores the wechat platform and openid instead of going to registration.
        resp.errCode = 0;
        resp.code = "wx-code-0001";
        resp.state = "wechat_get_code";
        entry.onResp(resp);
        awaitFinish(entry);

        controller.resume();
        awaitFinish(activity);
        assertEquals(7937, shadowOf(activity).getResultCode());
        assertEquals("u1002", User.getLoginUser().getUserGuid());
        assertEquals("wechat", storedLogin(activity).get("platform"));
        assertEquals("wx-openid-0001", storedLogin(activity).get("openid"));
    }

    @Test
    public void wechatNewAccountBindsPhoneAndRegistersWithItsProfile() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.fragment_login_weixin_IB).performClick();
        controller.pause();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // This code maps to an account not yet bound, so the flow continues to the phone and
        // location steps; the nickname and sex asserted later come from the WeChat profile.
        resp.code = "wx-code-0003";
        resp.state = "wechat_get_code";
        entry.onResp(resp);
        awaitFinish(entry);
        controller.resume();

        confirmPhone(activity, "13900000001");
        locateAndSubmit(activity);
        User u = User.getLoginUser();
        assertEquals("微信女生", u.getBuyerNick());
        assertEquals("0", u.getSex());
        assertEquals("广东省", u.getProvince());
        assertEquals("wx-openid-0003", storedLogin(activity).get("openid"));
    }

    @Test
    public void qqNewAccountBindsPhoneAndRegisters() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginFragment login = (LoginFragment) shown(activity, LoginFragment.class);
        activity.findViewById(R.id.fragment_login_qq_IB).performClick();
        // The QQ SDK's login screen is started from the fragment; its answer comes back as that result.
        Intent sdk = new Intent("com.tencent.open.agent");
        // Starting the request from the fragment registers request code 10100 with it, so
        // receiveResult can route the answer back to the fragment; the answer carries the login
        // JSON under key_response.
        login.startActivityForResult(sdk, 10100);
        Intent answer = new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"qq-openid-0001\",\"access_token\":\"qq-token\",\"expires_in\":\"7776000\"}");
        shadowOf(activity).receiveResult(sdk, 10101, answer);

        confirmPhone(activity, "13800000003");
        RegisterPhoneFragment phone = (RegisterPhoneFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.login_page_fragment_content);
        // After the phone step the fragment fetches the QQ profile; the test waits until its
        // userInfo field is set, then completes that request's listener with a profile JSON as the
        // SDK would.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return ReflectionHelpers.getField(phone, "userInfo") != null;
            }
        });
        UserInfo info = ReflectionHelpers.getField(phone, "userInfo");
        IUiListener listener = ReflectionHelpers.getField(info, "listener");
        listener.onComplete(new JSONObject("{\"ret\":0,\"nickname\":\"QQ吃货\",\"gender\":\"女\",\"figureurl_qq_2\":\"http://127.0.0.1/img/qq.png\"}"));
        locateAndSubmit(activity);
        assertEquals("u1003", User.getLoginUser().getUserGuid());
        assertEquals("qq", storedLogin(activity).get("platform"));
    }

    @Test
    public void weiboNewAccountBindsPhoneAndRegistersWithItsProfile() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.fragment_login_weibo_IB).performClick();
        Intent answer = new Intent().putExtra("uid", "wb-uid-0001").putExtra("access_token", "wb-token-0001")
                .putExtra("expires_in", "7200");
        // The Weibo answer arrives through onActivityResult with request code 32973 and RESULT_OK,
        // carrying uid, token and expiry as extras.
        shadowOf(activity).callOnActivityResult(32973, Activity.RESULT_OK, answer);

        confirmPhone(activity, "13900000002");
        locateAndSubmit(activity);
        assertEquals("微博吃货", User.getLoginUser().getBuyerNick());
        assertEquals("0", User.getLoginUser().getSex());
        assertEquals("weibo", storedLogin(activity).get("platform"));
    }
}
