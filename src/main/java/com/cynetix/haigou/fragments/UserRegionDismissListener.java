/*
 * Runs when the region picker closes and copies its province and city into
 * EditUserAddressFragment, showing them as "province city" in cityView. No suffix is trimmed and
 * no district is read.
 */
package com.cynetix.haigou.fragments;

import android.widget.PopupWindow;

/**
 * 地址选择窗口关闭事件
 * ClassName: UserRegionDismissListener
 */
class UserRegionDismissListener implements PopupWindow.OnDismissListener {
    final EditUserAddressFragment fragment;

    UserRegionDismissListener(EditUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.province = fragment.addressPopup.getProvince();
        fragment.city = fragment.addressPopup.getCity();
        String s = String.format("%s %s", fragment.province, fragment.city);
        fragment.cityView.setText(s);
    }

}
