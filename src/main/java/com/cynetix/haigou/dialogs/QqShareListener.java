/*
 * Callback for a QQ share through the Tencent SDK. Cancel and error are only logged. On completion
 * it records a social event with Umeng analytics and, when a user is logged in, asks ServiceApi
 * for points under the key "share_product".
 */
package com.cynetix.haigou.dialogs;

import android.util.Log;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.analytics.social.UMPlatformData.UMedia;

class QqShareListener implements IUiListener {
	final ShareDialog dialog;
	
	QqShareListener(ShareDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCancel() {
		
		Log.d(ShareDialog.TAG, "onCancel");
	}

	@Override
	public void onError(UiError e) {
		
		Log.d(ShareDialog.TAG, "onError");
	}

	@Override
	public void onComplete(Object response) {
		Log.d(ShareDialog.TAG, "onComplete");
		// Without a login user, the literal text "null" is sent as both guid and name.
		String userGuid = "null";
		String name = "null";

		if (null != User.getLoginUser()) {
			userGuid = User.getLoginUser().getUserGuid();
			name = User.getLoginUser().getBuyerNick();
		}
		
		UMPlatformData umData = new UMPlatformData(
				UMedia.TENCENT_QQ, userGuid);
		// The gender is fixed rather than taken from the user.
		umData.setGender(UMPlatformData.GENDER.MALE);
		umData.setName(name);
		MobclickAgent.onSocialEvent(dialog.context, umData);
		
		if(null != User.getLoginUser()){
			ServiceApi.getInstance().getPoints(dialog.context, dialog.handler, ShareDialog.TAG, "share_product");
		}
	}
}
