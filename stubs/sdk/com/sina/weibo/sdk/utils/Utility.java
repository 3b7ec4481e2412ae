// Stand-in for the Sina Weibo SDK (not served on Maven Central): Utility.generateGUID, a fresh
// random id for a share object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
