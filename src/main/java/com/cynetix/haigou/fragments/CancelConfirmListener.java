/*
 * Runs after the user confirms the withdrawal and asks ServiceApi to revoke the refund for the
 * order that DrawBackDetailFragment shows. It reaches that fragment through the
 * CancelApplyClickListener that created it.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 取消确认
 * ClassName: CancelConfirmListener
 */
class CancelConfirmListener implements ConfirmDeleteDialog.ConfirmDeleteCallback {
    final CancelApplyClickListener cancelListener;

    CancelConfirmListener(CancelApplyClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onConfirm(Bundle extras) {
        // The fragment's detailHandler and TAG go in with the order GUID, and the extras bundle is
        // not read.
        ServiceApi.getInstance().revokeRefund(cancelListener.fragment.getActivity(),
                cancelListener.fragment.detailHandler, DrawBackDetailFragment.TAG,
                cancelListener.fragment.order.getOrderGuid());
    }

}
