/*
 * Runs UmengPlugin through CordovaHost and plays the platform's part by calling the host's
 * CordovaInterfaceImpl with permission and activity results. Intent extras stand for what the
 * platform reports. Each step asserts on the list its exec returned once the answer has been fed
 * in. All steps share one host and one plugin, so permission grants and the pending request carry
 * from step to step.
 */
package com.solvilio.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solvilio.CordovaHost;

import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {

    @Test
    public void sharesAndSignInsEndWithThePlatformsAnswer() throws Exception {
        CordovaHost host = new CordovaHost("UmengPlugin", UmengPlugin.class);
        // Four JSON strings (title, text, image URL, page URL) are left unbracketed so that each
        // call can append its own trailing arguments.
        String page = "\"标题\",\"内容\",\"http://127.0.0.1/i.png\",\"http://127.0.0.1/p/1\"";

        // a share that first asks for the permissions answers the platform once they are granted
        List<PluginResult> asked = host.exec("shareByType", "[" + page + ",\"qq\",false]");
        // Cordova numbers permission requests from 0, so 0 answers the plugin's first request; the
        // three grant results are 0, which is PERMISSION_GRANTED.
        host.cordova.onRequestPermissionResult(0, new String[3], new int[3]);
        // The host hands an activity result to the plugin that last asked for one and passes the
        // request code through.
        host.cordova.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("qq", asked.get(0).getStrMessage());

        // From here on these permissions are granted, so later calls go straight to the platform
        // without asking first.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);

        // the panel share waits for the platform picked on the panel to answer
        List<PluginResult> share = host.exec("share", "[" + page + "]");
        assertTrue(share.isEmpty());
        // The picked platform comes in the share_media extra and is answered lower-cased:
        // WEIXIN_CIRCLE gives weixin_circle.
        host.cordova.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("share_media", "WEIXIN_CIRCLE"));
        assertEquals("weixin_circle", share.get(0).getStrMessage());

        // a cancelled share answers success too, with the platform's name
        List<PluginResult> sina = host.exec("shareByType", "[" + page + ",\"sina\",false]");
        host.cordova.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.OK.ordinal(), sina.get(0).getStatus());
        assertEquals("sina", sina.get(0).getStrMessage());

        // only the image share shows the loading dialog, until the answer
        List<PluginResult> image = host.exec("shareImageByType", "[\"http://127.0.0.1/i.png\",\"qq\"]");
        // getLatestDialog is the dialog most recently shown, here the plugin's loading dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.cordova.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("qq", image.get(0).getStrMessage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // login hands the SDK's user info to JS unchanged; logout answers a status
        List<PluginResult> login = host.exec("login", "[\"qq\"]");
        // The uid and name extras stand for the user info and come back as fields of the JSON.
        host.cordova.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("uid", "qq-1").putExtra("name", "小明"));
        JSONObject user = new JSONObject(login.get(0).getMessage());
        assertEquals("qq-1", user.getString("uid"));
        assertEquals("小明", user.getString("name"));

        List<PluginResult> cancelled = host.exec("login", "[\"sina\"]");
        host.cordova.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), cancelled.get(0).getStatus());
        // A cancelled login gives ERROR with status -1, while the logout below gives status 0.
        assertEquals("-1", new JSONObject(cancelled.get(0).getMessage()).getString("status"));

        List<PluginResult> logout = host.exec("logout", "[\"wechat\"]");
        host.cordova.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("0", new JSONObject(logout.get(0).getMessage()).getString("status"));

        // no platform app is installed here; an unknown platform is no action of the plugin
        assertEquals("0", host.exec("checkAppInstalled", "[\"wechat\"]").get(0).getStrMessage());
        // The plugin does not handle douban, so Cordova answers INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.exec("login", "[\"douban\"]").get(0).getStatus());
    }
}
