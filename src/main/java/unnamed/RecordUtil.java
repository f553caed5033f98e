/*
 * Deletes LitePal rows of LocalFileAdded.
 */
package unnamed;

import com.sd.quantum.ble.table.LocalFileAdded;

import org.litepal.LitePal;

/**
 * The records of the files added to the local file list (LocalFileAdded).
 */
public class RecordUtil {

    /**
     * Removes the record with this uuid from the list; the file itself stays where it is.
     *
     * @return the number of records removed
     */
    public static int deleteByUuid(String uuid) {
        // uuid is bound to the placeholder. Every matching row is deleted, so duplicates all go,
        // and an unknown uuid returns 0.
        return LitePal.deleteAll(LocalFileAdded.class, "uuid = ?", uuid);
    }
}
