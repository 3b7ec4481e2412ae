/*
 * Reports a completed share to Umeng analytics through MobclickAgent.onSocialEvent. The event is
 * tagged as a QQ platform event and carries the logged-in user's GUID and nickname.
 */
package com.cynetix.haigou.fragments;

import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.listener.BaseUiListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

/**
 * 埋点监听
 * ClassName: ShareStatListener
 */
class ShareStatListener extends BaseUiListener {
    final ActivityDetailFragment fragment;

    ShareStatListener(ActivityDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Object response) {
        // If no user is logged in, the literal string "null" is sent for both values. The gender
        // is always reported as male.
        String uid = "null";
        String nickname = "null";
        if (User.getLoginUser() != null) {
            uid = User.getLoginUser().getUserGuid();
            nickname = User.getLoginUser().getBuyerNick();
        }
        UMPlatformData platformData = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, uid);
        platformData.setGender(UMPlatformData.GENDER.MALE);
        platformData.setName(nickname);
        MobclickAgent.onSocialEvent(fragment.getActivity(), platformData);
    }
}
