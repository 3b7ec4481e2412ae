/*
 * Tests the delivery address screens reached from the personal centre: listing, choosing a
 * default, deleting, editing, and adding an address with the region picker or the location. The
 * static helpers are shared with other tests: addressList opens the screen, awaitRows polls until
 * the list view exists and holds a given number of rows, and row builds a fresh view for a
 * position. Because row never reuses a view, each call reflects the adapter's current data, which
 * is how the tests see changes after a server reply.
 */
package com.cynetix.haigou.fragments;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import kankan.wheel.widget.WheelView;

import static com.cynetix.haigou.fragments.LoginFragmentTest.awaitToast;
import static com.cynetix.haigou.fragments.LoginFragmentTest.type;
import static com.cynetix.haigou.fragments.PasswordTest.mainWithUser;
import static com.cynetix.haigou.fragments.PasswordTest.openSetting;
import static com.cynetix.haigou.fragments.ProfileTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** Opens 收货地址 from 个人中心 and waits for the server's list. */
    static ListView addressList(final MainActivity activity, final int count) {
        openSetting(activity, R.id.fragment_setting_address_RL);
        return awaitRows(activity, count);
    }

    static ListView awaitRows(final MainActivity activity, final int count) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                ListView list = (ListView) activity.findViewById(R.id.fragment_select_address_LV);
                // The list fragment may not be shown yet, so a missing view counts as not ready.
                return list != null && list.getAdapter().getCount() == count;
            }
        });
        // The view is looked up again after the poll, so callers get the list that is on screen
        // now.
        return (ListView) activity.findViewById(R.id.fragment_select_address_LV);
    }

    static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row with its current data and
        // click handlers.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addressesAreListedMadeDefaultDeletedAndOpenedForEditing() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        // This account starts with two addresses on the server, and the first is the default.
        ListView list = addressList(activity, 2);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.list_item_select_address_set_default_CB)).isChecked());

        // Tapping the default area of the second row waits for the server before that row's box
        // turns checked.
        row(list, 1).findViewById(R.id.list_item_select_address_set_default_LL).performClick();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return ((CheckBox) row(list, 1).findViewById(R.id.list_item_select_address_set_default_CB)).isChecked();
            }
        });
        // Only one address may be the default, so the old one must now be unchecked.
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.list_item_select_address_set_default_CB)).isChecked());

        row(list, 0).findViewById(R.id.list_item_select_address_delete_BN).performClick();
        // Deleting asks first, and only the dialog's OK button sends the request; the list then
        // drops from 2 rows to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_delete_ok_BN).performClick();
        awaitRows(activity, 1);

        row(list, 0).findViewById(R.id.list_item_select_address_edit_BN).performClick();
        // Running the looper lets the edit fragment open and fill its fields from the chosen row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.fragment_edit_address_receiver_ET)).getText().toString());
        assertEquals("解放路8号", ((TextView) activity.findViewById(R.id.fragment_edit_address_detail_ET)).getText().toString());

        // the edited address stays the default
        type(activity, R.id.fragment_edit_address_detail_ET, "解放路9号");
        // The right toolbar button saves the form.
        click(activity, R.id.toolbar_right_FL);
        awaitToast("修改成功");
        ListView edited = awaitRows(activity, 1);
        ShopServerRule.idleUntil(() -> ((TextView) row(edited, 0).findViewById(R.id.list_item_select_address_detail_TV)).getText().toString().contains("解放路9号"));
        // Saving an edit must not clear the default flag of the address.
        assertTrue(((CheckBox) row(edited, 0).findViewById(R.id.list_item_select_address_set_default_CB)).isChecked());
    }

    @Test
    public void addressIsAddedWithThePickerAndEditedWithTheLocation() {
        MainActivity activity = mainWithUser("13800000001", "123456");
        addressList(activity, 2);
        // On the list screen the right toolbar button opens an empty form for a new address.
        click(activity, R.id.toolbar_right_FL);

        // Saving the empty form fails on the first check, the receiver, before any request is
        // made.
        click(activity, R.id.toolbar_right_FL);
        assertEquals("收件人不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fragment_edit_address_receiver_ET, "王五");
        type(activity, R.id.fragment_edit_address_phone_ET, "13700000000");
        type(activity, R.id.fragment_edit_address_detail_ET, "天河路5号");
        click(activity, R.id.toolbar_right_FL);
        // With receiver, phone and detail filled in, the missing region is the next check that
        // fails.
        assertEquals("省市区不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        click(activity, R.id.fragment_edit_address_city_LL_TV);
        // The fragment is cast so the test can reach its popupWindow, city and area fields.
        EditAddressFragment edit = (EditAddressFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ((WheelView) edit.popupWindow.getContentView().findViewById(R.id.popup_windows_select_address_province_WL)).setCurrentItem(2);
        // Picking wheel item 2 and dismissing the popup fills in the region; the assertion below
        // expects that item to give 广东省.
        edit.popupWindow.dismiss();
        click(activity, R.id.toolbar_right_FL);
        awaitToast("添加成功");
        ListView list = awaitRows(activity, 3);
        String added = ((TextView) row(list, 2).findViewById(R.id.list_item_select_address_detail_TV)).getText().toString();
        // The expected text joins the province, the fragment's city plus 市, its area, and the
        // detail, so the list must show the region that was picked.
        assertTrue(added, added.contains("广东省" + edit.city + "市" + edit.area + "天河路5号"));

        row(list, 2).findViewById(R.id.list_item_select_address_edit_BN).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit = (EditAddressFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The GPS button starts the location client; the test then feeds each of the client's
        // registered listeners a fixed result.
        click(activity, R.id.fragment_edit_address_gps_BN);
        // The private listeners field is read by reflection, so the same listener the fragment
        // registered gets the location.
        for (BDLocationListener l : (List<BDLocationListener>) ReflectionHelpers.getField(edit.locationClient, "listeners")) {
            l.onReceiveLocation(new BDLocation("上海市", "上海市", "浦东新区"));
        }
        click(activity, R.id.toolbar_right_FL);
        awaitToast("修改成功");
        // The row count must stay at 3, because an edit replaces the address rather than adding
        // one.
        final ListView relisted = awaitRows(activity, 3);
        // the list is fetched again on return; until the reply it shows the old rows
        ShopServerRule.idleUntil(() -> ((TextView) row(relisted, 2).findViewById(R.id.list_item_select_address_detail_TV)).getText().toString().contains("浦东新区"));
        added = ((TextView) row(relisted, 2).findViewById(R.id.list_item_select_address_detail_TV)).getText().toString();
        // The region now comes from the location, while the detail typed earlier is kept.
        assertTrue(added, added.contains("上海市上海市浦东新区天河路5号"));
    }
}
