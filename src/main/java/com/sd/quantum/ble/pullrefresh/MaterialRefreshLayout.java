/*
 * Watches vertical drags in onInterceptTouchEvent and takes over the gesture once the content is
 * at its top and the finger has moved far enough down. onTouchEvent then calls autoRefresh, which
 * fires the listener once and keeps refreshing set until finishRefresh clears it.
 */
package com.sd.quantum.ble.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import unnamed.MaterialRefreshListener;

/**
 * Pull-to-refresh container: pulling down from the top of its content (or autoRefresh) starts a
 * refresh, which lasts until finishRefresh.
 */
public class MaterialRefreshLayout extends FrameLayout {

    public MaterialRefreshListener listener;
    public boolean refreshing;
    private float downY;
    private final int pullDistance;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight touch slops: for example, a slop of 24 px requires 192 px of downward travel.
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        // Repeated calls during one refresh are ignored, so the listener fires once per refresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        // Only clears the flag; the listener is not called.
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the start point is noted; returning false leaves the press to the child.
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only the first child is checked, and with no child the layout counts as being at the
            // top.
            boolean atTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
            return atTop && event.getY() - downY > pullDistance;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > pullDistance) {
            autoRefresh();
        }
        // Always consumes the event, so the rest of the gesture keeps coming here.
        return true;
    }
}
