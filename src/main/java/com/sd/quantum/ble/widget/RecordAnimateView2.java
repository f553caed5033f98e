/*
 * Draws the same kind of level animation with 24-pixel rounded-rectangle bars on a 44-pixel pitch,
 * and drives itself with three single-thread scheduled executors. startAnimation starts timers
 * that, every 20 ms, raise level, advance phase and phaseOffset with a redraw message, and slowly
 * raise speed. Each redraw computes envelope levels, eases pulse and sizes every bar from level,
 * phase and pulse. resetAnimation and onDetachedFromWindow shut the executors down, and
 * resetAnimation then hands a level reset to Scheduler.scheduleDelayed.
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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.Scheduler;

public class RecordAnimateView2 extends View {
    /**
     * Pitch between bar slots in pixels; width 440 gives 10 bars and angleStep π/2.
     */
    private final float WIDTH_SPACING = 44f;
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
    /**
     * The speed timer raises it; the phase timer adds speed modulo 0.03 to each phase step.
     */
    public float speed = 1;

    public float level = 0.0f;
    public float minBarHeight, maxBarHeight;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int color = 0xFF006EFE;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    /**
     * Compared in setNotSilent to set transition: +1 when sound resumes, −1 when it stops, 0
     * otherwise.
     */
    public boolean notSilent = true;
    public float pulse = 0.1f;
    public int transition = 0;

    public RecordAnimateView2(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public RecordAnimateView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public RecordAnimateView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    /**
     * Bar levels are the envelope scale (0.3, 0.7 or 1 by fifth of the [0, 5π) range) times |sin(x
     * + phaseOffset)|, and pulse then moves 0.3 per frame toward transition, clamped to [0, 1].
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
        pulse = Math.max(0.0f, Math.min(pulse, 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        updateLevels();

        level = Math.max(0.0f, level);
        level = Math.min(1.0f, level);
        for (int i = 0; i < this.barCount; i++) {
            // With startX 22, bar 0 is centred at 34 and its rectangle spans 22 to 46; the next
            // spans 66 to 90.
            float x = startX + WIDTH_SPACING * i + 12f;
            float p = phaseStep * (i % 3);
            float sin = (float) Math.abs(Math.sin(phase + p));

            float t = maxBarHeight * barLevels[i] * level * sin;

            // Height 200 gives min 10 and max 70; with level 0 every bar's half-length is exactly
            // 10.
            t = minBarHeight + t * pulse;

            float y1 = centerY - t;
            float y2 = centerY + t;

            LinearGradient gradient = new LinearGradient(x, y1, x, y2,
                    0xFF006CFF, 0xFF00A8FF, Shader.TileMode.CLAMP);
            paint.setShader(gradient);

            float a = Math.min(y1, y2);
            float b = Math.max(y1, y2);

            // 4 dp converted to pixels, e.g. 11 pixels at density 2.75.
            float cornerRadius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(x - 12f, a, x + 12f, b, cornerRadius, cornerRadius, paint);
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
        startX = 22;
        barCount = (int) (width / WIDTH_SPACING);

        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(24f);

        barLevels = new float[barCount];
        angleStep = (float) (cycles * Math.PI / barCount);
    }

    public void setNotSilent(boolean notSilent) {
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

    public ScheduledExecutorService growthExecutor;
    public ScheduledExecutorService phaseExecutor;
    public ScheduledExecutorService speedExecutor;

    /**
     * Every 20 ms after a 20 ms delay: phase grows by 0.03141593 plus speed modulo 0.03, and
     * phaseOffset by 0.03; speed 1 gives 1 % 0.03 ≈ 0.01, a step near 0.0414.
     */
    public final void startPhaseTimer() {
        phaseExecutor = Executors.newSingleThreadScheduledExecutor();
        phaseExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                float extra = speed % 0.03f;
                phase = phase + 0.03141593f + extra;
                phaseOffset += 0.03f;
                Message.obtain(handler).sendToTarget();
            }
        }, 20, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * Posts no redraw; its effect shows only through the phase timer, where speed modulo 0.03
     * climbs and wraps about every 300 ticks (6 s).
     */
    public final void startSpeedTimer() {
        speedExecutor = Executors.newSingleThreadScheduledExecutor();
        speedExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                speed += 0.0001f;
            }
        }, 20, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * Raises level by 0.008 per 20 ms tick without posting a redraw, so growth becomes visible
     * through the phase timer's messages; from 0 it takes about 125 ticks (2.5 s) to reach 1.
     */
    public final void startGrowthTimer() {
        growthExecutor = Executors.newSingleThreadScheduledExecutor();
        growthExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                level += 0.008f;
                if (level == 1) {
                    growthExecutor.shutdownNow();
                }
            }
        }, 20, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * Each start method creates a new executor and stores it in its field, which the stop methods
     * later shut down.
     */
    public void startAnimation() {
        startGrowthTimer();
        startPhaseTimer();
        startSpeedTimer();
    }

    /**
     * shutdownNow cancels the repeating task; the null check covers a view whose animation was
     * never started.
     */
    public final void stopPhaseExecutor() {
        if (phaseExecutor != null) {
            try {
                phaseExecutor.shutdownNow();
            } catch (Exception ignored) {
            }
        }
    }

    public final void stopSpeedExecutor() {
        if (speedExecutor != null) {
            try {
                speedExecutor.shutdownNow();
            } catch (Exception ignored) {
            }
        }
    }

    public final void stopGrowthExecutor() {
        if (growthExecutor != null) {
            try {
                growthExecutor.shutdownNow();
            } catch (Exception ignored) {
            }
        }
    }

    private void restartGrowth() {
        // With level 0, every bar's half-length on the next frame is exactly minBarHeight.
        level = 0;
        Message.obtain(handler).sendToTarget();
    }

    /**
     * Only stops the timers and schedules the level reset; startAnimation has to be called again
     * to resume motion.
     */
    public void resetAnimation() {
        stopGrowthExecutor();
        stopPhaseExecutor();
        stopSpeedExecutor();
        Scheduler.scheduleDelayed(50, this::restartGrowth);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopGrowthExecutor();
        stopPhaseExecutor();
        stopSpeedExecutor();
    }
}
