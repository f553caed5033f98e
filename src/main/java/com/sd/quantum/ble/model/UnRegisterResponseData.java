/*
 * Declares no members, so toString returns Object's default class-and-hash text.
 */
package com.sd.quantum.ble.model;

public class UnRegisterResponseData {

    @Override
    public String toString() {
        return super.toString();
    }
}
