/*
 * Passes the JSON result delivered to this BaseUiListener to LoginFragment.handleQqToken; every
 * other callback keeps the inherited behavior.
 */
package com.cynetix.haigou.fragments;

import com.cynetix.haigou.listener.BaseUiListener;

import org.json.JSONObject;

/**
 * 登陆成功获取用户Token回调
 */
class LoginCallback extends BaseUiListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginCallback(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onJsonResult(JSONObject json) {
		fragment.handleQqToken(json);
	}
}
