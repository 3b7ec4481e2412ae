// Stand-in for the Sina Weibo SDK (not served on Maven Central): IWeiboHandler.Response, which
// MainActivity implements to receive share results.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
