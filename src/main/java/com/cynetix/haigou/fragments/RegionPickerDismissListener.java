/*
 * Runs when the province/city/district picker closes and copies the choice into
 * EditAddressFragment. It drops a trailing 省 from the province and a trailing 市 from the city,
 * then shows the parts in cityText separated by spaces.
 */
package com.cynetix.haigou.fragments;

import android.text.TextUtils;
import android.widget.PopupWindow;

/**
 * 省市区地址选择窗口关闭事件
 * ClassName: RegionPickerDismissListener
 */
class RegionPickerDismissListener implements PopupWindow.OnDismissListener {
    final EditAddressFragment fragment;

    RegionPickerDismissListener(EditAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.province = fragment.popupWindow.getProvince();
        // For example, 广东省, 广州市 and 天河区 end up as "广东 广州 天河区"; the district keeps its suffix.
        if (fragment.province.endsWith("省")) {
            fragment.province = fragment.province.substring(0, fragment.province.length() - 1);
        }
        fragment.city = fragment.popupWindow.getCity();
        if (fragment.city.endsWith("市")) {
            fragment.city = fragment.city.substring(0, fragment.city.length() - 1);
        }
        fragment.area = fragment.popupWindow.getDistrict();
        String s;
        // When the district is empty, only province and city are joined, so the text has no
        // trailing space.
        if (TextUtils.isEmpty(fragment.area)) {
            s = fragment.province + " " + fragment.city;
        } else {
            s = fragment.province + " " + fragment.city + " " + fragment.area;
        }
        fragment.cityText.setText(s);
    }

}
