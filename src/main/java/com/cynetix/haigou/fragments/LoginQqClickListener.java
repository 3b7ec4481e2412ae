/*
 * Starts a QQ login by creating a Tencent instance for the fragment's activity and setting
 * loginType to 2. When single sign-on is not supported, a server-side login runs instead. Both
 * paths report to the fragment's qqListener, and the host activity must be a LoginActivity for the
 * cast.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.activitis.LoginActivity;
import com.tencent.tauth.Tencent;

/**
 * QQ登陆
 */
class LoginQqClickListener implements View.OnClickListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginQqClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", fragment.getActivity());
		fragment.loginType = 2;
		if (!fragment.tencent.isSupportSSOLogin((LoginActivity) fragment.getActivity())) {
			fragment.tencent.loginServerSide(fragment, "all", fragment.qqListener);
		} else {
			fragment.tencent.login(fragment, "all", fragment.qqListener);
		}
	}
}
