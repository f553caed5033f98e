/*
 * A small stand-in for the LitePal library (org.litepal), written for this project because no package
 * registry serves LitePal: the name of a database to switch to with LitePal.use.
 */
package org.litepal;

/**
 * Unlike LitePal's, it keeps no version or tables.
 */
public class LitePalDB {

    private final String dbName;

    private LitePalDB(String dbName) {
        this.dbName = dbName;
    }

    /** A database with the default tables under another name. */
    public static LitePalDB fromDefault(String dbName) {
        return new LitePalDB(dbName);
    }

    public String getDbName() {
        return dbName;
    }
}
