/*
 * Keeps the refund amount field in range while the user types. It parses the text into
 * DrawBackFragment.refundAmount and caps it at the order's payment amount. It also cuts extra
 * decimals to two places, writes the result back and puts the cursor at the end.
 */
package com.cynetix.haigou.fragments;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.cynetix.haigou.view.SZSSToast;

import java.math.BigDecimal;

/**
 * 退款金额输入框TextChangedListener
 * ClassName: RefundAmountWatcher
 */
class RefundAmountWatcher implements TextWatcher {
    final DrawBackFragment fragment;

    RefundAmountWatcher(DrawBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setText reports its change with start 0, so the setText call further down comes back
        // into this method and exits here instead of looping. Text ending in "." is also skipped,
        // so the user can keep typing decimals.
        if (s == null || s.toString().equals("") || start <= 0 || s.toString().endsWith(".")) {
            return; // 首次输入，输入“.”需要拦截
        }
        try {
            String text = s.toString();
            String result;
            int pos = text.indexOf(".");//小数点位置
            if (pos != -1) {

                fragment.refundAmount = Double.parseDouble(text);
                // Example with a payment amount of 50: "60.5" is over the limit, so refundAmount
                // becomes 50 and the field shows "50.0".
                if (fragment.refundAmount > fragment.order.getPaymentAmount()) {
                    SZSSToast.makeText(fragment.getActivity(), "主人，退款金额不能超过该订单金额哟~", Toast.LENGTH_SHORT).show();
                    fragment.refundAmount = fragment.order.getPaymentAmount();
                    result = BigDecimal.valueOf(fragment.refundAmount).toString();
                } else if (fragment.refundAmount < 0) {
                    SZSSToast.makeText(fragment.getActivity(), "主人，退款金额不能为负哟~", Toast.LENGTH_SHORT).show();
                    result = "0";
                } else {
                    // With exactly one decimal digit, the value keeps one place, so "3.5" stays
                    // "3.5". More digits are cut with ROUND_DOWN: "3.456" becomes 3.45, not 3.46.
                    if (text.length() - 1 - pos == 1) {//一位小数
                        result = String.format("%.1f", fragment.refundAmount);
                    } else { //多位小数截断为两位

                        BigDecimal b = BigDecimal.valueOf(fragment.refundAmount);
                        fragment.refundAmount = b.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                        result = String.format("%.2f", fragment.refundAmount);
                    }
                }
            } else {    //无小数点

                // Whole-number text goes through int parsing, so "05" is rewritten as "5" and "80"
                // with a payment amount of 50 becomes "50.0". Text too large for an int throws
                // NumberFormatException, which is caught, and the field keeps what was typed.
                int tempNum = Integer.parseInt(text);
                if (tempNum > fragment.order.getPaymentAmount()) {
                    SZSSToast.makeText(fragment.getActivity(), "主人，退款金额不能超过该订单金额哟~", Toast.LENGTH_SHORT).show();
                    fragment.refundAmount = fragment.order.getPaymentAmount();
                    fragment.refundAmount = fragment.order.getPaymentAmount();
                    result = BigDecimal.valueOf(fragment.refundAmount).toString();
                } else if (tempNum <= 0) {
                    SZSSToast.makeText(fragment.getActivity(), "主人，退款金额不能为负哟~", Toast.LENGTH_SHORT).show();
                    result = "0";
                } else {
                    result = String.valueOf(tempNum);
                }
            }
            fragment.moneyEdit.setText(result);
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
        // setText resets the selection, so the cursor is moved back to the end. This also runs
        // after a parse failure.
        Spannable spannable = fragment.moneyEdit.getText();
        Selection.setSelection(spannable, spannable.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
