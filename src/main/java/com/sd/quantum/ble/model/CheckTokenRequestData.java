/*
 * Empty request body object; toString gives a fixed text because there is no state to show.
 */
package com.sd.quantum.ble.model;

/**
 * Payload of the legacy token check request. No caller fills it, so it carries no fields and
 * serializes as an empty object.
 */
public class CheckTokenRequestData {

    public CheckTokenRequestData() {
    }

    @Override
    public String toString() {
        return "CheckTokenRequestData{}";
    }
}
