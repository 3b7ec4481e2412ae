package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 退款类型选择点击事件
 * ClassName: FullRefundClickListener
 */
class FullRefundClickListener implements View.OnClickListener {
    final DrawBackFragment fragment;

    FullRefundClickListener(DrawBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // pendingIndex 0 goes with noGoodsReasons. The reason resets to the placeholder, so a
        // reason from the other list cannot be submitted.
        fragment.pendingIndex = 0;
        fragment.reasons = fragment.noGoodsReasons;

        fragment.noGoodsText.setEnabled(false);
        fragment.withGoodsText.setEnabled(true);
        fragment.noGoodsRadio.setChecked(true);
        fragment.withGoodsRadio.setChecked(false);
        fragment.reasonButton.setText("请选择退款原因");
    }

}
