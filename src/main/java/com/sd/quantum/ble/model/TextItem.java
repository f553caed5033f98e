/*
 * Holds a text with a style and color in public mutable fields; the two-argument constructor
 * leaves style at Typeface.NORMAL.
 */
package com.sd.quantum.ble.model;

import android.graphics.Typeface;

public class TextItem {

    public String text;
    public int style = Typeface.NORMAL;
    public int color;

    public TextItem(String text, int style, int color) {
        this.text = text;
        this.style = style;
        this.color = color;
    }

    public TextItem(String text, int color) {
        this.text = text;
        this.color = color;
    }
}
