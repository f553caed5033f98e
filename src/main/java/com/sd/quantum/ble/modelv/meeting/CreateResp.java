/*
 * Wraps only the payload; getData returns null until the field is filled.
 */
package com.sd.quantum.ble.modelv.meeting;

/**
 * Reply to a meeting create: code "200" with the new group's id in data.
 */
public class CreateResp {
    private CreateRespData data;

    public CreateRespData getData() {
        return data;
    }
}
