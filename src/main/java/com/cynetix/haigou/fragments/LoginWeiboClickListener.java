/*
 * Starts a Weibo login by setting loginType to 3 and authorizing through the fragment's
 * ssoHandler, but only when there is no stored token or the stored token is no longer valid.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 微博登陆
 */
class LoginWeiboClickListener implements View.OnClickListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginWeiboClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.loginType = 3;
		if (fragment.weiboToken == null || !fragment.weiboToken.isSessionValid()) {
			fragment.ssoHandler.authorize(fragment.weiboListener);
		}
	}
}
