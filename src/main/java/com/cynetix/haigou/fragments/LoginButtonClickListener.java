/*
 * Starts an account and password login from the login button. It hides the keyboard, copies the
 * trimmed inputs into the fragment's account and password fields, and then calls the login service
 * with the fragment's loginHandler.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cynetix.haigou.api.ServiceApi;

/**
 * 登陆
 */
class LoginButtonClickListener implements View.OnClickListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginButtonClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		View currentView = fragment.getActivity().getCurrentFocus();
		if (currentView != null) {
			InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Kept on the fragment rather than in local variables, so the values stay available there
		// after the request returns; empty inputs are not checked here.
		fragment.account = fragment.usernameEdit.getText().toString().trim();
		fragment.password = fragment.passwordEdit.getText().toString().trim();
		ServiceApi.getInstance().login(fragment.account, fragment.password, fragment.getActivity(), fragment.loginHandler, LoginFragment.TAG, true);
	}
}
