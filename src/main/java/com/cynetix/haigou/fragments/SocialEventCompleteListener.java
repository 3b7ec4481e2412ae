/*
 * QQ share callback for the order confirmation page. On completion it reports a social event to
 * Umeng analytics with the logged-in user's id and nickname, then calls
 * ConfirmOrderFragment.onCallback.
 */
package com.cynetix.haigou.fragments;

import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.listener.BaseUiListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

/**
 * 确认订单页 QQ 分享回调：记录分享埋点，并通知页面已分享，使分享优惠生效
 */
class SocialEventCompleteListener extends BaseUiListener {
    final ConfirmOrderFragment fragment;

    SocialEventCompleteListener(ConfirmOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Object response) {
        // With no logged-in user, the literal string "null" is reported as both uid and name.
        String uid = "null";
        String nickname = "null";
        // User.getLoginUser() is called again for each field, so each value comes from whatever it
        // returns at that moment.
        if (User.getLoginUser() != null) {
            uid = User.getLoginUser().getUserGuid();
            nickname = User.getLoginUser().getBuyerNick();
        }
        UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, uid);
        // Gender is always reported as male; no user data is read for it.
        umdata.setGender(UMPlatformData.GENDER.MALE);
        umdata.setName(nickname);
        MobclickAgent.onSocialEvent(fragment.getActivity(), umdata);

        // Runs only after the analytics report, and only from onComplete; no other BaseUiListener
        // callback is overridden here.
        fragment.onCallback();
    }
}
