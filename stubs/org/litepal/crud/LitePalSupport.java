/*
 * A small stand-in for the LitePal library (org.litepal), written for this project because no package
 * registry serves LitePal. Base class of the table models: save() inserts a new object or updates the row
 * it was saved to or read from; delete() removes that row. The SQL lives in Store.
 */
package org.litepal.crud;

/**
 * Unlike LitePal's, this has no saveThrows, saveOrUpdate, update, isSaved or getBaseObjId.
 */
public class LitePalSupport {

    /** Row id of this object (0 until saved or read); a field of the base class, so never a column. */
    long baseObjId;

    /** Inserts the object, or updates its row if it was saved before or came from a query. */
    public boolean save() {
        try {
            Store.save(this);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Deletes the object's row; returns the number of rows deleted (0 if it was never saved). */
    public int delete() {
        return Store.delete(this);
    }
}
