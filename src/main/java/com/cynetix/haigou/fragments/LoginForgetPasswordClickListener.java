/*
 * Opens the phone verification page in place of the login page for a password reset, with
 * validateType 1 in its arguments. The login screen goes on the back stack under
 * LoginFragment.TAG, so back returns to it.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.view.View;

import com.cynetix.haigou.R;

/**
 * 忘记密码：跳转到手机验证页重置密码
 */
class LoginForgetPasswordClickListener implements View.OnClickListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginForgetPasswordClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// A new RegisterPhoneFragment is built on every tap.
		RegisterPhoneFragment registerFragment = new RegisterPhoneFragment();
		// Arguments must be set before the fragment is added. This flow passes validateType 1.
		Bundle bundle = new Bundle();
		bundle.putInt("validateType", 1);
		registerFragment.setArguments(bundle);
		fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_page_fragment_content, registerFragment).addToBackStack(LoginFragment.TAG).commit();
	}
}
