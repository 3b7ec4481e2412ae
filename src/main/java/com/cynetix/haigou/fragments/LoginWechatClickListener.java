/*
 * Starts a WeChat login by creating the WeChat API object on the fragment, setting loginType to 1
 * and sending an authorization request with the user-info scope.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登陆
 */
class LoginWechatClickListener implements View.OnClickListener {
	/**
	 * LoginFragment
	 */
	final LoginFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	LoginWechatClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		fragment.wxApi = WXAPIFactory.createWXAPI(fragment.getActivity(), "YOUR_WECHAT_APP_ID", false);
		fragment.loginType = 1;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value is returned with the authorization response, which lets that reply be
		// matched to this request.
		req.state = "wechat_get_code";
		if (null != fragment.wxApi) {
			fragment.wxApi.sendReq(req);
		}
	}
}
