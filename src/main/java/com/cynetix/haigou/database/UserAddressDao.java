/*
 * Stores the logged-in user's shipping addresses in the SQLite table user_address. Each method
 * opens a handle from the helper, runs one insert, update, delete or query, and closes the handle
 * in a finally block. Rows are tied to the guid from the static User.getLoginUser(), read at call
 * time, so without a logged-in user writes change nothing and queries return 0, null or false.
 * Exceptions raised inside the try blocks are caught: setDefault prints them, and the other
 * methods discard them. saveAll sends each incoming address to delete, update or insert, and
 * replaceAll wipes the user's rows and reinserts a list.
 */
package com.cynetix.haigou.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.entity.UserAddress;

import java.util.List;

/**
 * 用户地址
 * 
 */
public class UserAddressDao {
    /**
     * Reassigned at the start of every method instead of being held open. The methods that saveAll
     * calls replace it with their own handle.
     */
    private SQLiteDatabase database;
    /**
     * Supplies the readable and writable handles. It is set only by the constructor.
     */
    private DatabaseHelper dbHelper;

    /**
     * 构造函数
     * 
     * @param dbHelper
     *            SQLite 帮助器
     */
    public UserAddressDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 插入
     * 
     * @param userAddress
     *            地址对象
     */
    public void insert(UserAddress userAddress) {
        // Opened before the try so that the finally block can close it. An exception from
        // getWritableDatabase itself is not caught and leaves the method.
        database = dbHelper.getWritableDatabase();

        try {
            // With no logged-in user or a null address nothing is written, but the handle is still
            // closed.
            if (null != User.getLoginUser() && null != userAddress) {
                ContentValues values = new ContentValues();
                // The id comes from the caller's object and is not generated here. user_guid comes
                // from the login user, not from the address.
                values.put("id", userAddress.getId());
                values.put("user_guid", User.getLoginUser().getUserGuid());
                values.put("province", userAddress.getProvince());
                values.put("city", userAddress.getCity());
                values.put("area", userAddress.getArea());
                values.put("address", userAddress.getAddress());
                values.put("name", userAddress.getName());
                values.put("tel", userAddress.getTel());
                values.put("defaultType", userAddress.getDefaultType());

                // SQLiteDatabase.insert signals a rejected row by returning -1 rather than
                // throwing, so such a failure reaches neither the catch nor the caller.
                database.insert("user_address", "user_guid", values);
            }
        } catch (Exception e) {
            return;
        } finally {
            database.close();
        }

    }

