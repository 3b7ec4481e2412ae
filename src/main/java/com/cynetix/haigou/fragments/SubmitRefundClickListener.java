/*
 * Checks and submits an after-sales refund request from DrawBackFragment. A chosen reason is
 * required and the description is optional. It then settles the refund amount and calls
 * ServiceApi.applyRefund with the order GUID, description, image URLs, refund type, reason and
 * amount, passing uploadHandler and TAG.
 */
package com.cynetix.haigou.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 提交售后申请按钮点击事件
 * ClassName: SubmitRefundClickListener
 */
class SubmitRefundClickListener implements View.OnClickListener {
    final DrawBackFragment fragment;

    SubmitRefundClickListener(DrawBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String reason = fragment.reasonButton.getText().toString();
        // Until a reason is picked, the button shows the prompt text, so that text counts the same
        // as having no reason.
        if (TextUtils.isEmpty(reason) || "请选择退款原因".equals(reason)) {
            SZSSToast.makeText(fragment.getActivity(), "主人,请选择退款原因", Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank description is sent as null rather than as an empty string.
        String desc = null;
        if (!"".equals(fragment.descEdit.getText().toString().trim())) {
            desc = fragment.descEdit.getText().toString().trim();
        }

        // When orderStatus is 2, the full payment amount is refunded and the amount field is
        // ignored. Any other status uses the typed amount, as in the branch below.
        if (fragment.orderStatus == 2) {
            fragment.refundAmount = fragment.order.getPaymentAmount();
        } else {
            String str = fragment.moneyEdit.getText().toString().trim();
            // A trailing "." is completed in the field as well, the same way
            // RefundAmountFocusListener does, before the text is parsed.
            if (str.endsWith(".")) {
                str += "0";
                fragment.moneyEdit.setText(str);
            }
            // Text that cannot be parsed becomes 0. Like an empty field, a zero amount stops the
            // submission with a toast instead of a request.
            try {
                fragment.refundAmount = Double.parseDouble(str);
            } catch (Exception e) {
                fragment.refundAmount = 0d;
            }
            if ("".equals(fragment.moneyEdit.getText().toString()) || fragment.refundAmount == 0) {
                SZSSToast.makeText(fragment.getActivity(), "主人,请填写退款金额", Toast.LENGTH_SHORT).show();
            } else {
                ServiceApi.getInstance().applyRefund(fragment.getActivity(),
                        fragment.uploadHandler, DrawBackFragment.TAG, fragment.order.getOrderGuid(),
                        desc, fragment.imageUrls, fragment.refundType, reason, fragment.refundAmount);
            }
            // Returning here means the final applyRefund call below runs only on the orderStatus 2
            // path.
            return;
        }
        ServiceApi.getInstance().applyRefund(fragment.getActivity(),
                fragment.uploadHandler, DrawBackFragment.TAG, fragment.order.getOrderGuid(),
                desc, fragment.imageUrls, fragment.refundType, reason, fragment.refundAmount);
    }

}
