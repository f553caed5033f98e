/*
 * List-typed payload holder; getData hands out the stored list itself, not a copy.
 */
package com.sd.quantum.ble.modelv.meeting;

import java.util.List;

/**
 * Reply to a join-list fetch: the organizer's meetings, each with its members and their requests.
 */
public class JoinFetchResp {
    private List<MeetingData> data;

    public List<MeetingData> getData() {
        return data;
    }
}
