// Stand-in for the Sina Weibo SDK (not served on Maven Central): SsoHandler. authorize keeps the
// listener and reports nothing (the real one opens the Weibo app); nothing reaches Weibo. The
// result comes back through the activity result, as with the real SDK: when the Intent given to
// authorizeCallBack carries a token ("access_token" among its extras), the kept listener gets its
// extras through onComplete.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final Activity activity;
    private final WeiboAuth weiboAuth;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
        this.weiboAuth = weiboAuth;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (listener != null && extras != null && extras.containsKey("access_token")) {
            listener.onComplete(extras);
        }
    }
}
