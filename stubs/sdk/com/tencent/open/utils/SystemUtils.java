// Stand-in for the Tencent QQ SDK (not served on Maven Central): SystemUtils.getAndroidSDKVersion,
// the running platform's API level.
package com.tencent.open.utils;

import android.os.Build;

public class SystemUtils {

    private SystemUtils() {
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
