/*
 * Stores the logged-in user's favourite products in the local favorite table. Each method gets a
 * database from the shared helper, runs one insert, delete or query keyed by the guid of
 * User.getLoginUser(), and closes the database in finally while swallowing exceptions. With no
 * logged-in user, writes do nothing and reads return an empty list or false. syncFavorites
 * combines the remove, check and add methods to apply a server list, then rereads the table.
 */
package com.cynetix.haigou.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynetix.haigou.entity.Favorite;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FavoriteDao {

    private DatabaseHelper dbHelper;
    /**
     * Reassigned at the start of every method and closed before it returns, so nothing keeps it
     * open between calls.
     */
    private SQLiteDatabase database;

    public FavoriteDao(DatabaseHelper dbHelper) {
        super();
        this.dbHelper = dbHelper;
    }

    /**
     * 收藏当前基础商品（只放用户id和商品id）
     *
     * @param product
     */
    public void addFavorite(Product product) {
        database = dbHelper.getWritableDatabase();
        try {
            if (User.getLoginUser() != null && product != null) {
                // Zero-padded 24-hour text, so last_updated values sort lexically in time order.
                String lastUpdated = String.valueOf(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",
                        Calendar.getInstance()));

                ContentValues values = new ContentValues();
                values.put("user_guid", User.getLoginUser().getUserGuid());
                values.put("product_guid", product.getProductGuid());
                values.put("last_updated", lastUpdated);
                // No uniqueness constraint exists: adding the same product twice stores two rows.
                // The user_guid null-column hack matters only if values were empty, which never
                // happens here.
                database.insert("favorite", "user_guid", values);
            }
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    /**
     * Same insert as the Product overload but takes the guid directly, with no null check on it.
     */
    public void addFavorite(String productGuid) {
        database = dbHelper.getWritableDatabase();
        try {
            if (User.getLoginUser() != null) {
                String lastUpdated = String.valueOf(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",
                        Calendar.getInstance()));

                ContentValues values = new ContentValues();
                values.put("user_guid", User.getLoginUser().getUserGuid());
                values.put("product_guid", productGuid);
                values.put("last_updated", lastUpdated);
                database.insert("favorite", "user_guid", values);
            }
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    /**
     * 取消收藏当前基础商品（只放用户id和商品id）
     *
     * @param product
     */
    public void removeFavorite(Product product) {
        database = dbHelper.getWritableDatabase();
        try {
            if (User.getLoginUser() != null && product != null) {
                String[] whereArgs = {User.getLoginUser().getUserGuid(), product.getProductGuid()};
                // Removes every row for the pair, so duplicate inserts disappear together.
                database.delete("favorite", "user_guid=? and product_guid=?",
                        whereArgs);
            }
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    public void removeFavorite(String productGuid) {
        database = dbHelper.getWritableDatabase();
        try {
            if (User.getLoginUser() != null) {
                String[] whereArgs = {User.getLoginUser().getUserGuid(), productGuid};
                database.delete("favorite", "user_guid=? and product_guid=?",
                        whereArgs);
            }
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    /**
     * 根据user_guid获取收藏（用户id的所有收藏）
     *
     * @return
     */
    public ArrayList<Favorite> getFavorites() {
        database = dbHelper.getReadableDatabase();
        ArrayList<Favorite> result = new ArrayList<Favorite>();
        try {
            if (User.getLoginUser() != null) {
                // ORDER BY id yields insertion order, oldest favourite first.
                Cursor cursor = database.rawQuery("SELECT * FROM favorite WHERE user_guid=? ORDER BY id",
                        new String[]{User.getLoginUser().getUserGuid()});
                while (cursor.moveToNext()) {
                    String productGuid = cursor.getString(cursor.getColumnIndex("product_guid"));
                    String lastUpdated = cursor.getString(cursor.getColumnIndex("last_updated"));
                    //收藏对象只放商品id和最后更新时间
                    result.add(new Favorite(productGuid, lastUpdated));
                }
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            database.close();
        }
        return result;
    }

    /**
     * 根据guid获取收藏
     *
     * @param product
     * @return
     */
    public boolean isFavorite(Product product) {
        // Every path overwrites this: a matching row gives true, while no user, a null product, no
        // row or any exception gives false.
        boolean result = true;
        database = dbHelper.getReadableDatabase();
        try {
            if (User.getLoginUser() != null && product != null) {
                Cursor cursor = database.rawQuery(
                        "SELECT * FROM favorite WHERE user_guid=? and product_guid=? ",
                        new String[]{User.getLoginUser().getUserGuid(), product.getProductGuid()});
                // Only existence matters, so the first row decides.
                if (cursor.moveToNext()) {
                    result = true;
                } else {
                    result = false;
                }
                cursor.close();
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            database.close();
        }
        return result;
    }

    /**
     * Same check as the Product overload, keyed by the raw guid.
     */
    public boolean isFavorite(String productGuid) {
        boolean result = true;
        database = dbHelper.getReadableDatabase();
        try {
            if (User.getLoginUser() != null) {
                Cursor cursor = database.rawQuery(
                        "SELECT * FROM favorite WHERE user_guid=? and product_guid=? ",
                        new String[]{User.getLoginUser().getUserGuid(), productGuid});
                if (cursor.moveToNext()) {
                    result = true;
                } else {
                    result = false;
                }
                cursor.close();
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            database.close();
        }
        return result;
    }

    /**
     * 与服务器数据同步：删除deleted=1的收藏，并保存deleted=0的收藏
     */
    public ArrayList<Favorite> syncFavorites(List<Favorite> data) {
        // A null list skips straight to the reread. Each item opens and closes the database on its
        // own, twice for an item not yet stored. Example: local rows A and C, server items A
        // deleted=1, B deleted=0, C deleted=0. A is removed, B is inserted, C is left alone, and
        // the result is C then B in id order.
        if (data != null) {
            for (Favorite item : data) {
                if (item.getDeleted() == 1) {
                    removeFavorite(item.getProductGuid());
                } else {
                    // Without this check, a product already stored would gain a second row on
                    // every sync.
                    if (!isFavorite(item.getProductGuid())) {
                        addFavorite(item.getProductGuid());
                    }
                }
            }
        }
        // Items come from getFavorites, so they carry only product guid and last-updated time, not
        // the server's deleted flags.
        return getFavorites();
    }
}
