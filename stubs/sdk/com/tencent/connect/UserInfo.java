// Stand-in for the Tencent QQ SDK (not served on Maven Central): UserInfo. getUserInfo keeps the
// listener and reports nothing (the real one asks QQ's servers); a test hands it the user JSON.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    private final Context context;
    private final QQToken token;
    private IUiListener listener;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        this.listener = listener;
    }
}
