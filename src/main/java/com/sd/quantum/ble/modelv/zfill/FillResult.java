/*
 * Bundles a fill status, made of a code, a message, a progress value and a stop flag. The only
 * constructor sets all four, and they stay public mutable fields.
 */
package com.sd.quantum.ble.modelv.zfill;

public class FillResult {
    public int code;

    public String message;

    public float progress;

    public boolean stop;

    public FillResult(int code, String message, float progress, boolean stop) {
        this.code = code;
        this.message = message;
        this.progress = progress;
        this.stop = stop;
    }
}
