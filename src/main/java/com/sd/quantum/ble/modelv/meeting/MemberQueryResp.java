/*
 * Wraps the member query payload; getData is null until the field is filled.
 */
package com.sd.quantum.ble.modelv.meeting;

/**
 * Reply to a member query: the member's groups with their states in data.
 */
public class MemberQueryResp {
    private MemberQueryRespData data;

    public MemberQueryRespData getData() {
        return data;
    }
}
