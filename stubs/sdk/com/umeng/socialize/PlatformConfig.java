// Stand-in for the Umeng share SDK (not served on Maven Central): the app keys of each platform.
// The keys are only kept; nothing is sent anywhere.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinKey;
    private static String weixinSecret;
    private static String sinaKey;
    private static String sinaSecret;
    private static String sinaRedirectUrl;
    private static String qqZoneKey;
    private static String qqZoneSecret;

    private PlatformConfig() {
    }

    public static void setWeixin(String key, String secret) {
        weixinKey = key;
        weixinSecret = secret;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sinaKey = key;
        sinaSecret = secret;
        sinaRedirectUrl = redirectUrl;
    }

    public static void setQQZone(String key, String secret) {
        qqZoneKey = key;
        qqZoneSecret = secret;
    }
}
