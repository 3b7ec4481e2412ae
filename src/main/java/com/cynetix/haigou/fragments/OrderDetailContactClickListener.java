/*
 * Replaces the content container with a new ContactUsFragment and records the transaction on the
 * back stack under MainActivity.currentFragmentTag, so pressing back returns to the order detail.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * 联系闺蜜
 */
class OrderDetailContactClickListener implements View.OnClickListener {
	final OrderDetailFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderDetailContactClickListener(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new ContactUsFragment()).addToBackStack(MainActivity.currentFragmentTag).commit();
	}
}
