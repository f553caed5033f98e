/*
 * Draws a binary switch as a pill-shaped track with a white thumb and implements Checkable for its
 * state. setChecked redraws only when the state really changes, and toggle goes through it. The
 * colours of both states are public fields read at every draw, but changing them does not redraw
 * by itself.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap does not flip it by itself:
 * the click listener decides and calls setChecked.
 */
public class Switch extends View implements Checkable {

    public boolean checked = false;
    public int checkedColor = 0xFF006CFF;
    public int uncheckedColor = 0xFFD9D9D9;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF track = new RectF();

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the height makes the track ends semicircles; the thumb centre
        // sits one radius in from the left or right end.
        float radius = height / 2f;
        track.set(0, 0, width, height);
        paint.setColor(checked ? checkedColor : uncheckedColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        float thumbX = checked ? width - radius : radius;
        // The thumb radius is 80% of the track radius, leaving a rim of track colour; a 40 px high
        // switch gives radius 20 and thumb radius 16.
        canvas.drawCircle(thumbX, radius, radius * 0.8f, paint);
    }
}
