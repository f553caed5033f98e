package com.sd.quantum.ble.modelv.meeting;

import java.util.List;

/**
 * Reply to a join-list fetch: the organizer's meetings, each with its members and their requests.
 */
public class JoinFetchResp {
    private String requestSn;
    private String code;
    private String msg;
    private List<MeetingData> data;

    public String getRequestSn() {
        return requestSn;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<MeetingData> getData() {
        return data;
    }
}
