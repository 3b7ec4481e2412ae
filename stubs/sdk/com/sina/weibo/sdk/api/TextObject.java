// Stand-in for the Sina Weibo SDK (not served on Maven Central): the text part of a share message.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
