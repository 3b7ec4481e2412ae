/*
 * Creates the fragment's photo preview popup once the root layout has been measured, sized to the
 * layout's width and height, and then unregisters itself so this happens only once.
 */
package com.cynetix.haigou.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.cynetix.haigou.dialogs.OrderCommentPopupWindow;

/**
 * 评论布局监听
 */
class OrderCommentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final OrderCommentFragment fragment;
	final ViewTreeObserver observer;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 * @param observer
	 */
	OrderCommentLayoutListener(OrderCommentFragment fragment, ViewTreeObserver observer) {
		this.fragment = fragment;
		this.observer = observer;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onGlobalLayout() {
		// Waiting for a global layout matters because the root layout reports a width and height
		// of zero before it is laid out.
		fragment.previewPopup = new OrderCommentPopupWindow(fragment.getActivity(), fragment.rootLayout.getWidth(), fragment.rootLayout.getHeight());

		if (observer.isAlive()) {
			// The removal method was renamed in Jelly Bean, so older releases call the deprecated
			// name.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				observer.removeGlobalOnLayoutListener(this);
			} else {
				observer.removeOnGlobalLayoutListener(this);
			}
		}
	}
}
