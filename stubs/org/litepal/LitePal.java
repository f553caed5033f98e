/*
 * A small stand-in for the LitePal library (org.litepal), written for this project because no package
 * registry serves LitePal. Only the static members the app calls; the work is done on
 * android.database.sqlite by org.litepal.crud.Store, in one database file "litepal.db".
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.Store;

import java.util.List;

/**
 * Unlike LitePal, this stub has no useDefault, find by id, select, limit or getDatabase.
 */
public class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
        Store.init(context);
    }

    public static void use(LitePalDB litePalDB) {
        Store.use(litePalDB.getDbName());
    }

    /** conditions[0] is the where clause, the rest its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    /**
     * LitePal's findAll also takes ids; this one has none.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return Store.find(modelClass, null, "id", null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().order("id").findFirst(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return Store.count(modelClass, null);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.deleteAll(modelClass, conditions);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Store.updateAll(modelClass, values, conditions);
    }

    /** Deletes the database file of that name; true if a file was deleted. */
    public static boolean deleteDatabase(String dbName) {
        return Store.deleteDatabase(dbName);
    }
}
