/*
 * Debounces scroll changes. Each change reports onScrolling and moves one pending check 100 ms
 * ahead, so onScrollStop fires once, after the last change.
 */
package com.sd.quantum.ble.guide;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that tells its listener while it scrolls and once it has come to rest: the
 * scroll counts as stopped when the position has not changed for 100 ms.
 */
public class MyNestedScrollView extends NestedScrollView {

    private static final long STOP_DELAY = 100L;

    public interface ScrollStopListener {
        void onScrollStop();

        void onScrolling();
    }

    public ScrollStopListener scrollStopListener;
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending check.
     */
    private final Runnable stopCheck = this::onStopped;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollStopListener(ScrollStopListener listener) {
        this.scrollStopListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollStopListener != null) {
            scrollStopListener.onScrolling();
        }
        // Removing before posting keeps at most one check queued. For example, changes at 0, 40
        // and 90 ms give a single onScrollStop at 190 ms.
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY);
    }

    private void onStopped() {
        // The listener is read when the check runs, so clearing it in the meantime drops the stop
        // call.
        if (scrollStopListener != null) {
            scrollStopListener.onScrollStop();
        }
    }
}
