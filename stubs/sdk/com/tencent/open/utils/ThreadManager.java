// Stand-in for the Tencent QQ SDK (not served on Maven Central): ThreadManager.getMainHandler, a
// Handler on the main looper.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private ThreadManager() {
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
