/*
 * Immutable record of a discovered earbud whose equality ignores name and type.
 */
package com.sd.quantum.ble.modelv;

import java.util.Objects;

/**
 * An earbud found by the classic discovery: its name, address and type (1 = GAIA earbud). Two
 * entries with one address are the same earbud.
 */
public class BudsAdvData {
    public final String name;
    public final String address;
    public final int type;

    public BudsAdvData(String name, String address, int type) {
        this.name = name;
        this.address = address;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Only the address counts, so a repeat sighting under another name is not added twice to a
        // hashed set; two null addresses are equal.
        return o instanceof BudsAdvData && Objects.equals(address, ((BudsAdvData) o).address);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null address, keeping in step with equals.
        return Objects.hashCode(address);
    }
}
