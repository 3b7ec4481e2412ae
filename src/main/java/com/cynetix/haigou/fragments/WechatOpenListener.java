/*
 * Click handler that creates a WeChat API object from the fragment's activity and asks it to open
 * the WeChat app.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//点击打开微信联系微信客服的点击监听器
class WechatOpenListener implements View.OnClickListener {
    final ContactUsFragment contactUsFragment;

    WechatOpenListener(ContactUsFragment fragment){
        super();
        this.contactUsFragment = fragment;
    }

    /**
     * Opens the WeChat app. ContactUsFragment sets ContactUsWechatClickListener on the same row right
     * after this one, so that one is what a click runs.
     */
    public void onClick(View view) {
        // A new API object is created on every click, and the false argument turns off
        // createWXAPI's signature check.
        WXAPIFactory.createWXAPI(contactUsFragment.getActivity(), "YOUR_WECHAT_APP_ID", false).openWXApp();
    }
}
