package com.cynetix.haigou.fragments;

import android.os.Bundle;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 取消确认
 * ClassName: CancelConfirmListener
 */
class CancelConfirmListener implements ConfirmDeleteDialog.ConfirmDeleteCallback {
    final CancelApplyClickListener cancelListenerOwner;

    CancelConfirmListener(CancelApplyClickListener cancelListenerOwner) {
        this.cancelListenerOwner = cancelListenerOwner;
    }

    /**
     * Runs only after the user confirms. It revokes the refund for the fragment's order as read at
     * this moment, so order must still be set.
     */
    @Override
    public void onConfirm(Bundle extras) {
        ServiceApi.getInstance().revokeRefund(cancelListenerOwner.fragment.getActivity(),
                cancelListenerOwner.fragment.detailHandler, DrawBackDetailFragment.TAG,
                cancelListenerOwner.fragment.order.getOrderGuid());
    }

}
