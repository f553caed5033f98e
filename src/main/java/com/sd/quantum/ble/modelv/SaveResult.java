/*
 * Result of a save: a success flag, a message, a file path and a real_suffix used for screen
 * decryption, all public.
 */
package com.sd.quantum.ble.modelv;

public class SaveResult {
    public boolean success;
    public String message;
    public String filepath;
    public String real_suffix;// 屏幕解密使用
    /**
     * Sets filepath to an empty string rather than null; real_suffix stays null here and in the
     * three-argument form.
     */
    public SaveResult(boolean success, String message ) {
        this.success = success;
        this.message = message;
        this.filepath="";
    }

    @Override
    public String toString() {
        return "SaveResult{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", filepath='" + filepath + '\'' +
                ", real_suffix='" + real_suffix + '\'' +
                '}';
    }

    /**
     * Stores filepath as given, so it may be null, unlike the two-argument form.
     */
    public SaveResult(boolean success, String message , String filepath) {
        this.success = success;
        this.message = message;
        this.filepath=filepath;
    }

    public SaveResult(boolean success, String message , String filepath , String real_suffix) {
        this.success = success;
        this.message = message;
        this.filepath=filepath;
        this.real_suffix=real_suffix;
    }
}
