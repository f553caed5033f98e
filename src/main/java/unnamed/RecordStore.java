/*
 * Stores typed, timestamped text records, returns them as ItemInfo items, and clears them.
 */
package unnamed;

import java.util.List;

public interface RecordStore {
    void addRecord(int type, long timestamp, String content);
    List<ItemInfo> getRecords();
    void clear();
}
