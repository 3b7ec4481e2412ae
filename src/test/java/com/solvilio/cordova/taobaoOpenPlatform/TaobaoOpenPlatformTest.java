/*
 * Drives the TaobaoOpenPlatform plugin through CordovaHost against the stubbed OpenIM kit, in one
 * ordered scenario. The steps are calls before init, init, a login and logout whose server answer
 * the test gives itself through YWIMKit.answer, unread counts, and opening a service chat. Each
 * step relies on the state the earlier ones left, so the calls cannot be reordered.
 */
package com.solvilio.cordova.taobaoOpenPlatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.login.YWLoginState;
import com.solvilio.CordovaHost;

import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaobaoOpenPlatformTest {

    @Test
    public void loginAndLogoutEndWithTheServersAnswerAndUnreadCountsArePushed() throws Exception {
        CordovaHost host = new CordovaHost("TaobaoOpenPlatform", TaobaoOpenPlatform.class);
        // Set before the first exec, since the plugin is made then; the same key fetches the
        // plugin's kit below.
        host.preferences.set("TAOBAO_OPEN_PLATFORM_APPKEY", "23015524");

        // before init there is no IM kit: login is refused, the count is 0, a watch waits
        assertEquals(1, new JSONObject(host.exec("login", "[]").get(0).getMessage()).getInt("code"));
        assertEquals("0", host.exec("getUnreadCount", "[]").get(0).getMessage());
        // The list is kept: counts pushed later for this watch land in it.
        List<PluginResult> watch = host.exec("watchUnreadCount", "[]");
        assertTrue(watch.isEmpty());

        // init attaches the watch to the new kit, which pushes the count at once
        assertEquals(PluginResult.Status.OK.ordinal(), host.exec("init", "[\"buyer1\",\"pw\"]").get(0).getStatus());
        assertEquals("0", watch.get(0).getMessage());
        // keepCallback keeps the callback alive, so later pushes reach the same list.
        assertTrue(watch.get(0).getKeepCallback());

        // YWAPI keeps one kit per user and app key, so "buyer1" with "23015524" gives the very kit
        // that init made for the plugin.
        YWIMKit kit = YWAPI.getIMKitInstance("buyer1", "23015524");
        List<PluginResult> login = host.exec("login", "[]");
        // The stub login only stores the callback, so there is no result yet and the core stays
        // disconnected, hence the false below.
        assertTrue(login.isEmpty());
        assertEquals("false", host.exec("isCurrentLogined", "[]").get(0).getMessage());
        // Code 0 sets the core to success and calls onSuccess, which answers the login and pushes
        // a second count to the watch.
        kit.answer(0, null);
        assertEquals(PluginResult.Status.OK.ordinal(), login.get(0).getStatus());
        assertEquals(2, watch.size());
        assertEquals("true", host.exec("isCurrentLogined", "[]").get(0).getMessage());
        // getLoginState reports the state's getValue as a string.
        assertEquals(String.valueOf(YWLoginState.success.getValue()), host.exec("getLoginState", "[]").get(0).getMessage());

        // a new account has no conversations: nothing is unread, in total or with one seller
        assertEquals("0", host.exec("getUnreadCount", "[]").get(0).getMessage());
        // With a seller id the count comes from that seller's conversation, and the stub finds
        // none, so it is 0.
        assertEquals("0", host.exec("getUnreadCount", "[\"seller1\",null]").get(0).getMessage());

        // the chat opens, then success, with no goods message sent (no conversation yet)
        List<PluginResult> chat = host.exec("openServiceSession", "[\"shop:7\",3,{\"goodsId\":\"g1\"}]");
        assertNotNull(shadowOf(host.activity).getNextStartedActivity());
        assertEquals(PluginResult.Status.OK.ordinal(), chat.get(0).getStatus());

        List<PluginResult> logout = host.exec("logout", "[]");
        // A non-zero code goes to onError, whose code and info reach JS as the code and
        // description of a JSON error.
        kit.answer(7, "网络错误");
        JSONObject error = new JSONObject(logout.get(0).getMessage());
        assertEquals(7, error.getInt("code"));
        assertEquals("网络错误", error.getString("description"));
    }
}