    /**
     * 更新
     * 
     * @param userAddress
     *            地址对象
     */
    public void update(UserAddress userAddress) {
        database = dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // There is no login check here: a null login user throws at this point, and the catch
            // turns the call into a no-op. When a user is logged in, this rewrites the row's owner
            // to that user.
            values.put("user_guid", User.getLoginUser().getUserGuid());
            values.put("province", userAddress.getProvince());
            values.put("city", userAddress.getCity());
            values.put("area", userAddress.getArea());
            values.put("address", userAddress.getAddress());
            values.put("name", userAddress.getName());
            values.put("tel", userAddress.getTel());
            values.put("defaultType", userAddress.getDefaultType());

            // Rows are matched by id alone. An id that is not in the table updates zero rows
            // without any error.
            String[] args = { userAddress.getId() };

            database.update("user_address", values, "id=?", args);
        } catch (Exception e) {
            return;
        } finally {
            database.close();
        }

    }

    /**
     * 设置默认
     * 
     * @param userAddress
     *            地址对象
     */
    public void setDefault(UserAddress userAddress) {
        database = dbHelper.getWritableDatabase();

        try {
            // 清掉原来的默认
            ContentValues values = new ContentValues();
            // Clears the default flag on every row of the current user before the chosen row is
            // marked, so the chosen row ends up as that user's only default when it belongs to
            // that user.
            values.put("defaultType", 0);

            String[] args1 = { User.getLoginUser().getUserGuid() };

            database.update("user_address", values, "user_guid=?", args1);

            // 设置新的默认
            ContentValues values2 = new ContentValues();
            values2.put("defaultType", 1);

            String[] args2 = { userAddress.getId() };

            // The two updates share no transaction. If this one throws, the user keeps the cleared
            // state and has no default row.
            database.update("user_address", values2, "id=?", args2);
        } catch (Exception e) {
            // Unlike the other methods, this one prints the failure before returning.
            e.printStackTrace();
            return;
        } finally {
            database.close();
        }

    }

    /**
     * 删除
     * 
     * @param userAddress
     *            地址对象
     */
    public void delete(UserAddress userAddress) {
        database = dbHelper.getWritableDatabase();

        try {
            if (null != User.getLoginUser() && null != userAddress) {

                // Rows are matched by guid plus all six field values, not by id. Every row with
                // identical values is therefore removed together. A null field puts a null into
                // the selection args, which Android rejects when binding; the catch absorbs that.
                String[] args = { User.getLoginUser().getUserGuid(),
                        userAddress.getProvince(), userAddress.getCity(),
                        userAddress.getArea(), userAddress.getAddress(),
                        userAddress.getName(), userAddress.getTel() };

                database.delete("user_address",
                        "user_guid=? and province=? and city=? and area=? and address=? and name=? and tel=? ",
                        args);
            }
        } catch (Exception e) {
            return;
        } finally {
            database.close();
        }

    }

    /**
     * 取得当前用户的地址数量
     * 
     * @return 地址数量
     */
    public int getCount() {
        int count = 0;
        database = dbHelper.getReadableDatabase();
        Cursor cursor;

        try {
            if (null != User.getLoginUser()) {
                // count(id) always yields exactly one row, so the loop reads a single value. For a
                // user with no addresses that value is 0. The result also stays 0 when there is no
                // login user or the query throws.
                cursor = database
                        .rawQuery(
                                "SELECT count(id) FROM user_address WHERE user_guid=?",
                                new String[] { User.getLoginUser()
                                        .getUserGuid() });

                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            database.close();
        }

        return count;
    }

    /**
     * 取得默认地址
     * 
     * @return 默认地址
     */
    public UserAddress getDefault() {
        UserAddress userAddress = null;
        database = dbHelper.getReadableDatabase();
        Cursor cursor;

        try {
            if (null != User.getLoginUser()) {
                // The value 1 is bound as text alongside the guid, so only rows flagged as default
                // for this user come back.
                cursor = database
                        .rawQuery(
                                "SELECT * FROM user_address WHERE user_guid=? and defaultType=?",
                                new String[] {
                                        User.getLoginUser().getUserGuid(), "1" });

                // If several rows carry the flag, each pass overwrites userAddress and the last
                // row returned wins. With no matching row, null is returned.
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String user_guid = cursor.getString(cursor
                            .getColumnIndex("user_guid"));
                    String province = cursor.getString(cursor
                            .getColumnIndex("province"));
                    String city = cursor.getString(cursor
                            .getColumnIndex("city"));
                    String area = cursor
                            .getString(cursor.getColumnIndex("area"));
                    String address = cursor.getString(cursor
                            .getColumnIndex("address"));
                    String name = cursor
                            .getString(cursor.getColumnIndex("name"));
                    String tel = cursor.getString(cursor.getColumnIndex("tel"));
                    int defaultType = cursor.getInt(cursor
                            .getColumnIndex("defaultType"));

                    userAddress = new UserAddress(id, user_guid, province,
                            city, area, address, name, tel, defaultType);
                }

            }
        } catch (Exception e) {
        } finally {
            database.close();
        }

        return userAddress;
    }

    /**
     * 判断地址是否存在
     * 
     * @param province
     *            收货地址省份
     * @param city
     *            收货地址市
     * @param area
     *            收货地址区
     * @param address
     *            收货地址详细地址
     * @param name
     *            收货人姓名
     * @param tel
     *            收货人电话
     * @return 存在返回true，不存在返回false
     */
    public boolean exists(String province, String city, String area,
            String address, String name, String tel) {
        int count = 0;
        database = dbHelper.getReadableDatabase();
        Cursor cursor;

        try {
            if (null != User.getLoginUser()) {
                // Every field must match exactly, so a difference in spacing or case in any field
                // counts as a different address.
                cursor = database
                        .rawQuery(
                                "SELECT count(id) FROM user_address WHERE user_guid=? and province=? and city=? and area=? and address=? and name=? and tel=?",
                                new String[] { User.getLoginUser().getUserGuid(),
                                              province,
                                              city,
                                              area,
                                              address,
                                              name,
                                              tel });

                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            database.close();
        }

        // false is also returned when there is no login user or the query throws.
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断地址是否存在
     * 
     * @param id
     *            地址的id
     * @return 存在返回true，不存在返回false
     */
    public boolean existsById(String id) {
        int count = 0;
        database = dbHelper.getReadableDatabase();
        Cursor cursor;

        try {
            // A login user is required, but the query filters on id alone across every user's
            // rows.
            if (null != User.getLoginUser()) {
                cursor = database
                        .rawQuery(
                                "SELECT count(id) FROM user_address WHERE id=?",
                                new String[] { id });

                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
        } finally {
            database.close();
        }

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存所有地址
     * 
     * @param userAddress
     *            地址集合
     */
    public void saveAll(List<UserAddress> userAddress) {
        database = dbHelper.getWritableDatabase();

        try {
            // A null list is a no-op. A null element throws on getDeleted; the catch ends the
            // loop, and the entries already handled stay saved.
            if (null != userAddress) {
                for (UserAddress data : userAddress) {
                    // Routing example: {id a, deleted 1} is deleted by its field values, {id b,
                    // deleted 0, already stored} is updated, and {id c, deleted 0, not stored} is
                    // inserted. Each of these calls opens and closes its own handle.
                    if (data.getDeleted() == 1) {
                        delete(data);
                    } else {
                        if (existsById(data.getId())) {
                            update(data);
                        } else {
                            insert(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            database.close();
        }
    }

    /**
     * 覆盖当前用户的所有地址数据
     * 
     * @param userAddress
     *            地址
     */
    public void replaceAll(List<UserAddress> userAddress) {
        database = dbHelper.getWritableDatabase();

        try {
            if (null != User.getLoginUser()) {
                // 清空当前用户的地址
                String[] args = { User.getLoginUser().getUserGuid() };
                // This delete runs before the reinsertion, with no enclosing transaction. A
                // failure later on, such as a null list throwing when iteration starts, leaves
                // only the rows inserted so far, possibly none.
                database.delete("user_address", "user_guid=?", args);

                // 重新插入地址数据
                for (UserAddress data : userAddress) {
                    ContentValues values = new ContentValues();
                    values.put("id", data.getId());
                    // Every row is stamped with the current user's guid, whatever guid the
                    // incoming entry carried.
                    values.put("user_guid", User.getLoginUser().getUserGuid());
                    values.put("province", data.getProvince());
                    values.put("city", data.getCity());
                    values.put("area", data.getArea());
                    values.put("address", data.getAddress());
                    values.put("name", data.getName());
                    values.put("tel", data.getTel());
                    values.put("defaultType", data.getDefaultType());

                    database.insert("user_address", "user_guid", values);
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            database.close();
        }
    }
}
