/*
 * Opens the review screen for the fragment's order by replacing the content container and adding
 * the transaction to the back stack under MainActivity.currentFragmentTag, so back returns here.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * 评论
 */
class OrderDetailCommentClickListener implements View.OnClickListener {
	final OrderDetailFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderDetailCommentClickListener(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, OrderCommentFragment.newInstance(fragment.order)).addToBackStack(MainActivity.currentFragmentTag).commit();
	}
}
