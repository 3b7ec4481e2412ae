/*
 * Checks what the splash screen opens next and whether it logs in first. It logs in with a stored
 * password or stored third-party openid through the ShopServerRule server, or it opens the guide
 * on first use, or it opens MainActivity without a user. The @Before method resets the static
 * login user and the preferences, because both outlive a single test. launch() builds the activity
 * and runs the main looper until the splash finishes, then returns the intent it started.
 */
package com.cynetix.haigou.activitis;

import android.content.Intent;
import android.os.Looper;

import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Every LoginInfoDao, FavoriteDao and UserAddressDao in these tests is built on this one
     * helper, so what a test stores is what the splash and the assertions read.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 6);

    @Before
    public void loggedOut() {
        // User keeps the login in a static field, so without this a login from an earlier test
        // would make the assertNull checks fail.
        User.setLoginUserNull();
        // Clearing everything also leaves the first-use flag unset, which
        // firstUseWithNothingStoredOpensTheGuide relies on; the other tests set it to false
        // themselves.
        Prefs.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
    }

    /** Runs the splash until it has opened its next screen, and returns that intent. */
    private Intent launch(Intent start) {
        final ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, start).setup();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // Each check advances the main looper by 100 ms, so the splash's posted steps and
                // the server's replies can run between polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // isFinishing() is the sign that the splash has handed over to its next screen, so
                // the poll stops there.
                return controller.get().isFinishing();
            }
        });
        // The first started intent is taken, and only that one; a splash that started two screens
        // would still pass here.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void storedPasswordLogsInSyncsAndOpensMainWithTheExtras() {
        Prefs.setFirstUse(RuntimeEnvironment.getApplication(), false);
        // another account synced on this phone before: this one still gets its own older favourites and addresses
        new LoginInfoDao(db).saveLogin("13800000003", "pass2016");
        // This first launch logs the other account in, so its data is synced into the local tables
        // before the login under test replaces the stored one.
        launch(new Intent());
        new LoginInfoDao(db).saveLogin("13800000001", "123456");

        Intent next = launch(new Intent().putExtra("action", 101));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra given to the splash must reach MainActivity unchanged: 101 in, 101 out.
        assertEquals(101, next.getIntExtra("action", 0));
        assertEquals("13800000001", User.getLoginUser().getMobileNumber());
        // Favourites and addresses are counted from the local tables, so they are non-empty only
        // if this account's login synced them.
        assertTrue(new FavoriteDao(db).getFavorites().size() > 0);
        assertTrue(new UserAddressDao(db).getCount() > 0);
    }

    @Test
    public void storedOpenidLogsInThroughItsPlatform() {
        Prefs.setFirstUse(RuntimeEnvironment.getApplication(), false);
        // Only the platform and openid are set; the server resolves this openid to the second test
        // account checked below.
        new LoginInfoDao(db).saveThirdPartyLogin("wechat", "wx-openid-0001", "token", "7200");

        Intent next = launch(new Intent());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", User.getLoginUser().getMobileNumber());
    }

    @Test
    public void firstUseWithNothingStoredOpensTheGuide() {
        Intent next = launch(new Intent());

        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        assertNull(User.getLoginUser());
    }

    @Test
    public void storedPlatformWithoutAnOpenidGoesOnWithoutALogin() {
        Prefs.setFirstUse(RuntimeEnvironment.getApplication(), false);
        // An empty openid makes the splash skip the login, yet it must still go on to
        // MainActivity.
        new LoginInfoDao(db).saveThirdPartyLogin("wechat", "", "token", "7200");

        Intent next = launch(new Intent());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(User.getLoginUser());
    }

    @Test
    public void leavingAndComingBackDuringTheSplashOpensTheGuideOnce() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // The splash is paused, stopped, restarted and resumed before its delay ends, to check
        // that coming back does not schedule a second start.
        controller.pause().stop().restart().resume();
        // Three seconds of looper time is enough here for the splash's delay to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(IntroductionActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // The queue must be empty after the first intent, so the guide was started exactly once.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void wrongStoredPasswordShowsTheServersErrorAndGoesOn() {
        Prefs.setFirstUse(RuntimeEnvironment.getApplication(), false);
        new LoginInfoDao(db).saveLogin("13800000001", "wrong");

        Intent next = launch(new Intent());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(User.getLoginUser());
        // The toast shows the server's message for the failed login, and the splash still opens
        // MainActivity with no user.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
