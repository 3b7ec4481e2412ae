package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 退款类型选择点击事件
 * ClassName: PartialRefundClickListener
 */
class PartialRefundClickListener implements View.OnClickListener {
    final DrawBackFragment fragment;

    PartialRefundClickListener(DrawBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // pendingIndex 1 goes with withGoodsReasons. Resetting the reason text forces a new
        // choice, because SubmitRefundClickListener rejects the placeholder.
        fragment.pendingIndex = 1;
        fragment.reasons = fragment.withGoodsReasons;

        fragment.noGoodsText.setEnabled(true);
        fragment.withGoodsText.setEnabled(false);
        fragment.withGoodsRadio.setChecked(true);
        fragment.noGoodsRadio.setChecked(false);
        fragment.reasonButton.setText("请选择退款原因");
    }

}
