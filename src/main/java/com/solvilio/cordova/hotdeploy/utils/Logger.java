/*
 * Writes a message at debug level to the Android log under the given tag.
 */
package com.solvilio.cordova.hotdeploy.utils;

/**
 * Log lines of the hot-deploy helpers, written to the Android log.
 */
public class Logger {

    public static void Log(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
