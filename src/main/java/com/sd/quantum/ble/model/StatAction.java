/*
 * Holds an action code and its data, both as plain strings, so any structured action details must
 * already be turned into text before being stored here.
 */
package com.sd.quantum.ble.model;

public class StatAction {
    private String action_code;
    private String data;

    public StatAction() {

    }

    public String getAction_code() {
        return action_code;
    }

    public String getData() {
        return data;
    }

    public void setAction_code(String action_code) {
        this.action_code = action_code;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Unlike action_code, data is printed without surrounding quotes.
        return "StatAction{" +
                "action_code='" + action_code + '\'' +
                ", data=" + data +
                '}';
    }

    public StatAction(String action_code, String data) {
        this.action_code = action_code;
        this.data = data;
    }
}
