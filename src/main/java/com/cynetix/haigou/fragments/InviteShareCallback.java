/*
 * On a completed share, reports a QQ social event to the Umeng analytics agent and shows a success
 * toast. The logged-in user's guid and nickname are sent; without a login, the literal text "null"
 * is sent for both.
 */
package com.cynetix.haigou.fragments;

import android.widget.Toast;

import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.listener.BaseUiListener;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

/**
 * 分享回调监听
 */
class InviteShareCallback extends BaseUiListener {
	final InviteFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	InviteShareCallback(InviteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Object response) {
		String userGuid = "null";
		String userName = "null";
		if (User.getLoginUser() != null) {
			userGuid = User.getLoginUser().getUserGuid();
			userName = User.getLoginUser().getBuyerNick();
		}
		// The platform data is built from the guid, and then given a fixed gender and the name.
		UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, userGuid);
		umdata.setGender(UMPlatformData.GENDER.MALE);
		umdata.setName(userName);
		MobclickAgent.onSocialEvent(fragment.getActivity(), umdata);

		SZSSToast.makeText(fragment.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
	}
}
