/*
 * Pops the top entry off the host activity's back stack when the order list's back button is
 * clicked, returning to the previous screen.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 返回按钮点击事件
 */
class OrderListBackClickListener implements View.OnClickListener {
	final OrderListFragment fragment;

	OrderListBackClickListener(OrderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().popBackStack();
	}
}
