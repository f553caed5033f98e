/*
 * Typed holder for the single is_speaking flag, false by default, matching the data JSON text in
 * SttStop.
 */
package com.sd.quantum.ble.stt.model;

public class SttStopData {
    private boolean is_speaking = false;

    public SttStopData(boolean is_speaking) {
        this.is_speaking = is_speaking;
    }

    public SttStopData() {
    }

    public boolean isIs_speaking() {
        return is_speaking;
    }

    public void setIs_speaking(boolean is_speaking) {
        this.is_speaking = is_speaking;
    }

    @Override
    public String toString() {
        return "SttStopData{" +
                "is_speaking=" + is_speaking +
                '}';
    }
}
