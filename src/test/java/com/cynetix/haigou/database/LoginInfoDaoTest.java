/*
 * Checks that LoginInfoDao keeps one login at a time: a third-party login replaces a password
 * login and blanks its username, and clearing leaves empty strings rather than missing keys.
 */
package com.cynetix.haigou.database;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoDaoTest {

    @Test
    public void storedLoginIsReadBackAndReplacedByThirdPartyLoginThenCleared() {
        LoginInfoDao dao = new LoginInfoDao(new DatabaseHelper(RuntimeEnvironment.getApplication(), 1));

        dao.saveLogin("13800000000", "secret1");
        Map<String, String> info = dao.getLoginInfo();
        assertEquals("13800000000", info.get("username"));
        assertEquals("secret1", info.get("password"));
        // With no third-party login stored, the platform reads back as an empty string, not null.
        assertEquals("", info.get("platform"));

        dao.saveThirdPartyLogin("qq", "openid-1", "token", "7200");
        info = dao.getLoginInfo();
        assertEquals("", info.get("username"));
        assertEquals("qq", info.get("platform"));
        assertEquals("openid-1", info.get("openid"));

        dao.clearLoginInfo();
        // After clearing, the openid still comes back as an empty string.
        assertEquals("", dao.getLoginInfo().get("openid"));
    }
}
