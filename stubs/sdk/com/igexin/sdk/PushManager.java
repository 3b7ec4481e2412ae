// Stand-in for the Getui push SDK (not served on Maven Central): PushManager. initialize does
// nothing visible and opens no connection; pushes would reach the app's PushReceiver as broadcasts,
// which a test can send itself.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
