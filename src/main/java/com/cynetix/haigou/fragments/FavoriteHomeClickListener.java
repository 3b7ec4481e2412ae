package com.cynetix.haigou.fragments;

import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * 收藏常去看看
 */
class FavoriteHomeClickListener implements View.OnClickListener {
	final FavoriteFragment fragment;

	/**
	 * 构造函数
	 */
	FavoriteHomeClickListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Makes the same call, with ProductFragment.TAG and POP_BACK_STACK_INCLUSIVE, as
		// CartGoHomeListener.
		fragment.getActivity().getSupportFragmentManager().popBackStack(ProductFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
