/*
 * Creates the local SQLite file szss_master.db with four tables: cart, favorite, user_address and
 * login_info. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the constructor's
 * version is higher than the stored one. Both run the same CREATE TABLE IF NOT EXISTS statements,
 * so an upgrade only adds missing tables.
 */
package com.cynetix.haigou.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every DAO given this helper opens the same file. SQLiteOpenHelper rejects a version below 1,
     * and raising the number is what triggers onUpgrade.
     */
    public DatabaseHelper(Context context, int version) {
        super(context, "szss_master.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /*
        * cart购物车表
        * id
        * user_guid：用户guid
        * product_guid：商品guid
        * payment：支付方式
        * amount：购买数量
        * last_updated：最后更新时间
        * */
        db.execSQL("CREATE TABLE IF NOT EXISTS cart (id INTEGER PRIMARY KEY autoincrement, " +
                "user_guid VARCHAR, product_guid VARCHAR, " +
                "amount INTEGER, payment INTEGER, last_updated VARCHAR)");
        /*
        * favorite收藏表
        * id
        * user_guid：用户guid
        * product_guid：商品guid
        * last_updated：最后更新时间
        * */
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite ( " +
                "id INTEGER PRIMARY KEY autoincrement, " +
                "user_guid VARCHAR, product_guid VARCHAR, last_updated VARCHAR)");
		/*
		 * user_address收货地址表
		 * id
		 * user_guid 用户guid
		 * province 省
		 * city 市
		 * area 区
		 * address 详细地址
		 * name 姓名
		 * tel 电话
		 * defaultType 是否默认地址
		 */
        db.execSQL("CREATE TABLE IF NOT EXISTS user_address ( "
                + "id VARCHAR PRIMARY KEY, user_guid VARCHAR, province VARCHAR, "
                + "city VARCHAR, area VARCHAR, address VARCHAR, name VARCHAR, "
                + "tel VARCHAR, defaultType INTEGER)");

        // Columns match the keys LoginInfoDao writes and reads. SQLite column names are
        // case-insensitive, so its "openId" key fills the openid column.
        db.execSQL("CREATE TABLE IF NOT EXISTS login_info ( " +
                "id INTEGER PRIMARY KEY autoincrement, " +
                "username VARCHAR, password VARCHAR, platform VARCHAR, openid VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS means a table that already exists keeps its old columns, even if a
        // statement here is later given new ones.
        db.execSQL("CREATE TABLE IF NOT EXISTS cart (id INTEGER PRIMARY KEY autoincrement, " +
                "user_guid VARCHAR, product_guid VARCHAR, " +
                "amount INTEGER, payment INTEGER, last_updated VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS favorite ( " +
                "id INTEGER PRIMARY KEY autoincrement, " +
                "user_guid VARCHAR, product_guid VARCHAR, last_updated VARCHAR)");

        // id is a VARCHAR primary key without autoincrement, so each row's id must come from the
        // caller and be unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_address ( "
                + "id VARCHAR PRIMARY KEY, user_guid VARCHAR, province VARCHAR, "
                + "city VARCHAR, area VARCHAR, address VARCHAR, name VARCHAR, "
                + "tel VARCHAR, defaultType INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS login_info ( " +
                "id INTEGER PRIMARY KEY autoincrement, " +
                "username VARCHAR, password VARCHAR, platform VARCHAR, openid VARCHAR)");
    }

}
