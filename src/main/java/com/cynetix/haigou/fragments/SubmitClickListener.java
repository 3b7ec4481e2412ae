package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 地址选择点击事件
 * ClassName: SubmitClickListener
 */
class SubmitClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;

    SubmitClickListener(EditAddressFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the same picker as the Next action in SubmitEditorActionListener.
     */
    @Override
    public void onClick(View v) {
        fragment.showAddressPicker();
    }
}
