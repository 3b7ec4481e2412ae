// Stand-in for the Sina Weibo SDK (not served on Maven Central): the response codes MainActivity
// switches on (compile-time constants).
package com.sina.weibo.sdk.constant;

public class WBConstants {

    private WBConstants() {
    }

    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;

        private ErrorCode() {
        }
    }
}
