/*
 * Opens SelectAddressFragment from the order confirmation page in place of the content area. The
 * current page is pushed under MainActivity.currentFragmentTag, so back returns to the order.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * 确认订单页点击收货地址：打开地址选择页（selectAddressState 1）。选中的地址经
 * UserAddress.setSelectUserAddress 交回，返回本页时在 onActivityCreated 里取用。
 */
class OpenAddressClickListener implements View.OnClickListener {
    final ConfirmOrderFragment fragment;

    OpenAddressClickListener(ConfirmOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Fragment selectAddress = new SelectAddressFragment();
        Bundle bundle = new Bundle();
        // State 1 here; PopupCommitClickListener passes 2 for a buy-now order that has no default
        // address.
        bundle.putInt("selectAddressState", 1);
        selectAddress.setArguments(bundle);
        fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, selectAddress).addToBackStack(MainActivity.currentFragmentTag).commit();
    }
}
