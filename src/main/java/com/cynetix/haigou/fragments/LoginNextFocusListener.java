/*
 * On the keyboard's "next" action, moves focus from the current field to the password field and
 * reports the action as handled; any other action returns false so default handling goes on.
 */
package com.cynetix.haigou.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 登录输入监听
 */
class LoginNextFocusListener implements TextView.OnEditorActionListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginNextFocusListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = true;
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			fragment.passwordEdit.setFocusable(true);
			fragment.passwordEdit.requestFocus();
		} else {
			result = false;
		}
		return result;
	}
}
