/*
 * Snapshot of device link states with a count and an expanded flag. Equality and hashing use only
 * the list and the flag, so two groups that differ only in count compare equal. hasSameItems
 * compares the list alone with any other list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a copied list of items together with a count and an expanded flag.
 */
public final class ItemGroup {

    public final List<DeviceLinkState> items;
    public final int count;
    public final boolean expanded;

    public ItemGroup(List<DeviceLinkState> items, int count, boolean expanded) {
        this.items = new ArrayList<>(items);
        this.count = count;
        this.expanded = expanded;
    }


    public List<DeviceLinkState> getItems() {
        return items;
    }


    public int getCount() {
        return count;
    }


    public boolean hasSameItems(List<DeviceLinkState> list) {
        return items.equals(list);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemGroup)) {
            return false;
        }

        final ItemGroup o = (ItemGroup) other;

        if (!items.equals(o.items)) {
            return false;
        }

        return expanded == o.expanded;

    }

    @Override
    public int hashCode() {
        // XOR of the list hash and the flag hash, consistent with equals, which also ignores
        // count.
        return items.hashCode() ^ Boolean.valueOf(expanded).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + items + " }";
    }


}
