/*
 * Draws a pill-shaped progress bar: a thin rounded outline across the whole view, plus a thick
 * round-capped fill whose right end follows progress / maxProgress. initAttributes seeds color and
 * progress from styled attributes, and onLayout caches the size and sets the paint color.
 * setProgress stores a new value and redraws.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sd.quantum.ble.R;

public class CipherProgress extends View {
    public int color = 0xff3700b3;
    public float maxProgress = 100;
    public float progress = 20;
    public float filledEndX;
    public float centerY;
    public float viewWidth;
    public float viewHeight;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final void initAttributes(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr,
                                     int defStyleRes) {

        TypedValue tValue = new TypedValue();
        Theme theme = context.getTheme();
        theme.resolveAttribute(2130968765, tValue, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CipherProgress,
                defStyleAttr,
                defStyleRes
        );
        // Reads indices 2 and 1 of R.styleable.CipherProgress. When an attribute is absent, the
        // field keeps its current default.
        color = typedArray.getColor(2, color);
        progress = typedArray.getFloat(1, progress);

        typedArray.recycle();
    }

    public CipherProgress(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public CipherProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public CipherProgress(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A round cap reaches viewHeight / 2 past the end point, so subtracting that amount makes
        // the drawn fill stop at the progress fraction. With width 300, height 20 and progress 20,
        // the end point is 60 - 10 = 50 and the cap reaches 60. A negative result is clamped to 0.
        filledEndX = progress / maxProgress * viewWidth - viewHeight / 2;
        filledEndX = Math.max(filledEndX, 0);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(viewHeight / 20f);
        canvas.drawRoundRect(
                0,
                0,
                viewWidth,
                viewHeight,
                viewHeight / 2,
                viewHeight / 2,
                paint
        );
        // 或者画线方式
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(viewHeight);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(0, centerY, filledEndX, centerY, paint);
        // The line body starts square at x = 0. A 0xffffffff strip up to viewHeight / 2 covers
        // that corner, and a circle of diameter viewHeight redrawn in color rounds it, so even at
        // progress 0 that circle shows.
        paint.setColor(0xffffffff);
        canvas.drawRect(0, 0, viewHeight / 2f, viewHeight, paint);
        // Restores color so the circle, and the next frame's outline and line, use it rather than
        // the strip's color.
        paint.setColor(color);
        canvas.drawRoundRect(
                0,
                0,
                viewHeight,
                viewHeight,
                viewHeight / 2,
                viewHeight / 2,
                paint
        );
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();
        centerY = viewHeight / 2;
        paint.setColor(color);
    }

    /**
     * Nothing is clamped here. Values above maxProgress push the fill past viewWidth, while
     * negative values only meet the zero clamp in onDraw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

}
