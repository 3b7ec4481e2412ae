/*
 * Sets up the analytics SDK when the plugin loads and records usage events from it. Server and
 * configure URLs and three campaign values are read from the app's preferences, and the campaign
 * values are gathered into a shared properties object. That object goes with an install event on
 * the first run, a launch event on every initialize, and the sign-up sent when JavaScript calls
 * "trackRegister". execute relies on initialize having run first, since it reads both the activity
 * and the properties it sets.
 */
package com.solvilio.sensorsanalytics;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorsAnalytics extends CordovaPlugin {

    private Activity activity;
    /**
     * Campaign properties built once in initialize and reused unchanged for the install, launch
     * and sign-up events.
     */
    private JSONObject properties;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activity = cordova.getActivity();
        String SA_SERVER_URL = preferences.getString("SA_SERVER_URL", "");
        String SA_CONFIGURE_URL = preferences.getString("SA_CONFIGURE_URL", "");
        // Debug mode is fixed off; no preference can change it.
        SensorsDataAPI.DebugMode SA_DEBUG_MODE = SensorsDataAPI.DebugMode.DEBUG_OFF;
        String utmSource = preferences.getString("CHANNEL", "");
        String utmMedium = preferences.getString("SA_UTM_MEDIUM", "");
        String utmCampaign = preferences.getString("SA_UTM_CAMPAIGN", "");
        SensorsDataAPI.sharedInstance(activity, SA_SERVER_URL, SA_CONFIGURE_URL, SA_DEBUG_MODE);
        try{
            properties = new JSONObject();
            properties.put("$utm_source",utmSource);
            properties.put("$utm_medium",utmMedium);
            properties.put("$utm_campaign",utmCampaign);
            SharedPreferences settings = activity.getSharedPreferences("SensorsAnalyticsPreferences", 0);
            // A missing key reads as true, so only the first run after install sends the install
            // event; the flag is then saved as false.
            if (settings.getBoolean("first_time", true)) {
                SensorsDataAPI.sharedInstance(activity).trackInstallation("AppInstall",properties);
                settings.edit().putBoolean("first_time",false).apply();
            }
            SensorsDataAPI.sharedInstance(activity).track("AppLaunch",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("trackRegister".equals(action)) {
            String id = args.getString(0);
            try {
                SensorsDataAPI.sharedInstance(activity).trackSignUp(id,properties);
                callbackContext.success();
            } catch (InvalidDataException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
        }
        // Returns true for every action, so an unknown action is never reported as invalid and its
        // callback gets no answer.
        return true;
    }
}
