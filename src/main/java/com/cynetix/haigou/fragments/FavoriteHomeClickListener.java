package com.cynetix.haigou.fragments;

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
		// Makes the same call, with ProductFragment.TAG and 1, as CartGoHomeListener.
		fragment.getActivity().getSupportFragmentManager().popBackStack(ProductFragment.TAG, 1);
	}
}
