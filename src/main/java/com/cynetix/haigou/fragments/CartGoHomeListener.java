/*
 * Click handler that pops the host activity's back stack down to and including the entry named
 * ProductFragment.TAG, removing that entry and every entry above it.
 */
package com.cynetix.haigou.fragments;

import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * 购物车去首页
 */
class CartGoHomeListener implements View.OnClickListener {
	final CartFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	CartGoHomeListener(CartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().popBackStack(ProductFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
