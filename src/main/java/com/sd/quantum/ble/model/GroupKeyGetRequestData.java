/*
 * Names a group_key_id and a list of csp_id strings, with getters, setters, a toString and two
 * constructors.
 */
package com.sd.quantum.ble.model;

import java.util.List;

public class GroupKeyGetRequestData {

    public GroupKeyGetRequestData(){}

    private String group_key_id;
    /**
     * The list is stored and returned by reference, not copied, so changes the caller makes after
     * setting it appear here.
     */
    private List<String> csp_id;

    /**
     * Stores both arguments as passed. A null csp_id stays null, and toString then prints
     * csp_id=null.
     */
    public GroupKeyGetRequestData(String group_key_id, List<String> csp_id) {
        this.group_key_id = group_key_id;
        this.csp_id = csp_id;
    }

    public List<String> getCsp_id() {
        return csp_id;
    }

    public String getGroup_key_id() {
        return group_key_id;
    }

    public void setCsp_id(List<String> csp_id) {
        this.csp_id = csp_id;
    }

    public void setGroup_key_id(String group_key_id) {
        this.group_key_id = group_key_id;
    }

    @Override
    public String toString() {
        return "GroupKeyIdGetRequestData{" +
                "group_key_id='" + group_key_id + '\'' +
                ", csp_id=" + csp_id +
                '}';
    }
}
