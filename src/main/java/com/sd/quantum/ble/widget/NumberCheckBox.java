/*
 * Draws a small circular check box whose look depends only on position. setPosition stores the
 * number and requests a redraw. onDraw fills a blue disc with the number when position is above
 * zero, then always strokes the white ring on top, so the ring also edges the filled state. The
 * circle uses the smaller half-side, so it stays round in a non-square view.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box of the photo grid: a hollow white ring while unselected, a filled blue dot with
 * the selection order (1, 2, ...) once selected.
 */
public class NumberCheckBox extends View {
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int position = -1;   // 选中次序，小于1表示未选中

    public NumberCheckBox(Context context) {
        this(context, null);
    }

    public NumberCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke width is in dp and text size in sp, so both follow screen density and the text
        // also follows the user's font scale.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.5f * density);
        ringPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF006CFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Sets the selection order shown; 0 or less shows the empty box. */
    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is reduced by the full stroke width so the ring, which straddles the circle's
        // edge, stays inside the view; 24x24 px with a 3 px stroke gives radius 9.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (position > 0) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
            // The baseline is lowered by half the text height so the number sits in the middle.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(position), cx, baseline, textPaint);
        }
        // Drawn after the fill so the ring lies over the disc's edge.
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
