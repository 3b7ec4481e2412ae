// Stand-in for the Tencent QQ SDK (not served on Maven Central): the token Tencent.getQQToken hands
// to UserInfo. The app never names the type; it only passes it on.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private final String accessToken;
    private final String openId;

    public QQToken(String appId, String accessToken, String openId) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.openId = openId;
    }
}
