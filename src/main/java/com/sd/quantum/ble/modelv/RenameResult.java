/*
 * Result of a rename: a success flag and a message, set by the constructor.
 */
package com.sd.quantum.ble.modelv;

public class RenameResult {
    public boolean success;
    public String message;
    public RenameResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
