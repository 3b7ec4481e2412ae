// Stand-in for the Sina Weibo SDK (not served on Maven Central): the share API as the app calls it.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    void registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    int getWeiboAppSupportAPI();

    boolean isWeiboAppSupportAPI();

    void sendRequest(SendMultiMessageToWeiboRequest request);
}
