/*
 * Selects the refund-without-goods option on DrawBackFragment. It records refundType 0, swaps in
 * the matching reason list, and updates the radios and labels of both choices.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 退款类型选择点击事件
 * ClassName: NoGoodsRefundClickListener
 */
class NoGoodsRefundClickListener implements View.OnClickListener {
    final DrawBackFragment fragment;

    NoGoodsRefundClickListener(DrawBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // refundType 0 goes with noGoodsReasons. The reason resets to the placeholder, so a
        // reason from the other list cannot be submitted.
        fragment.refundType = 0;
        fragment.reasons = fragment.noGoodsReasons;

        // Both labels and both radios are set explicitly, so the pair stays consistent whatever
        // the previous choice was.
        fragment.noGoodsText.setEnabled(false);
        fragment.withGoodsText.setEnabled(true);
        fragment.noGoodsRadio.setChecked(true);
        fragment.withGoodsRadio.setChecked(false);
        fragment.reasonButton.setText("请选择退款原因");
    }

}
