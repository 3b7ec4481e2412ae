// Stand-in for the Umeng analytics SDK (the app's version is not served on Maven Central, and the
// real one sends reports to Umeng's servers): the MobclickAgent calls the app makes. Every call is
// fire-and-forget in the app, so here each one does nothing and nothing leaves the machine.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

import java.util.Map;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onSocialEvent(Context context, UMPlatformData... data) {
    }

    public static void onKillProcess(Context context) {
    }
}
