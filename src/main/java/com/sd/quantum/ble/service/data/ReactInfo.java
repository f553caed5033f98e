/*
 * Groups an Android Rect with two int click coordinates; all fields are public and may change
 * after construction.
 */
package com.sd.quantum.ble.service.data;

import android.graphics.Rect;

public class ReactInfo {
    public Rect rect;
    public int clickX;
    public int clickY;


    public ReactInfo() {

    }

    public ReactInfo(Rect rect, int clickX, int clickY) {
        this.rect = rect;
        this.clickX = clickX;
        this.clickY = clickY;
    }
}
