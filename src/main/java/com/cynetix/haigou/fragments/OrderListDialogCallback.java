package com.cynetix.haigou.fragments;

import android.os.Bundle;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 确认对话框回调
 */
class OrderListDialogCallback implements ConfirmDeleteDialog.ConfirmDeleteCallback {
	final OrderListFragment.OrderActionListener holder;

	OrderListDialogCallback(OrderListFragment.OrderActionListener holder) {
		this.holder = holder;
	}

	@Override
	public void onConfirm(Bundle bundle) {
		// Set from orderStatus before the switch, for every action type, including values that
		// send nothing.
		holder.fragment.selectedPosition = holder.orderStatus;
		// 0 deletes the order, 1 cancels it and 2 confirms receipt. Results go to orderHandler
		// under OrderListFragment.TAG.
		switch (holder.actionType) {
			case 0:
				ServiceApi.getInstance().deleteOrder(holder.fragment.getActivity(), holder.fragment.orderHandler, OrderListFragment.TAG, holder.orderGuid);
				break;
			case 1:
				ServiceApi.getInstance().cancelOrder(holder.fragment.getActivity(), holder.fragment.orderHandler, OrderListFragment.TAG, holder.orderGuid);
				break;
			case 2:
				ServiceApi.getInstance().confirmReceipt(holder.fragment.getActivity(), holder.fragment.orderHandler, OrderListFragment.TAG, holder.orderGuid);
				break;
		}
	}
}
