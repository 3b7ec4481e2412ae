/*
 * Opens a confirmation dialog when the user asks to withdraw an after-sales request on the refund
 * detail screen. The actual withdrawal happens later, in CancelConfirmListener, once the dialog
 * reports a confirm.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.view.View;

import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 取消申请按钮点击事件
 * ClassName: CancelApplyClickListener
 */
class CancelApplyClickListener implements View.OnClickListener {
    final DrawBackDetailFragment fragment;

    CancelApplyClickListener(DrawBackDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The dialog is kept in the fragment's confirmDialog field, so each click replaces
        // whatever dialog was stored there before.
        fragment.confirmDialog = new ConfirmDeleteDialog(fragment.getActivity(),
                MainActivity.getInstance().getRootLayout());
        // The bundle passed as extras is empty, and CancelConfirmListener never reads it.
        fragment.confirmDialog.setMessage(
                "撤销申请后您将不能重新发起售后申请\n是否确认撤销")
                .setExtras(bundle)
                .setCallback(new CancelConfirmListener(this))
                .show();
    }

}
