/*
 * JUnit rule around each test. before() starts a ShopServer and publishes its address in the
 * haigou.server system property; after() stops it. Tests wait for asynchronous replies with
 * idleUntil, which alternates idling the Robolectric main looper with real sleeps. Replies
 * collects Handler messages so a test can await one by its what code.
 */
package com.cynetix.haigou;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the shop server stand-in on a free loopback port and points the app's ServiceApi at it. */
public class ShopServerRule extends ExternalResource {

    public ShopServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose a free port, which getPort reports.
        server = ShopServer.start(0);
        System.setProperty("haigou.server", "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    public static void idleUntil(Condition condition) {
        // A ten-second wall-clock cap; each pass costs about 10 ms of real sleep, so roughly 1000
        // passes run before fail.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            // Replies posted from OkHttp's threads may carry a time a little ahead of the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives background threads time to finish and post; idling the
                // looper alone would not advance them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final full idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }

    /** A Handler that keeps each reply the app's HttpManager sends it. */
    public static class Replies extends Handler {
        public final List<Message> messages = new ArrayList<Message>();

        public Replies() {
            // Bound to the main looper, so messages reach handleMessage only while a test idles
            // that looper.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) takes a copy because the looper recycles the original after
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }

        /**
         * Waits through idleUntil for a message with this what, then removes the first such
         * message so a repeated await waits for the next reply, and returns its obj.
         */
        public Object await(final int what) {
            idleUntil(new Condition() {
                public boolean holds() {
                    return find(what) != null;
                }
            });
            Message m = find(what);
            messages.remove(m);
            return m.obj;
        }

        private Message find(int what) {
            for (Message m : messages) {
                if (m.what == what) {
                    return m;
                }
            }
            return null;
        }
    }
}
