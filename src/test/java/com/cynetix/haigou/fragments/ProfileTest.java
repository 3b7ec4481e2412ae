/*
 * Tests the personal information screen reached from settings: choosing and cropping an avatar,
 * editing nickname, gender, birthday and region, and stopping location when the region page is
 * left. Every test logs in through PasswordTest.mainWithUser and opens the screen with
 * openSetting. Android's outside parts are faked in place: the content resolver returns a cursor
 * for the picked image, activity results are fed back through the shadow activity, and a location
 * is delivered straight to the listeners on the region page's location client. awaitText polls a
 * TextView for text that a reply sets, and click idles the main looper after each tap.
 */
package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitToast;
import static com.cynetix.haigou.fragments.LoginFragmentTest.type;
import static com.cynetix.haigou.fragments.PasswordTest.mainWithUser;
import static com.cynetix.haigou.fragments.PasswordTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    static void awaitText(final Activity activity, final int id, final String text) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // The view is looked up on each poll and can be null while the screen that holds
                // it is not shown yet.
                TextView view = (TextView) activity.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets the fragment transaction or dialog it starts take effect
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        openSetting(activity, R.id.fragment_setting_my_information_RL);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // The cursor is bound to this exact URI, so the pick result must carry the same URI for a
        // query to reach it.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            // The cursor answers with a first row, column index 0 for any column name and the
            // fixed path for any column; close does nothing.
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return 0;
            }

            public String getString(int column) {
                return "/sdcard/DCIM/me.jpg";
            }

            public void close() {
            }
        });

        click(activity, R.id.fragment_setting_personal_information_select_head_image_RL);
        // The avatar row starts a pick for result, and returning OK with the picked URI is
        // expected to start the crop next.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop answers with a 200 by 200 bitmap in the data extra.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        awaitToast("头像修改成功 +10松鼠币");
        assertTrue(User.getLoginUser().getIcon().contains("/img/upload/u1001-icon-"));
        // The point total is expected to end 10 above 120 + 5, and the 10 matches the reward named
        // in the toast.
        assertEquals(120 + 5 + 10, User.getLoginUser().getPoint());
    }

    @Test
    public void aPickedDocumentWithoutAFilePathIsStillCropped() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        openSetting(activity, R.id.fragment_setting_my_information_RL);
        // no provider here answers the query: the resolver gives no cursor
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        click(activity, R.id.fragment_setting_personal_information_select_head_image_RL);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Even without a cursor, the picked URI must still lead on to the crop request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("com.android.camera.action.CROP", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void nicknameGenderBirthdayAndRegionAreSavedAndShown() {
        MainActivity activity = mainWithUser("13800000003", "pass2016");
        openSetting(activity, R.id.fragment_setting_my_information_RL);

        click(activity, R.id.fragment_setting_personal_information_nick_name_RL);
        // A single space counts as an empty nickname, so the save is refused with a toast.
        type(activity, R.id.fragment_edit_nick_name_ET, " ");
        click(activity, R.id.toolbar_right_FL);
        awaitToast("昵称不能为空");
        type(activity, R.id.fragment_edit_nick_name_ET, "大松鼠");
        click(activity, R.id.toolbar_right_FL);
        awaitText(activity, R.id.fragment_setting_personal_information_nick_name_TV, "大松鼠");

        click(activity, R.id.fragment_setting_personal_information_gender_RL);
        click(activity, R.id.fragment_edit_gender_female_TV);
        click(activity, R.id.toolbar_right_FL);
        awaitText(activity, R.id.fragment_setting_personal_information_gender_TV, "女");
        // saved again without a tap, the label shown is kept as its code
        click(activity, R.id.fragment_setting_personal_information_gender_RL);
        click(activity, R.id.toolbar_right_FL);
        awaitText(activity, R.id.fragment_setting_personal_information_gender_TV, "女");

        click(activity, R.id.fragment_setting_personal_information_birth_RL);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 6 is July, and the screen shows 1991-7-8 without
        // zero padding.
        picker.updateDate(1991, 6, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitText(activity, R.id.fragment_setting_personal_information_birth_TV, "1991-7-8");

        click(activity, R.id.fragment_setting_personal_information_address_RL);
        EditUserAddressFragment region = (EditUserAddressFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // MainActivity keeps the tag of the fragment shown, and it must name the region page.
        assertEquals("EditUserAddressFragment", MainActivity.currentFragmentTag);
        click(activity, R.id.fragment_edit_user_address_gps_BN);
        // The client's private listeners list is read by reflection, and each listener is handed a
        // location directly instead of waiting for a real fix.
        for (BDLocationListener l : (List<BDLocationListener>) ReflectionHelpers.getField(region.locationClient, "listeners")) {
            l.onReceiveLocation(new BDLocation("浙江省", "杭州市", "西湖区"));
        }
        click(activity, R.id.toolbar_right_FL);
        // Only province and city are shown, separated by a space; the district is not part of the
        // label.
        awaitText(activity, R.id.fragment_setting_personal_information_address_TV, "浙江省 杭州市");

        User u = User.getLoginUser();
        assertEquals("大松鼠", u.getBuyerNick());
        // The gender was saved twice as 女 and is held on the user as the code "0".
        assertEquals("0", u.getSex());
        assertEquals("1991-7-8", u.getBirthday());
    }

    @Test
    public void leavingTheRegionPageStopsLocating() {
        MainActivity activity = mainWithUser("13800000003", "pass2016");
        openSetting(activity, R.id.fragment_setting_my_information_RL);
        click(activity, R.id.fragment_setting_personal_information_address_RL);
        EditUserAddressFragment region = (EditUserAddressFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        click(activity, R.id.fragment_edit_user_address_gps_BN);
        // The GPS button starts the location client, and pressing back must stop it as the page
        // goes away.
        assertTrue(region.locationClient.isStarted());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(region.locationClient.isStarted());
    }
}
