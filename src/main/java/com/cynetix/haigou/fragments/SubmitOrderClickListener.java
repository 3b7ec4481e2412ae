/*
 * Click handler that sends an order built from ConfirmOrderFragment's current state to
 * ServiceApi.createOrder.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.api.ServiceApi;

/**
 * 确认订单页的提交按钮：提交订单，结果（67073）由 ConfirmOrderFragment.resultHandler 处理。
 * 按钮在请求期间禁用，失败时由 resultHandler 重新启用。
 */
class SubmitOrderClickListener implements View.OnClickListener {
    final ConfirmOrderFragment fragment;

    SubmitOrderClickListener(ConfirmOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Disabled before the request is sent, so a second tap cannot submit a duplicate order
        // while this one is pending; nothing in this class enables it again.
        fragment.payButton.setEnabled(false);
        // Every argument is read at click time: the userAddress fields, order lines, discount ids,
        // trimmed remark, session id, offer time, shared flag and cart ids.
        ServiceApi.getInstance().createOrder(fragment.getActivity(), fragment.resultHandler, ConfirmOrderFragment.TAG,
                fragment.userAddress.getProvince(), fragment.userAddress.getCity(), fragment.userAddress.getArea(),
                fragment.userAddress.getAddress(), fragment.userAddress.getName(), fragment.userAddress.getTel(),
                fragment.buildOrderLines(), fragment.getDiscountIds(), fragment.remarkInput.getText().toString().trim(),
                fragment.sessionId, fragment.offerTime, fragment.shared, fragment.cartIds);
    }
}
