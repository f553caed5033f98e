/*
 * Adds no behaviour of its own: the constructor only passes the inflation arguments on to
 * V2BLESearchView, which does all the drawing and keeps the link state.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search screen's picture of the link to the chosen earbud: states 2 connecting, 3 connected,
 * 4 failed, kept as V2BLESearchView keeps them.
 */
public class V2ConnectView extends V2BLESearchView {

    public V2ConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
