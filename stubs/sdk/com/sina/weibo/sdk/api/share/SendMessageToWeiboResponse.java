// Stand-in for the Sina Weibo SDK (not served on Maven Central): the response to a share request.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
