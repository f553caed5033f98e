/*
 * Draws a 0..100 playback bar and lets the user drag it to a new value. setValue is dropped while
 * dragging, so updates from outside do not pull the point from under the finger. onTouchEvent
 * moves value on down and move, and on release reports it once through OnSeekListener. Cancel ends
 * the drag without reporting, leaving the point where the finger was until the next setValue.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Playback bar of 0..100: a grey track, the played part in blue and a round point at the current
 * value. Dragging moves the point; on release the listener is told the value to seek to.
 */
public class PointBar extends View {

    public interface OnSeekListener {
        void onSeek(int value);
    }

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int value;             // 当前进度 0..100
    /**
     * The point radius also insets both track ends, so the point never draws past the view edge at
     * 0 or 100.
     */
    public float pointRadius;
    public boolean dragging;
    public OnSeekListener listener;

    public PointBar(Context context) {
        this(context, null);
    }

    public PointBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        pointRadius = 6 * density;
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0xFFE5E5E5);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF006CFF);
    }

    /** Shows the value (clamped to 0..100); ignored while the user drags the point. */
    public void setValue(int value) {
        if (dragging) {
            return;
        }
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setListener(OnSeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 212 px at density 2 gives a point radius of 12 and a track from 12 to
        // 200; value 50 puts the point at x = 106.
        float left = pointRadius;
        float right = getWidth() - pointRadius;
        float cy = getHeight() / 2f;
        float x = left + (right - left) * value / 100f;
        canvas.drawLine(left, cy, right, cy, trackPaint);
        canvas.drawLine(left, cy, x, cy, progressPaint);
        canvas.drawCircle(x, cy, pointRadius, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * pointRadius;
        // Touch x maps through the same inset track, and Math.round picks the nearest step; the
        // result can fall outside 0..100 until it is clamped below. A view too narrow for the
        // inset maps every touch to 0.
        int touched = width <= 0 ? 0 : Math.round((event.getX() - pointRadius) / width * 100);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move both mark a drag and move the point at once but send nothing to
                // the listener.
                dragging = true;
                value = Math.max(0, Math.min(100, touched));
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel reports no seek, and the drawn value stays at the last touched point.
                dragging = false;
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                value = Math.max(0, Math.min(100, touched));
                invalidate();
                if (listener != null) {
                    // The listener hears the final clamped value once per gesture, on release.
                    listener.onSeek(value);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
