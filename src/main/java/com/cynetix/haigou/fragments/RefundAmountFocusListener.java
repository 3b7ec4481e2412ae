/*
 * When the refund amount field loses focus, a trailing decimal point is completed with a zero, so
 * "12." becomes "12.0". RefundAmountWatcher leaves such text alone while the user is typing.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 退款金额输入框失去焦点事件
 * ClassName: RefundAmountFocusListener
 */
class RefundAmountFocusListener implements View.OnFocusChangeListener {
    final DrawBackFragment fragment;

    RefundAmountFocusListener(DrawBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String str = fragment.moneyEdit.getText().toString().trim();
            if (str.endsWith(".")) {
                str += "0";
                fragment.moneyEdit.setText(str);
            }
        }
    }

}
