/*
 * Runs one Cordova plugin inside a unit test with no browser: the constructor registers the plugin
 * class under a service name with Cordova's own PluginManager, and exec drives it as cordova.exec
 * would. A proxied web view routes every result the plugin sends back, by callback id, into the
 * list that exec returned for that call. A test can therefore keep that list and check it after
 * later events have filled it, such as an answered login.
 */
package com.solvilio;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

/**
 * Hosts one plugin as a Cordova app does: Cordova's own PluginManager and CordovaInterfaceImpl over
 * an AppCompatActivity built by Robolectric. The web view stands for the JS side: it hands the
 * plugin its preferences (config.xml) and keeps what is sent back to each cordova.exec call.
 */
public class CordovaHost {

    /**
     * get() only instantiates the activity; Robolectric runs none of its lifecycle methods, such
     * as onCreate.
     */
    public final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
    public final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    public final CordovaPreferences preferences = new CordovaPreferences();
    /**
     * Maps each callback id made by exec to the list handed back for that call; entries are never
     * removed, so its size is the number of calls so far.
     */
    private final Map<String, List<PluginResult>> results = new HashMap<String, List<PluginResult>>();
    private final PluginManager pluginManager;
    private final String service;

    public CordovaHost(String service, Class<? extends CordovaPlugin> plugin) {
        this.service = service;
        // Only getPreferences and sendPluginResult do anything here; every other CordovaWebView
        // method gets null.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getPreferences")) {
                        return preferences;
                    }
                    if (method.getName().equals("sendPluginResult")) {
                        // args[0] is the result and args[1] its callback id, which exec has always
                        // registered before the plugin could answer.
                        results.get(args[1]).add((PluginResult) args[0]);
                    }
                    return null;
                });
        // The onload flag is false, so the plugin is made on the first exec and not here;
        // preferences set on this host after construction are in place when it first reads them.
        pluginManager = new PluginManager(webView, cordova,
                Collections.singletonList(new PluginEntry(service, plugin.getName(), false)));
    }

    /**
     * cordova.exec(ok, fail, service, action, args) from JS: the results this call receives, now and
     * later.
     */
    public List<PluginResult> exec(String action, String jsonArgs) {
        // Ids are the service name plus the call count: for "UmengPlugin" the first call gets
        // "UmengPlugin0", the next "UmengPlugin1".
        String callbackId = service + results.size();
        List<PluginResult> received = new ArrayList<PluginResult>();
        // The list is put in before the plugin runs, because a plugin that answers at once calls
        // sendPluginResult inside pluginManager.exec; later or keepCallback answers keep landing
        // in it after return.
        results.put(callbackId, received);
        pluginManager.exec(service, action, callbackId, jsonArgs);
        return received;
    }
}
