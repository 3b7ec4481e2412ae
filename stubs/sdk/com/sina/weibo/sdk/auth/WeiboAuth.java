// Stand-in for the Sina Weibo SDK (not served on Maven Central): WeiboAuth and its AuthInfo, which
// only hold the app key, redirect URL and scope the app gives them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    private final AuthInfo authInfo;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.authInfo = new AuthInfo(context, appKey, redirectUrl, scope);
    }

    public static class AuthInfo {

        private final String appKey;
        private final String redirectUrl;
        private final String scope;

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
            this.scope = scope;
        }
    }
}
