/*
 * Routes the refund button by the order's state. A refund type of 1 or 2 opens the refund detail
 * screen, any other type opens the return screen, and a null order shows a deleted-order toast.
 * Every screen is pushed on the back stack under MainActivity.currentFragmentTag.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 退款
 */
class OrderDetailRefundClickListener implements View.OnClickListener {
	final OrderDetailFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderDetailRefundClickListener(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.order != null) {
			if (fragment.order.getRefundType() == 1 || fragment.order.getRefundType() == 2) {
				fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, DrawBackDetailFragment.newInstance(fragment.order)).addToBackStack(MainActivity.currentFragmentTag).commit();
			} else {
				// Same choice as the return button: the second argument is 2 only for order type 1
				// with package status 0, and 0 in every other case.
				if (fragment.order.getOrderType() == 1 && fragment.order.getPackageStatus() == 0) {
					fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, DrawBackFragment.newInstance(fragment.order, 2)).addToBackStack(MainActivity.currentFragmentTag).commit();
				} else {
					fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, DrawBackFragment.newInstance(fragment.order, 0)).addToBackStack(MainActivity.currentFragmentTag).commit();
				}
			}
		} else {
			SZSSToast.makeText(fragment.getActivity(), "该订单已被删除", Toast.LENGTH_SHORT).show();
		}
	}
}
