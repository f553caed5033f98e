/*
 * Holds two flags and a route name in public mutable fields, defaulting to false, false and an
 * empty string; no constructor sets them.
 */
package com.sd.quantum.ble.model;

public class IODeviceInfo {
    public boolean isDeviceOut = false;
    public boolean isDeviceIn = false;
    public String mediaRouteName = "";

    @Override
    public String toString() {
        return "IODeviceInfo{" +
                "isDeviceOut=" + isDeviceOut +
                ", isDeviceIn=" + isDeviceIn +
                ", mediaRouteName='" + mediaRouteName + '\'' +
                '}';
    }
}
