/*
 * Feeds push messages straight into PushReceiver.onReceive with the application context and checks
 * what follows. A client id must be stored in preferences and registered with the shop server. A
 * tapped notification is fed back into the receiver and must either start StartActivity or, with
 * MainActivity running, open the offer page. Preferences are cleared before each test so values
 * stored by an earlier test cannot affect the next.
 */
package com.cynetix.haigou.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.activitis.MainActivityTest;
import com.cynetix.haigou.activitis.StartActivity;
import com.cynetix.haigou.fragments.ActivityDetailFragment;
import com.cynetix.haigou.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushReceiverTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() {
        Prefs.getEditor(app).clear().commit();
    }

    /** What Getui hands the receiver: extras "action" and its data. */
    private void getui(Intent extras) {
        // Calls the receiver directly, bypassing broadcast delivery, so the extras are read
        // exactly as the test built them.
        new PushReceiver().onReceive(app, extras);
    }

    /** The user taps the notification: its broadcast comes back to the receiver. */
    private void tapNotification() {
        // Takes the first posted notification and re-delivers the intent saved in its content
        // PendingIntent to a new receiver, as a tap would; it requires that at least one
        // notification was posted.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        new PushReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void clientIdIsStoredAndRegistered() {
        // Action 10002 carries a client id: the receiver stores it in preferences at once and
        // posts it to the server asynchronously, hence the wait for pushClients to appear.
        getui(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-0001"));

        assertEquals("cid-0001", Prefs.getPushClientId(app));
        ShopServerRule.idleUntil(() -> shop.server.data().has("pushClients"));
        assertEquals("cid-0001", shop.server.data().getAsJsonArray("pushClients").get(0).getAsJsonObject().get("clientId").getAsString());
    }

    @Test
    public void plainNotificationStartsTheApp() {
        // Action 10001 carries a JSON payload as bytes; its inner action 100 makes the tap start
        // StartActivity with that action copied as an int extra.
        getui(new Intent().putExtra("action", 10001)
                .putExtra("payload", "{\"action\":100,\"title\":\"嗨购\",\"message\":\"新品上架\"}".getBytes()));
        tapNotification();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(100, started.getIntExtra("action", 0));
    }

    @Test
    public void offerNotificationOpensTheOfferOnTheMainScreen() {
        // With MainActivity already started, inner action 101 with the offer URL, name and share
        // text makes the tap open ActivityDetailFragment in its content container.
        MainActivity activity = MainActivityTest.startMain();
        getui(new Intent().putExtra("action", 10001).putExtra("payload", ("{\"action\":101,\"title\":\"嗨购\",\"message\":\"满99减10\","
                + "\"specialofferUrl\":\"http://127.0.0.1/h5/offer/cut.html\",\"specialofferName\":\"满99减10\",\"specialofferShareContent\":\"嗨购\"}").getBytes()));
        tapNotification();
        MainActivityTest.settle(activity);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ActivityDetailFragment);
    }
}
