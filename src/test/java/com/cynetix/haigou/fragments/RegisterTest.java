/*
 * Drives the three-step sign-up flow of LoginActivity under Robolectric against the ShopServerRule
 * server. The first step takes a phone number and runs a code countdown, the second takes a
 * password and nickname, and the third picks a region. Each page is checked for its validation
 * toasts in order before it moves on. Every click is followed by draining the main looper so
 * toasts, fragment swaps and timer ticks have run before assertions read them. Helpers from
 * LoginFragmentTest and ThirdPartyLoginTest type into fields, wait for a fragment, a toast or the
 * activity finishing, and read the stored login.
 */
package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.entity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import kankan.wheel.widget.WheelView;

import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitFinish;
import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitToast;
import static com.cynetix.haigou.fragments.LoginFragmentTest.storedLogin;
import static com.cynetix.haigou.fragments.LoginFragmentTest.type;
import static com.cynetix.haigou.fragments.ThirdPartyLoginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Supplies the server whose captchaFor returns the code it issued for a phone, so the test
     * never has to guess the code.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Clicks a view and then idles the main looper, so work the click posts to the main thread has
     * run before the caller asserts on the screen or the latest toast.
     */
    private void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerWithPhoneCaptchaNicknamePasswordAndRegion() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The toolbar's right button opens registration; shown waits until RegisterPhoneFragment
        // fills the login container before anything is typed.
        click(activity, R.id.toolbar_right_FL);
        shown(activity, RegisterPhoneFragment.class);

        click(activity, R.id.fragment_register_get_validate_code_BN);
        assertEquals(activity.getString(R.string.phone_number_null_hint), ShadowToast.getTextOfLatestToast());
        // A seven-digit value is present but not a phone number, so this click hits the second
        // check rather than the empty-number one.
        type(activity, R.id.fragment_register_phone_num_ET, "1390000");
        click(activity, R.id.fragment_register_get_validate_code_BN);
        assertEquals(activity.getString(R.string.not_phone_number_hint), ShadowToast.getTextOfLatestToast());

        String phone = "13900000007";
        type(activity, R.id.fragment_register_phone_num_ET, phone);
        click(activity, R.id.fragment_register_get_validate_code_BN);
        Button getCode = (Button) activity.findViewById(R.id.fragment_register_get_validate_code_BN);
        // A valid number starts the countdown, so the button shows the seconds left, starting at
        // 30, and stays disabled; idling 31 simulated seconds lets every tick run and restores the
        // label and the enabled state.
        assertEquals("30", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // The code checks run in order: an empty code is refused locally, a wrong code only after
        // the server answers (hence awaitToast rather than a direct read), and the real code comes
        // from the server.
        click(activity, R.id.register_next_BN);
        assertEquals("您还没有输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fragment_register_input_validate_code_ET, "abc");
        click(activity, R.id.register_next_BN);
        awaitToast("验证码错误");
        type(activity, R.id.fragment_register_input_validate_code_ET, shop.server.captchaFor(phone));
        click(activity, R.id.register_next_BN);

        shown(activity, RegisterPasswordFragment.class);
        // This page validates in order: empty password, then the pattern ("ab1" fails, "abc123"
        // passes), then the nickname; each failing click leaves the page in place.
        click(activity, R.id.fragment_register_commit_BN);
        assertEquals(activity.getString(R.string.password_null_hint), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fragment_register_password_ET, "ab1");
        click(activity, R.id.fragment_register_commit_BN);
        assertEquals(activity.getString(R.string.password_regex_wrong_hint), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fragment_register_password_ET, "abc123");
        click(activity, R.id.fragment_register_commit_BN);
        assertEquals("您还没有填写昵称", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fragment_register_buyernick_ET, "新松鼠");
        click(activity, R.id.fragment_register_commit_BN);

        RegisterLocationFragment location = (RegisterLocationFragment) shown(activity, RegisterLocationFragment.class);
        click(activity, R.id.fragment_register_location_commit_BN);
        assertEquals("您还没有选择地址", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.fragment_register_location_city_LL_TV);
        assertTrue(location.addressPopup.isShowing());
        ((WheelView) location.addressPopup.getContentView().findViewById(R.id.popup_windows_select_address_province_WL)).setCurrentItem(2);
        location.addressPopup.dismiss();
        TextView city = (TextView) activity.findViewById(R.id.fragment_register_location_city_LL_TV);
        assertEquals("广东省 " + location.city, city.getText().toString());
        click(activity, R.id.fragment_register_location_commit_BN);

        // Submitting registers and logs in; the activity finishes with result code 7938, and the
        // nickname, province and the typed password end up in the login user and the stored login.
        awaitFinish(activity);
        assertEquals(7938, shadowOf(activity).getResultCode());
        assertEquals("新松鼠", User.getLoginUser().getBuyerNick());
        assertEquals("广东省", User.getLoginUser().getProvince());
        assertEquals("abc123", storedLogin(activity).get("password"));
    }

    @Test
    public void aCancelledCaptchaRequestCanBeSentAgain() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.toolbar_right_FL);
        shown(activity, RegisterPhoneFragment.class);
        type(activity, R.id.fragment_register_phone_num_ET, "13900000008");
        click(activity, R.id.fragment_register_get_validate_code_BN);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Button getCode = (Button) activity.findViewById(R.id.fragment_register_get_validate_code_BN);
        assertTrue(getCode.isEnabled());

        click(activity, R.id.fragment_register_get_validate_code_BN);
        assertEquals("30", getCode.getText().toString());

        click(activity, R.id.toolbar_left_IB);
        shown(activity, LoginFragment.class);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anSmsWithAShortTextAfterTheColonFillsNoCode() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.toolbar_right_FL);
        shown(activity, RegisterPhoneFragment.class);
        // SMS-DELIVER from 10690001, UCS-2 text "验证码：1234"
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x10, 0, 8, 0x62, 0x10, 0x10, 0, 0, 0, 0, 16});
        // The message body follows the header as big-endian UTF-16, two bytes per character.
        pdu.write("验证码：1234".getBytes("UTF-16BE"));
        // The pdus extra holds an array of raw PDUs, as the platform's SMS_RECEIVED broadcast
        // does; idling delivers it to the receivers registered on the phone page.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.fragment_register_input_validate_code_ET)).getText().toString());
    }
}
