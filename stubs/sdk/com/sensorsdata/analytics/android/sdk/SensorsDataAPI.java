// Stand-in for the Sensors Analytics SDK (the one on Maven Central does not fit): the analytics client.
// Events are kept in memory; nothing is sent to the server URL.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SensorsDataAPI {

    public enum DebugMode {
        DEBUG_OFF
    }

    private static SensorsDataAPI instance;

    private final String serverUrl;
    private final String configureUrl;
    private final DebugMode debugMode;
    private String distinctId;
    private final List<Event> events = new ArrayList<Event>();

    private SensorsDataAPI(String serverUrl, String configureUrl, DebugMode debugMode) {
        this.serverUrl = serverUrl;
        this.configureUrl = configureUrl;
        this.debugMode = debugMode;
    }

    /**
     * Sets up the shared instance; the one-argument sharedInstance returns it from then on.
     */
    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, String configureUrl, DebugMode debugMode) {
        if (instance == null) {
            instance = new SensorsDataAPI(serverUrl, configureUrl, debugMode);
        }
        return instance;
    }

    /**
     * The shared instance, or null before it is set up.
     */
    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        return instance;
    }

    public void trackInstallation(String eventName, JSONObject properties) throws InvalidDataException {
        events.add(new Event(eventName, distinctId, properties));
    }

    public void track(String eventName, JSONObject properties) throws InvalidDataException {
        events.add(new Event(eventName, distinctId, properties));
    }

    /**
     * Ties the events from now on to the signed-up user id.
     */
    public void trackSignUp(String newDistinctId, JSONObject properties) throws InvalidDataException {
        distinctId = newDistinctId;
        events.add(new Event("SignUp", distinctId, properties));
    }

    private static class Event {

        private final String name;
        private final String distinctId;
        private final String properties;

        Event(String name, String distinctId, JSONObject properties) {
            this.name = name;
            this.distinctId = distinctId;
            this.properties = properties == null ? null : properties.toString();
        }
    }
}
