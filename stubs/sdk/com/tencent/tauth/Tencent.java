// Stand-in for the Tencent QQ SDK (not served on Maven Central): the Tencent entry point as the app
// calls it. Nothing talks to QQ or the network. login, loginServerSide and shareToQQ keep the
// listener the app registered and return without reporting anything, as the real SDK does while
// the QQ app is open. A result comes back the way the real one does, through the activity result:
// handleResultData / onActivityResultData hand the JSON text in the Intent extra "key_response"
// to the given listener as onComplete(JSONObject), and do nothing when the Intent carries none.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String KEY_RESPONSE = "key_response";

    private final String appId;
    private final Context context;
    private IUiListener listener;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return handleResultData(data, listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra(KEY_RESPONSE)) {
            return false;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
        return true;
    }

    /**
     * Answers as if the QQ app is installed, so the app's own flow goes on to login.
     */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        this.listener = listener;
    }

    public void loginServerSide(Fragment fragment, String scope, IUiListener listener) {
        this.listener = listener;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        this.listener = listener;
    }

    /**
     * The app also calls handleResultData with the same Intent, which hands the result over, so
     * nothing is dispatched here a second time.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, accessToken, openId);
    }
}
