package com.cynetix.haigou.fragments;

import android.os.Bundle;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 确认对话框回调
 */
class OrderDetailDialogCallback implements ConfirmDeleteDialog.ConfirmDeleteCallback {
	final OrderDetailFragment.ActionClickListener holder;

	/**
	 * 构造函数
	 *
	 * @param holder
	 */
	OrderDetailDialogCallback(OrderDetailFragment.ActionClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onConfirm(Bundle bundle) {
		// Action 0 deletes the order, 1 cancels it and 2 confirms receipt. Any other value does
		// nothing. Results go to the fragment's handler under OrderDetailFragment.TAG.
		switch (holder.actionType) {
			case 0:
				ServiceApi.getInstance().deleteOrder(holder.fragment.getActivity(), holder.fragment.handler, OrderDetailFragment.TAG, holder.orderGuid);
				break;
			case 1:
				ServiceApi.getInstance().cancelOrder(holder.fragment.getActivity(), holder.fragment.handler, OrderDetailFragment.TAG, holder.orderGuid);
				break;
			case 2:
				ServiceApi.getInstance().confirmReceipt(holder.fragment.getActivity(), holder.fragment.handler, OrderDetailFragment.TAG, holder.orderGuid);
				break;
		}
	}
}
