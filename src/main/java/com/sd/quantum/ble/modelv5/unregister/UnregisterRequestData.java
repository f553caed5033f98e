/*
 * Holds the unregister payload as two string flags, realDelete and source. Both default to "true"
 * and "qbuds" unless the two-argument constructor or the setters replace them.
 */
package com.sd.quantum.ble.modelv5.unregister;

public class UnregisterRequestData {

    /**
     * realDelete : true
     * source : qbuds
     */

    private String realDelete = "true";
    private String source = "qbuds";

    /**
     * These are the same values the field initializers already give, so a no-argument instance
     * always starts with realDelete "true" and source "qbuds".
     */
    public UnregisterRequestData() {
        realDelete = "true";
        source = "qbuds";
    }

    public String getRealDelete() {
        return realDelete;
    }

    public String getSource() {
        return source;
    }

    public void setRealDelete(String realDelete) {
        this.realDelete = realDelete;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "UnregisterRequestData{" +
                "realDelete='" + realDelete + '\'' +
                ", source='" + source + '\'' +
                '}';
    }

    /**
     * Stores the arguments without checking them, so passing null replaces the defaults with null.
     */
    public UnregisterRequestData(String realDelete, String source) {
        this.realDelete = realDelete;
        this.source = source;
    }
}
