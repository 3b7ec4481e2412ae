/*
 * Opens EditUserAddressFragment's region picker popup over the fragment's view when the region
 * button is tapped.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 地址选择按钮点击事件
 * ClassName: UserRegionClickListener
 */
class UserRegionClickListener implements View.OnClickListener{

    final EditUserAddressFragment fragment;

    UserRegionClickListener(EditUserAddressFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.addressPopup.show(fragment.getView());
    }
}
