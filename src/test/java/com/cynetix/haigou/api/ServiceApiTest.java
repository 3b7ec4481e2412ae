/*
 * Round-trips requests from ServiceApi and HttpManager to a server and back. Most tests use the
 * server of ShopServerRule; the progress and truncation tests use a small loopback server that
 * serve() starts. Every reply lands in one shared Replies object, is read back with await, and is
 * parsed with the same JsonResponseParser method the app uses. login() is the starting point for
 * the cart and order tests, which set the returned User as the logged-in user before calling the
 * cart API.
 */
package com.cynetix.haigou.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.OrderLine;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.http.HttpManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Round trips ServiceApi -> HttpManager -> the shop server stand-in -> the caller's parser. */
@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShopServerRule.Replies replies = new ShopServerRule.Replies();

    private Map<String, Object> login(String username, String password) {
        // The reply is handed to parseUser, whose map carries the server's code and, on success,
        // the User.
        ServiceApi.getInstance().login(username, password, context, replies, "test", false);
        return JsonResponseParser.parseUser((JSONObject) replies.await(65793));
    }

    @Test
    public void loginChecksThePassword() {
        Map<String, Object> ok = login("13800000001", "123456");
        // Code 1 is success, and the map's user must be the account that asked.
        assertEquals(1, ok.get("code"));
        assertEquals("13800000001", ((User) ok.get("user")).getMobileNumber());

        // The same account with a wrong password comes back with code 1007 instead of 1.
        assertEquals(1007, login("13800000001", "wrong").get("code"));
    }

    /** Answers the first n requests on a loopback port with the reply (after the status line) once all n came. */
    private static String serve(final int n, final String reply) throws IOException {
        // Port 0 lets the system choose a free port, and the backlog of n lets all n connections
        // wait while the thread accepts them one by one.
        final ServerSocket server = new ServerSocket(0, n, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            List<Socket> sockets = new ArrayList<Socket>();
            try {
                // Every connection is accepted and its request head is read before anyone is
                // answered, so all n requests are in flight at the same time.
                while (sockets.size() < n) {
                    sockets.add(server.accept());
                    BufferedReader head = new BufferedReader(new InputStreamReader(sockets.get(sockets.size() - 1).getInputStream()));
                    // The head ends at the first empty line; GET requests carry no body, so
                    // nothing more is read.
                    while (!head.readLine().isEmpty()) {
                    }
                }
                // Answers are sent only once all n have arrived, which is what makes the two
                // progress dialogs of the test overlap.
                for (Socket s : sockets) {
                    // The reply string follows the status line, so callers supply the headers, the
                    // blank line and the body themselves.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + reply).getBytes("UTF-8"));
                    s.close();
                }
                server.close();
            } catch (IOException e) {
            }
        }).start();
        // Callers use the returned URL as the request address.
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    @Test
    public void twoRequestsWithProgressEachDismissTheirOwn() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = serve(2, "Content-Length: 2\r\n\r\n{}");
        // The true argument asks for a progress dialog; the two calls use request codes 1 and 2.
        HttpManager.getInstance().get(activity, url, replies, "test", 1, null, true, null);
        HttpManager.getInstance().get(activity, url, replies, "test", 2, null, true, null);
        replies.await(1);
        replies.await(2);

        // Two dialogs shown and none still showing means each reply dismissed its own dialog, not
        // one dialog dismissed twice.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aBodyCutShortReachesTheCallerAsAFailure() throws IOException {
        // The header promises 100 bytes, but only a few are sent before the socket closes, so the
        // body ends early.
        HttpManager.getInstance().get(context, serve(1, "Content-Length: 100\r\n\r\n{\"code\":"), replies, "test", 1, null, false, null);

        // The failure comes back through the same Replies object as the app's error text, not as
        // an exception.
        assertEquals("访问出错，请重试~", replies.await(15658734));
    }

    @Test
    public void addedCartLineIsListed() {
        // The cart calls below are made for this user, so it must be set first.
        User.setLoginUser((User) login("13800000001", "123456").get("user"));

        // Adds a quantity of 2 of one product with one attribute; the returned cart id identifies
        // the new line.
        ServiceApi.getInstance().addCart(context, replies, "test", "p1001", "2", "a1002");
        Map<String, Object> added = JsonResponseParser.parseCartId((JSONObject) replies.await(66306));
        assertEquals(1, added.get("code"));

        ServiceApi.getInstance().getCart(context, replies, "test", null);
        Map<String, Object> cart = JsonResponseParser.parseCartList((JSONObject) replies.await(66305));
        Cart line = null;
        // The account's cart may already hold other lines, so the new line is found by the cart id
        // returned above.
        for (Cart c : (List<Cart>) cart.get("cartList")) {
            if (added.get("cartId").equals(c.getId())) {
                line = c;
            }
        }
        assertNotNull(line);
        assertEquals(2, line.getAmount());
        assertEquals("p1001", line.getProduct().getProductGuid());
    }

    @Test
    public void orderIsMadeFromTheCartLinesWithItsTotal() {
        // A different account is used here, so the single cart line asserted below is not mixed
        // with the lines the other cart test adds.
        User.setLoginUser((User) login("13800000003", "pass2016").get("user"));
        ServiceApi.getInstance().addCart(context, replies, "test", "p1004", "3", "a4001");
        String cartId = (String) JsonResponseParser.parseCartId((JSONObject) replies.await(66306)).get("cartId");

        ServiceApi.getInstance().getCart(context, replies, "test", null);
        List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
        for (Cart c : (List<Cart>) JsonResponseParser.parseCartList((JSONObject) replies.await(66305)).get("cartList")) {
            // Every cart line becomes an OrderLine request map with the line's product, attribute
            // and amount.
            lines.add(new OrderLine(c.getProduct().getProductGuid(), c.getAttribute().getAttributeGuid(), c.getAmount(), false).getHttpRequestMap());
        }
        // The cart id is passed with the order lines, alongside the address and receiver fields.
        ServiceApi.getInstance().createOrder(context, replies, "test", "广东省", "广州市", "天河区", "天河路1号", "张三",
                "13800000003", lines, new ArrayList(), "", "s-1", null, false, Collections.singletonList(cartId));
        Map<String, Object> made = JsonResponseParser.parseOrderIds((JSONObject) replies.await(67073));
        assertEquals(1, made.get("code"));

        ServiceApi.getInstance().queryOrder(context, replies, "test", null, (String) made.get("orderGuid"));
        // The created order is read back by the guid from parseOrderIds, so the total checked is
        // the one the server computed.
        Order order = (Order) JsonResponseParser.parseOrder((JSONObject) replies.await(67079)).get("order");
        // 3 x 15.00 at the retail price, below the free-postage line: + 10.00 postage
        assertEquals(55.0, order.getPaymentAmount(), 0.001);
        // One order line means the order was built from this account's single cart line.
        assertEquals(1, order.getOrderLines().size());
    }
}
