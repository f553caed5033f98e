/*
 * Describes one recorded voice clip by an integer type, a file path and a duration.
 */
package com.sd.quantum.ble.modelv5.vc;

public class VCVoiceRecord {
    public int type;

    public String path;

    public int duration;

    public VCVoiceRecord() {
    }

    @Override
    public String toString() {
        return "VCVoiceRecord{" +
                "type=" + type +
                ", path='" + path + '\'' +
                ", duration=" + duration +
                '}';
    }

    public VCVoiceRecord(int type, String path, int duration) {
        this.type = type;
        this.path = path;
        // Clamps the duration to at least 1, so 0 or -5 becomes 1, while 12 stays 12. The
        // no-argument constructor and direct writes to the public field skip this clamp.
        this.duration = Math.max(1, duration);
    }
}
