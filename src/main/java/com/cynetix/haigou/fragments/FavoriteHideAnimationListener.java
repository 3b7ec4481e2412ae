/*
 * Hides the favorites delete button only once its hide animation has finished, so the button stays
 * visible while it slides away and then is set to GONE.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * 下方隐藏动画监听
 */
class FavoriteHideAnimationListener implements Animation.AnimationListener {
	final FavoriteFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	FavoriteHideAnimationListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.deleteButton.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
