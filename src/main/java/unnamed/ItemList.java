/*
 * Wraps a list of ListItem, stored by reference, with lookup by id and a copy of the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public final List<ListItem> items;

    public ItemList(List<ListItem> items) {
        this.items = items;
    }

    public ListItem findById(int id) {
        // Linear scan that returns the first item with a matching id, or null when none matches or
        // the list is empty.
        for (ListItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public List<ListItem> copyItems() {
        // A new list holding the same item objects, so changes to it leave items untouched.
        return new ArrayList<>(items);
    }
}
