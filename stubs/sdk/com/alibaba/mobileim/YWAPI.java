// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the entry point that gives the IM
// kit of a user of an app, the same kit each time for the same user and app key.
package com.alibaba.mobileim;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {

    private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

    private YWAPI() {
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = userId + "/" + appKey;
        if (!kits.containsKey(key)) {
            kits.put(key, new YWIMKit(userId, appKey));
        }
        return kits.get(key);
    }
}
