/*
 * Connects JavaScript calls to the Umeng social SDK for sharing, platform login and logout, and
 * checking whether an app is installed. initialize reads the WeChat, Weibo and QQ keys from
 * preferences into PlatformConfig and creates the share API and a loading dialog. The three share
 * actions each build a ShareAction into a field. It starts on the UI thread once storage, location
 * and phone permissions are all held; otherwise the permissions are requested, and
 * onRequestPermissionResult uses shareType to start the stored action. execute registers the
 * plugin for activity results, which onActivityResult passes on to the SDK.
 */
package com.solvilio.umeng;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cynetix.haigou.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengPlugin extends CordovaPlugin {

    private Activity activity;
    private UMShareAPI mShareAPI;
    /**
     * The most recently built share, kept so the permission callback can start it after the grant.
     */
    private ShareAction shareAction;
    /**
     * Only the image share shows this dialog, in its onStart; every share outcome dismisses it
     * through closeDialog.
     */
    private ShareLoaing myDialog;
    /**
     * mCallbackContext and shareType hold the latest call, so the permission callback can answer
     * it and resume the matching share. A new call before permissions return replaces both.
     */
    private CallbackContext mCallbackContext;
    /**
     * Holds one of "share", "shareByType" or "shareImageByType"; login, logout and the install
     * check leave it unchanged.
     */
    private String shareType;

    String TAG = "UmengPlugin";

    /**
     * Every share needs all three of these. Their order must match permissionsCh, because both
     * arrays are read with the same index.
     */
    String [] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };
    /**
     * Readable labels matched by index to permissions; when one is refused, its label is sent back
     * to JavaScript.
     */
    String [] permissionsCh = {
            "读写手机存储","通过网络或卫星对您的手机定位","拨打电话"
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activity = cordova.getActivity();
        mShareAPI = UMShareAPI.get(activity);
        // Built once and reused for every image share.
        myDialog = new ShareLoaing(cordova.getActivity(), R.style.ProgressHUD);

        // Each missing key falls back to an empty string, and that empty value is still passed to
        // PlatformConfig.
        String qqAppKey = preferences.getString("QQ_APPKEY", "");
        String qqAppSecret = preferences.getString("QQ_APPSECRET", "");
        String wechatAppKey = preferences.getString("WECHAT_APPKEY", "");
        String wechatAppSecret = preferences.getString("WECHAT_APPSECRET", "");
        String sinaAppKey = preferences.getString("SINA_APPKEY", "");
        String sinaAppSecret = preferences.getString("SINA_APPSECRET", "");
        String sinaRedirectUrl = preferences.getString("SINA_REDIRECT_URL", "");

        PlatformConfig.setWeixin(wechatAppKey, wechatAppSecret);

        PlatformConfig.setSinaWeibo(sinaAppKey, sinaAppSecret,sinaRedirectUrl);

        PlatformConfig.setQQZone(qqAppKey, qqAppSecret);
        Log.e("分享key和secret=======","QQ:"+qqAppKey+"/////////微信:"+wechatAppKey+"/////////SINA:"+sinaAppKey);

        preferences.getString("CHANNEL", "");
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Set on every call so that results from external platform apps reach onActivityResult and
        // then the SDK.
        cordova.setActivityResultCallback(this);
        // Stored before the action is chosen, so any call, even a login, replaces the callback a
        // pending permission request would answer.
        mCallbackContext = callbackContext;

        if ("share".equals(action)) {
            shareType=action;
            String title = args.getString(0);
            String text = args.getString(1);
            args.getString(2);
            String targetUrl = args.getString(3);

            // Argument 2 is the thumbnail image source, passed to UMImage as a string.
            UMImage image = new UMImage(activity, args.getString(2));

            // open() shows these five platforms as a chooser; share() would post straight to one
            // platform.
            SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

            UMWeb umWeb = new UMWeb(targetUrl);
            umWeb.setTitle(title);
            umWeb.setDescription(text);
            umWeb.setThumb(image);
            shareAction = new ShareAction(activity);
            shareAction.setDisplayList(displaylist);
            shareAction.withMedia(umWeb);
            // Result, error and cancel all call success with the platform's name in lower case.
            // JavaScript therefore gets the platform back but cannot tell the three outcomes
            // apart.
            shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Log.e(TAG, "onError: " + t.toString());
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }
            });
            // Opening the chooser shows views, so it is posted to the UI thread. Without the
            // permissions the share waits for onRequestPermissionResult.
            if (hasPermisssion()) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        shareAction.open();
                    }
                });
            }
            else {
                // The permission result arrives in onRequestPermissionResult, which opens the
                // chooser because shareType is "share".
                PermissionHelper.requestPermissions(this, 0, permissions);
            }
            return true;
        }
        else if("shareByType".equals(action)) {
            shareType=action;
            String title = args.getString(0);
            String text = args.getString(1);
            args.getString(2);
            String targetUrl = args.getString(3);
            String mType = args.getString(4);
            // Argument 5 must be present for every type, because getBoolean throws JSONException
            // when it is missing.
            Boolean sinaLinkCard = args.getBoolean(5);
            // Maps "wxsession", "wxtimeline", "qq", "qzone" and "sina" to platforms; any other
            // string leaves this null, and it goes to setPlatform as it is.
            SHARE_MEDIA mSHAREMedia = null;
            if(mType.equals("wxsession")){
                mSHAREMedia = SHARE_MEDIA.WEIXIN;
            }else if(mType.equals("wxtimeline")){
                mSHAREMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            }else if(mType.equals("qq")){
                mSHAREMedia = SHARE_MEDIA.QQ;
            }else if(mType.equals("qzone")){
                mSHAREMedia = SHARE_MEDIA.QZONE;
            }else if(mType.equals("sina")){
                mSHAREMedia = SHARE_MEDIA.SINA;
            }

            UMImage image = new UMImage(activity, args.getString(2));
            UMWeb umWeb = new UMWeb(targetUrl);
            umWeb.setTitle(title);
            umWeb.setDescription(text);
            umWeb.setThumb(image);
            shareAction = new ShareAction(activity);
            shareAction.setPlatform(mSHAREMedia);
            // For Weibo without a link card, the post is plain text and the image instead of a web
            // card. For example, title "A", text "B" and URL "u" give "A\r\nB\r\nu".
            if(mType.equals("sina") && !sinaLinkCard){
                shareAction.withText(title+"\r\n"+text+"\r\n"+targetUrl);
                shareAction.withMedia(image);
            }else{
                shareAction.withMedia(umWeb);
            }
            shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Log.e(TAG, "onError: " + t.toString());
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }
            });
            if (hasPermisssion()) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Posts straight to the platform chosen above, with no chooser.
                        shareAction.share();
                    }
                });
            }
            else {
                PermissionHelper.requestPermissions(this, 0, permissions);
            }
            return true;
        }
        else if("shareImageByType".equals(action)) {
            shareType=action;
            // The order differs from the other shares: argument 0 is the image and argument 1 is
            // the platform type.
            String mType = args.getString(1);
            SHARE_MEDIA mSHAREMedia = null;
            if(mType.equals("wxsession")){
                mSHAREMedia = SHARE_MEDIA.WEIXIN;
            }else if(mType.equals("wxtimeline")){
                mSHAREMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            }else if(mType.equals("qq")){
                mSHAREMedia = SHARE_MEDIA.QQ;
            }else if(mType.equals("qzone")){
                mSHAREMedia = SHARE_MEDIA.QZONE;
            }else if(mType.equals("sina")){
                mSHAREMedia = SHARE_MEDIA.SINA;
            }
            UMImage image = new UMImage(activity, args.getString(0));
            shareAction = new ShareAction(activity);
            shareAction.setPlatform(mSHAREMedia);
            shareAction.withMedia(image);
            shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    // Of the share flows, only this one shows the loading dialog, when the SDK
                    // starts the share.
                    myDialog.show();
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Log.e(TAG, "onError: " + t.toString());
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Log.e("szss",platform.toString().toLowerCase());
                    callbackContext.success(platform.toString().toLowerCase());
                    closeDialog();
                }
            });

            if (hasPermisssion()) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        shareAction.share();
                    }
                });
            }
            else {
                PermissionHelper.requestPermissions(this, 0, permissions);
            }
            return true;
        }
        else if("logout".equals(action)) {
            String type = args.getString(0);
            SHARE_MEDIA platform;

            // Only "sina", "qq" and "wechat" are accepted; any other type returns false, which
            // Cordova reports as an invalid action.
            if(type.equals("sina")){
                platform = SHARE_MEDIA.SINA;
            }else if(type.equals("qq")) {
                platform = SHARE_MEDIA.QQ;
            } else if(type.equals("wechat")) {
                platform = SHARE_MEDIA.WEIXIN;
            } else {
                return false;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Removes the stored authorization for the platform. Completion answers
                    // {"status":"0"}; error or cancel answers through the error callback with
                    // {"status":"-1"}.
                    mShareAPI.deleteOauth(activity, platform, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                            Map<String, String> jsonMap = new HashMap<String, String>();
                            jsonMap.put("status", "0");

                            JSONObject jsonObject = new JSONObject(jsonMap);
                            callbackContext.success(jsonObject);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            Map<String, String> jsonMap = new HashMap<String, String>();
                            jsonMap.put("status", "-1");

                            JSONObject jsonObject = new JSONObject(jsonMap);
                            callbackContext.error(jsonObject);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {
                            Map<String, String> jsonMap = new HashMap<String, String>();
                            jsonMap.put("status", "-1");

                            JSONObject jsonObject = new JSONObject(jsonMap);
                            callbackContext.error(jsonObject);
                        }
                    });;
                }
            });
            return true;
        }
        else if("login".equals(action)) {
            String type = args.getString(0);
            SHARE_MEDIA platform;

            if(type.equals("sina")){
                platform = SHARE_MEDIA.SINA;
            }else if(type.equals("qq")) {
                platform = SHARE_MEDIA.QQ;
            } else if(type.equals("wechat")) {
                platform = SHARE_MEDIA.WEIXIN;
            } else {
                return false;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Signs in and fetches the user profile. On success the SDK's string map is
                    // returned as JSON fields; an error adds the throwable's message as "msg".
                    mShareAPI.getPlatformInfo(activity, platform, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            JSONObject jsonObject = new JSONObject(map);
                            callbackContext.success(jsonObject);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            Map<String, String> jsonMap = new HashMap<String, String>();
                            jsonMap.put("status", "-1");
                            jsonMap.put("msg", throwable.getMessage());

                            JSONObject jsonObject = new JSONObject(jsonMap);
                            callbackContext.error(jsonObject);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {
                            Map<String, String> jsonMap = new HashMap<String, String>();
                            jsonMap.put("status", "-1");

                            JSONObject jsonObject = new JSONObject(jsonMap);
                            callbackContext.error(jsonObject);
                        }
                    });
                }
            });
            return true;
        }
        else if("checkAppInstalled".equals(action)) {
            String type = args.getString(0);
            boolean res;

            // Only QQ and WeChat can be checked. The answer is sent at once on the calling thread
            // as the string "1" or "0".
            if(type.equals("qq")) {
                res = mShareAPI.isInstall(activity, SHARE_MEDIA.QQ);
            } else if(type.equals("wechat")) {
                res = mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
            } else {
                return false;
            }
            callbackContext.success(res ? "1" : "0");
            return true;
        }
        // Actions that are not listed return false, so Cordova reports them as invalid.
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException
    {
        PluginResult result;
        boolean isMainThread = (Thread.currentThread().getName() == "main");
        Log.e(TAG,"------->"+isMainThread);
        // The callback is null only if execute has never run; in that case the grant is ignored
        // and nothing is started.
        if(mCallbackContext != null) {
            // grantResults follows the order of the requested array, which is always
            // this.permissions, so permissionsCh[i] names the same permission. If storage is
            // granted and location refused, the result carries permissionsCh[1] and the share is
            // not started.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    LOG.d(TAG, permissionsCh[i] + " Permission Denied!");
                    result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, permissionsCh[i]);
                    mCallbackContext.sendPluginResult(result);
                    return;
                }
            }
            // All permissions granted: continue the share that was waiting for them
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Restarts the pending share the way its action would have: the chooser for
                    // "share", a direct post for the other two.
                    if(shareType.equals("share")){
                        shareAction.open();
                    }else if(shareType.equals("shareByType")){
                        shareAction.share();
                    }else if(shareType.equals("shareImageByType")){
                        shareAction.share();
                    }
                }
            });
        }
    }

    @Override
    public boolean hasPermisssion()
    {
        // Returns false at the first permission not held; true only when all three are granted.
        for(String p : permissions)
        {
            if(!PermissionHelper.hasPermission(this, p))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermissions(int requestCode)
    {
        // Requests the same full set that the share flows check, under whatever code the caller
        // gives.
        PermissionHelper.requestPermissions(this, requestCode, permissions);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK finish login and share flows that came back from an external platform app.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }


    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the SDK's resources when the plugin is destroyed.
        mShareAPI.release();
    }

    /**
     * Called from every share outcome. It also runs when the dialog was never shown, since only
     * the image share shows it.
     */
    private void closeDialog() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }
}
