/*
 * Opens the return screen for the fragment's order and pushes it onto the back stack under
 * MainActivity.currentFragmentTag.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * 退货
 */
class OrderDetailDrawBackClickListener implements View.OnClickListener {
	final OrderDetailFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderDetailDrawBackClickListener(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The second argument to DrawBackFragment.newInstance is 2 only when the order type is 1
		// and the package status is 0; for example, type 1 with status 3 gets 0.
		if (fragment.order.getOrderType() == 1 && fragment.order.getPackageStatus() == 0) {
			fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, DrawBackFragment.newInstance(fragment.order, 2)).addToBackStack(MainActivity.currentFragmentTag).commit();
		} else {
			fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, DrawBackFragment.newInstance(fragment.order, 0)).addToBackStack(MainActivity.currentFragmentTag).commit();
		}
	}
}
