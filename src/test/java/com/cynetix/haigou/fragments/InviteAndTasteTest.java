/*
 * Covers the invitation code and taste settings screens. Helpers from PasswordTest, ProfileTest
 * and LoginFragmentTest start the main activity with a logged-in user, click views and wait for
 * texts and toasts. The first test enters a code as one user, then logs in as the code's owner to
 * see the count and try each share path. The WeChat reply arrives through WXEntryActivity while
 * the main activity is paused, and the QQ reply through the listener held in the fragment's
 * tencent field. The other tests check that a late code reply leaves a newer screen alone, that
 * the code page restored from the back stack shows its code, and that taste choices are saved.
 */
package com.cynetix.haigou.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitFinish;
import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitToast;
import static com.cynetix.haigou.fragments.LoginFragmentTest.type;
import static com.cynetix.haigou.fragments.PasswordTest.mainController;
import static com.cynetix.haigou.fragments.PasswordTest.mainWithUser;
import static com.cynetix.haigou.fragments.PasswordTest.openSetting;
import static com.cynetix.haigou.fragments.ProfileTest.awaitText;
import static com.cynetix.haigou.fragments.ProfileTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteAndTasteTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void invitationCodeIsEnteredOnceAndCountedForItsOwner() {
        MainActivity activity = mainWithUser("13800000003", "pass2016");
        openSetting(activity, R.id.fragment_setting_invite_code_RL);
        // An empty code is refused at once with a toast. An unknown code waits for the server's
        // refusal, and a valid one earns 20 points.
        click(activity, R.id.fragment_input_invite_code_BN);
        assertEquals("主人，您还没有输入邀请码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fragment_input_invite_code_ET, "HG9999");
        click(activity, R.id.fragment_input_invite_code_BN);
        awaitToast("邀请码不存在");
        type(activity, R.id.fragment_input_invite_code_ET, "HG1001");
        click(activity, R.id.fragment_input_invite_code_BN);
        awaitToast("填写邀请码成功 +20松鼠币");

        // The second user is started through a controller so the activity can be paused and
        // resumed around the WeChat reply.
        ActivityController<MainActivity> controller = mainController("13800000001", "123456");
        activity = controller.get();
        click(activity, R.id.sliding_welfare_TV);
        click(activity, R.id.fragment_welfare_invite_TV);
        // HG1001 is this user's own code, and the count of 1 is the entry just made, so the zero
        // hint is hidden.
        awaitText(activity, R.id.fragment_invite_code_TV, "HG1001");
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.fragment_invite_count_TV)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_invite_zero_TV).getVisibility());

        click(activity, R.id.fragment_invite_sina_IV);
        click(activity, R.id.fragment_invite_wechat_IV);
        // The main activity is paused while WXEntryActivity handles the reply, as it is when the
        // user is away in WeChat.
        controller.pause();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The reply is tagged with the WX_share_invitation_code prefix and a time suffix, as a
        // reply to the invitation share.
        resp.transaction = "WX_share_invitation_code" + System.currentTimeMillis();
        entry.onResp(resp);
        awaitFinish(entry);
        // Clearing the toasts means the 分享成功 asserted below was shown during the resume and the
        // idle that follows it.
        ShadowToast.reset();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.fragment_invite_qq_IV);
        ShadowToast.reset();
        // The InviteFragment is the welfare page's child, so it is reached through two fragment
        // managers.
        InviteFragment invite = (InviteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content)
                .getChildFragmentManager().findFragmentById(R.id.fragment_welfare_content);
        // The QQ share's listener is read through reflection from the fragment's tencent field and
        // completed with an empty JSONObject, which must give the same success toast.
        IUiListener shared = ReflectionHelpers.getField(ReflectionHelpers.getField(invite, "tencent"), "listener");
        shared.onComplete(new JSONObject());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeReplyAfterLeavingTheWelfarePageIsKeptQuietly() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        click(activity, R.id.sliding_welfare_TV);
        click(activity, R.id.fragment_welfare_invite_TV);
        awaitText(activity, R.id.fragment_invite_code_TV, "HG1001");
        InviteFragment invite = (InviteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content)
                .getChildFragmentManager().findFragmentById(R.id.fragment_welfare_content);
        // Leaves the welfare page for settings before any reply is delivered.
        click(activity, R.id.sliding_setting_TV);

        // the reply to a request still pending when the page was left
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        ServiceApi.getInstance().getInvitationCode(activity, replies, "test", null);
        ReflectionHelpers.<Handler>getField(invite, "invitationHandler").obtainMessage(73729, replies.await(73729)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // The late reply must not move the app off the settings screen.
        assertEquals(SettingFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
    }

    @Test
    public void theCodePageBroughtBackFromTheBackStackShowsItsCode() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        // InviteFragment is pushed directly onto the back stack so that popping it back recreates
        // its view.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new InviteFragment()).addToBackStack(null).commit();
        awaitText(activity, R.id.fragment_invite_code_TV, "HG1001");
        click(activity, R.id.sliding_setting_TV);
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // After the pop the code must be shown again, and for this user the zero hint is visible.
        assertEquals("HG1001", ((TextView) activity.findViewById(R.id.fragment_invite_code_TV)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_invite_zero_TV).getVisibility());
    }

    @Test
    public void tastesArePickedAndSaved() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        openSetting(activity, R.id.fragment_setting_taste_manage_RL);
        CheckBox sweet = (CheckBox) activity.findViewById(R.id.fragment_taste_manage_sweet);
        CheckBox meat = (CheckBox) activity.findViewById(R.id.fragment_taste_manage_meat);
        // Both tastes start checked, and unchecking them leaves nothing chosen, which disables the
        // commit button.
        assertTrue(sweet.isChecked() && meat.isChecked());
        sweet.performClick();
        meat.performClick();
        assertFalse(activity.findViewById(R.id.fragment_taste_manage_commit).isEnabled());

        click(activity, R.id.fragment_taste_manage_sour);
        click(activity, R.id.fragment_taste_manage_seafood);
        // The commit saves the new choice, the logged-in user's taste is read back, and the screen
        // returns to settings.
        click(activity, R.id.fragment_taste_manage_commit);
        awaitToast("口味修改成功~");
        assertEquals("sour|salty", User.getLoginUser().getTaste());
        assertEquals(SettingFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
    }
}
