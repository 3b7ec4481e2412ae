/*
 * Opens the logistics list for the fragment's order in the content container and adds the
 * transaction to the back stack under MainActivity.currentFragmentTag, so back returns to the
 * detail.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * 物流
 */
class OrderDetailExpressClickListener implements View.OnClickListener {
	final OrderDetailFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderDetailExpressClickListener(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, ExpressListFragment.newInstance(fragment.order)).addToBackStack(MainActivity.currentFragmentTag).commit();
	}
}
