/*
 * Click handler that switches DrawBackFragment to the refund-with-goods type, swapping in that
 * reason list and flipping both option rows.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 退款类型选择点击事件
 * ClassName: WithGoodsRefundClickListener
 */
class WithGoodsRefundClickListener implements View.OnClickListener {
    final DrawBackFragment fragment;

    WithGoodsRefundClickListener(DrawBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // refundType 1 goes with withGoodsReasons. Resetting the reason text forces a new
        // choice, because SubmitRefundClickListener rejects the placeholder.
        fragment.refundType = 1;
        fragment.reasons = fragment.withGoodsReasons;

        // The chosen option gets a disabled text and a checked radio, and the other gets the
        // reverse, so the two rows always end in opposite states.
        fragment.noGoodsText.setEnabled(true);
        fragment.withGoodsText.setEnabled(false);
        fragment.withGoodsRadio.setChecked(true);
        fragment.noGoodsRadio.setChecked(false);
        fragment.reasonButton.setText("请选择退款原因");
    }

}
