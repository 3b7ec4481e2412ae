// Stand-in for the Sina Weibo SDK (not served on Maven Central): the message a share request carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
