// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the entry point that makes an IM
// kit for a user of an app.
package com.alibaba.mobileim;

public class YWAPI {

    private YWAPI() {
    }

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(userId, appKey);
    }
}
