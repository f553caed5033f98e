/*
 * Draws a row of vertical rounded lines that grow up and down from the vertical centre as a level
 * animation. onLayout derives the bar count and pixel sizes from the view size. Each onDraw
 * recomputes per-bar envelope levels, moves pulse toward the current transition, and draws every
 * bar with its own vertical gradient. phase and phaseOffset are never changed in this class and
 * level is only clamped here, so the picture moves only as callers change these public fields.
 * setNotSilent records a silent/non-silent change and posts a redraw through a main-looper
 * handler.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class RecordAnimateView extends View {
    /**
     * Pixel distance between bar centres; the width divided by this gives the bar count.
     */
    private final float WIDTH_SPACING = 17f;
    /**
     * 0.35 of the height per half, so the variable part of a bar spans at most 70% of the height.
     */
    private final float MAX_HEIGHT_FACTOR = 1f * 0.7f / 2; // 最大高度因子

    public float width, height;
    public float centerY;

    public float[] barLevels = {}; // 柱子高度数组
    public float phaseStep = (float) (Math.PI / 3);
    public float phaseOffset = 0;
    public float cycles = 5f;
    public int barCount = 0;
    public float angleStep = 0;
    public float startX;
    public float phase;

    public float level = 0.0f;
    public float minBarHeight, maxBarHeight;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int color = 0xFF006EFE;

    /**
     * Any thread can post a message here; invalidate then runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public boolean notSilent = true;
    public float pulse = 0.1f;
    /**
     * +1, −1 or 0 from setNotSilent; updateLevels adds 0.3 times this to pulse on every frame
     * until it changes.
     */
    public int transition = 0;

    public RecordAnimateView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public RecordAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public RecordAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    /**
     * x runs over [0, 5π) across the bars, so x/π picks a fifth: outer fifths scale by 0.3, the
     * next by 0.7, the middle by 1, each times |sin(x + phaseOffset)|. With 20 bars, angleStep is
     * π/4 and bar 9 has x = 9π/4, scale 1, level ≈ 0.707.
     */
    public final void updateLevels() {
        for (int i = 0; i < barCount; i++) {
            float x = i * angleStep;
            int xo = (int) (x / Math.PI);
            float l;
            switch (xo) {
                case 0:
                case 4:
                    l = 0.3f;
                    break;
                case 1:
                case 3:
                    l = 0.7f;
                    break;
                default:
                    l = 1f;
                    break;
            }
            barLevels[i] = l * (float) Math.abs(Math.pow(Math.sin(x + phaseOffset), 1));
        }
        pulse += transition * 0.3f;
        // From 0.1, non-silent reaches 1 after three frames (0.4, 0.7, 1.0); silent drops it to 0
        // at once.
        pulse = Math.max(0.0f, Math.min(pulse, 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        updateLevels();

        // Out-of-range values set by callers are pulled into [0, 1] in place.
        level = Math.max(0.0f, level);
        level = Math.min(1.0f, level);
        for (int i = 0; i < this.barCount; i++) {
            float x = startX + WIDTH_SPACING * i;

            // Phase shifts of 0, π/3 and 2π/3 repeat every three bars.
            float p = phaseStep * (i % 3);
            float sin = (float) Math.abs(Math.sin(phase + p));

            float t = maxBarHeight * barLevels[i] * level * sin;

            // Half-length: with height 100 (min 5, max 35), level 1, bar level 0.707, sin 1 and
            // pulse 1 gives 5 + 24.7 ≈ 29.7 each way.
            t = minBarHeight + t * pulse;
            // The gradient spans exactly this bar's length, so each bar shades fully from top
            // colour to bottom colour at any height.
            LinearGradient gradient = new LinearGradient(x, centerY - t, x, centerY + t,
                    0xFF006CFF, 0xFF00A8FF, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            canvas.drawLine(x, centerY - t, x, centerY + t, paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        minBarHeight = height / 20f;
        maxBarHeight = height * MAX_HEIGHT_FACTOR;
        centerY = height / 2f;
        startX = 8.5f;
        // Width 340 gives 20 bars centred at 8.5, 25.5, …; below 17 pixels the count is 0 and no
        // bar is drawn.
        barCount = (int) (width / WIDTH_SPACING);

        paint.setColor(color);
        // Round caps extend each line by half the 7-pixel stroke at both ends.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(7f);

        // Reallocated so that updateLevels can index up to barCount.
        barLevels = new float[barCount];
        angleStep = (float) (cycles * Math.PI / barCount);
    }

    public void setNotSilent(boolean notSilent) {
        // Silent to non-silent gives +1, the reverse −1, and no change 0.
        if (!this.notSilent && notSilent) {
            transition = 1;
        } else if (this.notSilent && !notSilent) {
            transition = -1;
        } else {
            transition = 0;
        }
        this.notSilent = notSilent;
        Message.obtain(handler).sendToTarget();
    }
}
