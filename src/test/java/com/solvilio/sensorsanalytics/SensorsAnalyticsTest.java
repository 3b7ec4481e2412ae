/*
 * Loads the SensorsAnalytics plugin twice, each time in a new CordovaHost with the CHANNEL
 * preference, and reads back by reflection what the Sensors stub recorded. The SDK instance is
 * static, so both plugin instances write to one event list. The test looks only at the events
 * added after it starts.
 */
package com.solvilio.sensorsanalytics;

import static org.junit.Assert.assertEquals;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solvilio.CordovaHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorsAnalyticsTest {

    @Test
    public void installOnceLaunchEachTimeAndSignUpCarryTheChannel() throws Exception {
        // Events the static instance already holds are skipped by counting them first; before any
        // setup, tracked() gives an empty list.
        int before = tracked().size();

        List<PluginResult> register = host().exec("trackRegister", "[\"u1\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), register.get(0).getStatus());
        // the plugin loaded a second time (the app restarted) tracks no second install
        host().exec("trackRegister", "[\"u2\"]");

        List<String> events = tracked().subList(before, tracked().size());
        // Trace: the first load tracks AppInstall and AppLaunch before any sign-up, so with a null
        // id, and then SignUp u1 sets the id. The second load tracks AppLaunch under the still-set
        // u1, tracks no install, then tracks SignUp u2.
        assertEquals("[AppInstall null, AppLaunch null, SignUp u1, AppLaunch u1, SignUp u2]", events.toString());
    }

    /**
     * Each call builds a new host, and so a new plugin, over the same static SDK instance.
     */
    private static CordovaHost host() {
        CordovaHost host = new CordovaHost("SensorsAnalytics", SensorsAnalytics.class);
        host.preferences.set("CHANNEL", "haigou");
        return host;
    }

    /**
     * The events the Sensors stand-in keeps (it has no accessor, as the SDK has none): "name distinctId",
     * each checked to carry the channel.
     */
    private static List<String> tracked() throws Exception {
        List<String> names = new ArrayList<String>();
        // The one-argument form only returns what the plugin set up, so the null context is not
        // used.
        SensorsDataAPI api = SensorsDataAPI.sharedInstance(null);
        if (api == null) {
            return names;
        }
        for (Object event : (List<?>) field(api, "events")) {
            // Properties are kept as a JSON string; every event must carry the CHANNEL preference
            // as $utm_source.
            assertEquals("haigou", new JSONObject((String) field(event, "properties")).getString("$utm_source"));
            names.add(field(event, "name") + " " + field(event, "distinctId"));
        }
        return names;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
