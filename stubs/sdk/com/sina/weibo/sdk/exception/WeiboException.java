// Stand-in for the Sina Weibo SDK (not served on Maven Central): the error WeiboAuthListener gets.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
