/*
 * Click handler that forwards every tap to EditAddressFragment.showAddressPicker; it keeps only
 * the fragment reference given at construction and no other state.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 地址选择点击事件
 * ClassName: RegionPickerClickListener
 */
class RegionPickerClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;

    RegionPickerClickListener(EditAddressFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the same picker as the Next action in RegionPickerEditorListener.
     */
    @Override
    public void onClick(View v) {
        fragment.showAddressPicker();
    }
}
