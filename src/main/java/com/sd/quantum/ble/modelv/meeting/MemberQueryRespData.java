/*
 * Holds the result of a member query: the member alongside a list of GroupState entries.
 */
package com.sd.quantum.ble.modelv.meeting;

import java.util.List;

public class MemberQueryRespData {

    private String member;
    private List<GroupState> groupStates;

    public MemberQueryRespData() {
    }

    public List<GroupState> getGroupStates() {
        return groupStates;
    }

    public String getMember() {
        return member;
    }

    public void setGroupStates(List<GroupState> groupStates) {
        this.groupStates = groupStates;
    }

    public void setMember(String member) {
        this.member = member;
    }

    @Override
    public String toString() {
        return "MemberQueryRespData{" +
                "member='" + member + '\'' +
                ", groupStates=" + groupStates +
                '}';
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show up through
     * getGroupStates and in toString.
     */
    public MemberQueryRespData(String member, List<GroupState> groupStates) {
        this.member = member;
        this.groupStates = groupStates;
    }
}
