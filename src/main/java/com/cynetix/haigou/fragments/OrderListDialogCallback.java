package com.cynetix.haigou.fragments;

import android.os.Bundle;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 确认对话框回调
 */
class OrderListDialogCallback implements ConfirmDeleteDialog.ConfirmDeleteCallback {
	final OrderListFragment.OrderActionListener actionListener;

	OrderListDialogCallback(OrderListFragment.OrderActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onConfirm(Bundle bundle) {
		// Set from the row position before the switch, for every action type, including values
		// that send nothing.
		actionListener.fragment.selectedPosition = actionListener.position;
		// 0 deletes the order, 1 cancels it and 2 confirms receipt. Results go to orderHandler
		// under OrderListFragment.TAG.
		switch (actionListener.actionType) {
			case 0:
				ServiceApi.getInstance().deleteOrder(actionListener.fragment.getActivity(), actionListener.fragment.orderHandler, OrderListFragment.TAG, actionListener.orderGuid);
				break;
			case 1:
				ServiceApi.getInstance().cancelOrder(actionListener.fragment.getActivity(), actionListener.fragment.orderHandler, OrderListFragment.TAG, actionListener.orderGuid);
				break;
			case 2:
				ServiceApi.getInstance().confirmReceipt(actionListener.fragment.getActivity(), actionListener.fragment.orderHandler, OrderListFragment.TAG, actionListener.orderGuid);
				break;
		}
	}
}
