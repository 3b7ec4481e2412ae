// Stand-in for the Sina Weibo SDK (not served on Maven Central): WeiboShareSDK.createWeiboAPI.
// The API it returns answers as if a Weibo app with share API level 10351 is installed, so the
// app's own code runs up to sendRequest; sendRequest sends nothing and reports nothing, and nothing
// reaches Weibo. A result comes back as it does from the Weibo app, in an Intent: when the Intent
// given to handleWeiboResponse carries a response (the BaseResponse bundle keys), the handler gets
// it as a SendMessageToWeiboResponse.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi();
    }

    private static class ShareApi implements IWeiboShareAPI {

        /**
         * Empty in this stub; the Weibo SDK's registerApp registers the app key with the installed
         * Weibo client.
         */
        @Override
        public void registerApp() {
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResponse.KEY_ERR_CODE)) {
                return false;
            }
            SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
            response.fromBundle(extras);
            handler.onResponse(response);
            return true;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return 10351;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return true;
        }

        @Override
        public void sendRequest(SendMultiMessageToWeiboRequest request) {
        }
    }
}
