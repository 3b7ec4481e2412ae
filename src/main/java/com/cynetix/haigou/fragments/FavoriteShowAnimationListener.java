/*
 * Makes the favorites delete button visible as soon as its show animation starts, so the animation
 * moves a visible view; the end and repeat callbacks do nothing.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.view.animation.Animation;

/**
 * 下方显示动画监听
 */
class FavoriteShowAnimationListener implements Animation.AnimationListener {
	final FavoriteFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	FavoriteShowAnimationListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.deleteButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
