/*
 * Keeps at most one saved login in login_info. Both save methods first clear the table, then
 * insert a row for either a username/password login or a platform/openId login, with the unused
 * fields set to empty strings. getLoginInfo reads the first row into a map with fixed keys, and
 * every value falls back to empty when no row exists or the read fails.
 */
package com.cynetix.haigou.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class LoginInfoDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public LoginInfoDao(DatabaseHelper dbHelper) {
        super();
        this.dbHelper = dbHelper;
    }

    public void saveLogin(String username, String password) {
        // clearLoginInfo opens and closes its own database before this method opens another. The
        // one-row rule holds as long as every write goes through this class.
        clearLoginInfo();

        database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("platform", "");
            values.put("openId", "");
            database.insert("login_info", "username", values);
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    /**
     * access_token and expires_in are accepted but not written, and getLoginInfo always reports
     * both as empty strings.
     */
    public void saveThirdPartyLogin(String platform, String openId, String access_token, String expires_in) {
        clearLoginInfo();

        database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("username", "");
            values.put("password", "");
            values.put("platform", platform);
            values.put("openId", openId);
            database.insert("login_info", "username", values);
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    public Map<String, String> getLoginInfo() {
        database = dbHelper.getReadableDatabase();
        Map<String, String> loginInfo = new HashMap<String, String>();
        // These defaults survive when the table is empty. A column holding NULL makes
        // cursor.getString return null, and that null goes into the map.
        String username = "", password = "", platform = "", openid = "";

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM login_info", null);
            if (cursor.moveToNext()) {
                username = cursor.getString(cursor.getColumnIndex("username"));
                password = cursor.getString(cursor.getColumnIndex("password"));
                platform = cursor.getString(cursor.getColumnIndex("platform"));
                openid = cursor.getString(cursor.getColumnIndex("openid"));
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            database.close();
        }

        // The map always has these six keys. An empty platform marks a row saved by saveLogin, and
        // an empty username marks a third-party row.
        loginInfo.put("username", username);
        loginInfo.put("password", password);
        loginInfo.put("platform", platform);
        loginInfo.put("openid", openid);
        loginInfo.put("access_token", "");
        loginInfo.put("expires_in", "");

        return loginInfo;
    }

    public void clearLoginInfo() {
        database = dbHelper.getWritableDatabase();
        try {
            String[] whereArgs = new String[]{};
            // A null where clause deletes every row; the empty argument array binds nothing.
            database.delete("login_info", null, whereArgs);
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }
}
