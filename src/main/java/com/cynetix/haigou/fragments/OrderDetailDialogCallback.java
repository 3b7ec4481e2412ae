/*
 * Runs the order action chosen on the detail screen once the user confirms the dialog. The action
 * type, order guid and fragment all come from the ActionClickListener that created this callback.
 * The Bundle passed in is not read.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 确认对话框回调
 */
class OrderDetailDialogCallback implements ConfirmDeleteDialog.ConfirmDeleteCallback {
	final OrderDetailFragment.ActionClickListener actionListener;

	/**
	 * 构造函数
	 *
	 * @param actionListener
	 */
	OrderDetailDialogCallback(OrderDetailFragment.ActionClickListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onConfirm(Bundle bundle) {
		// Action 0 deletes the order, 1 cancels it and 2 confirms receipt. Any other value does
		// nothing. Results go to the fragment's handler under OrderDetailFragment.TAG.
		switch (actionListener.actionType) {
			// DELETE_ORDER, CANCEL_ORDER and CONFIRM_ORDER are constants on ActionClickListener;
			// each case sends the same order guid to a different service call.
			case OrderDetailFragment.ActionClickListener.DELETE_ORDER:
				ServiceApi.getInstance().deleteOrder(actionListener.fragment.getActivity(), actionListener.fragment.handler, OrderDetailFragment.TAG, actionListener.orderGuid);
				break;
			case OrderDetailFragment.ActionClickListener.CANCEL_ORDER:
				ServiceApi.getInstance().cancelOrder(actionListener.fragment.getActivity(), actionListener.fragment.handler, OrderDetailFragment.TAG, actionListener.orderGuid);
				break;
			case OrderDetailFragment.ActionClickListener.CONFIRM_ORDER:
				ServiceApi.getInstance().confirmReceipt(actionListener.fragment.getActivity(), actionListener.fragment.handler, OrderDetailFragment.TAG, actionListener.orderGuid);
				break;
		}
	}
}
