/*
 * Runs the same login as the login button when the keyboard's "go" action fires. It hides the
 * keyboard, stores the trimmed account and password on the fragment and calls the login service
 * with loginHandler.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cynetix.haigou.api.ServiceApi;

/**
 * 输入法登录动作监听
 */
class LoginSubmitEditorListener implements TextView.OnEditorActionListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginSubmitEditorListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			View currentView = fragment.getActivity().getCurrentFocus();
			if (currentView != null) {
				InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			fragment.account = fragment.usernameEdit.getText().toString().trim();
			fragment.password = fragment.passwordEdit.getText().toString().trim();
			ServiceApi.getInstance().login(fragment.account, fragment.password, fragment.getActivity(), fragment.loginHandler, LoginFragment.TAG, true);
		}
		// Returns false even after starting a login, so the editor's default handling of the
		// action still runs; actions other than "go" are ignored.
		return false;
	}
}
