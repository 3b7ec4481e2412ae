// Stand-in for the Umeng share SDK (not served on Maven Central): sign-in, sign-out, shares and the
// installed-app check. No platform is reached: sign-in, sign-out and shares report nothing by
// themselves, and the listener the caller registered is kept. The platform's answer comes back the
// way the real one does, through the activity result the caller forwards to onActivityResult (a test
// hands it in there).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    private SHARE_MEDIA authPlatform;
    private UMAuthListener authListener;
    private SHARE_MEDIA sharePlatform;
    private UMShareListener shareListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authPlatform = platform;
        authListener = listener;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authPlatform = platform;
        authListener = listener;
    }

    /**
     * A ShareAction's share waits here for the platform's answer; platform is null for the panel.
     */
    void share(SHARE_MEDIA platform, UMShareListener listener) {
        sharePlatform = platform;
        shareListener = listener;
    }

    /**
     * True when the platform's own app is installed on the device.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String packageName;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                packageName = "com.tencent.mm";
                break;
            case QQ:
            case QZONE:
                packageName = "com.tencent.mobileqq";
                break;
            default:
                packageName = "com.sina.weibo";
                break;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The platform's activity answers the pending sign-in, sign-out or share here. RESULT_OK completes
     * a sign-in with the intent's extras as the user info, or reports the share done; any other
     * result code cancels. A share from the panel is to the platform named in the extra
     * "share_media" (the one picked on the panel).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authListener != null) {
            UMAuthListener listener = authListener;
            authListener = null;
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> info = new HashMap<String, String>();
                Bundle extras = data == null ? null : data.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        info.put(key, String.valueOf(extras.get(key)));
                    }
                }
                listener.onComplete(authPlatform, 0, info);
            } else {
                listener.onCancel(authPlatform, 0);
            }
        } else if (shareListener != null) {
            UMShareListener listener = shareListener;
            shareListener = null;
            SHARE_MEDIA platform = sharePlatform;
            if (data != null && data.hasExtra("share_media")) {
                platform = SHARE_MEDIA.valueOf(data.getStringExtra("share_media"));
            }
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(platform);
            } else {
                listener.onCancel(platform);
            }
        }
    }

    public void release() {
        authPlatform = null;
        authListener = null;
        sharePlatform = null;
        shareListener = null;
    }
}
