/*
 * Pairs an action code with its data, both as plain strings, for the action part of a report
 * request.
 */
package com.sd.quantum.ble.modelv5.report;

public class ReportActionData {
    private String actionCode;
    private String data;

    /**
     * Leaves both fields null until setters are called.
     */
    public ReportActionData() {
    }

    public String getActionCode() {
        return actionCode;
    }

    public String getData() {
        return data;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ReportActionData{" +
                "actionCode='" + actionCode + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

    /**
     * Both values are stored as passed, with no check on their contents.
     */
    public ReportActionData(String actionCode, String data) {
        this.actionCode = actionCode;
        this.data = data;
    }
}
