/*
 * Single read-only field; no setter exists to change it.
 */
package com.sd.quantum.ble.modelv.meeting;

/**
 * The id the server gave a new meeting group.
 */
public class CreateRespData {
    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}
