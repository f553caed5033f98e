/*
 * Keeps a search state code and redraws whenever it is set; the code is stored as given, with no
 * range check.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The search screen's picture of the search: its state 1 searching, 2 connecting, 3 connected,
 * 4 failed.
 */
public class V2BLESearchView extends View {
    public int state;

    public V2BLESearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }
}
