/*
 * Starts payment for the pay screen's order through the method selected in its list. It records a
 * remark naming the method before the helper is called.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

class PayButtonClickListener implements View.OnClickListener {
    final PayFragment payFragment;

    PayButtonClickListener(PayFragment payFragment) {
        this.payFragment = payFragment;
    }

    @Override public void onClick(View v) {
        // Only 0 means Alipay; any other selected index goes to WeChat, so the pay type list must
        // keep Alipay at position 0.
        if (payFragment.selectedPayType == 0) {
            payFragment.payRemark = "支付宝";
            payFragment.paymentHelper.payByAlipay(payFragment.orderNo, payFragment.getOrderTitle(),
                    payFragment.getProductDescription(), payFragment.paymentAmount);
        } else {
            payFragment.payRemark = "微信";
            payFragment.paymentHelper.payByWechat(payFragment.orderNo, payFragment.getOrderTitle(),
                    payFragment.getProductDescription(), payFragment.paymentAmount);
        }
    }
}
