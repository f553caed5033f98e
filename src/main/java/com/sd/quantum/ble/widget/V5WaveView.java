/*
 * Animates eleven rounded vertical bars around the view's centre line, their heights driven by a
 * sine wave under a fixed envelope. startAnimation launches three single-thread executors that
 * each tick every 20 ms. One ramps amplitude from 0 to 1 and then stops itself; one advances both
 * phases and posts a message to a main-looper handler that invalidates the view; one slowly raises
 * drift, which varies the phase step. onSizeChanged must run before onDraw, because it sizes the
 * bars and allocates barScales.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.Scheduler;

/**
 * V5WaveView 波形视图
 */
public class V5WaveView extends View {
    public float viewWidth, viewHeight;
    public float barWidth, barGap;
    public float startX, minBarHeight, maxBarHeight;
    public float centerY;

    /**
     * onDraw offsets the bars within each group of three by this angle, so bars i, i+3, i+6 and
     * i+9 move in step.
     */
    public float angleStep = (float) (Math.PI / 3);
    public float phase = 0;
    public float sinPhase = 0;
    public float amplitude = 0;
    public float waveFrequency = 5f;
    public float angleIncrement;
    public float[] barScales;

    public float cornerRadius;
    public ScheduledExecutorService amplitudeExecutor;
    public ScheduledExecutorService phaseExecutor;
    public ScheduledExecutorService driftExecutor;
    public LinearGradient gradient;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1, so drift % 0.03 begins at about 0.01.
     */
    public float drift = 1f;

    public V5WaveView(Context context) {
        super(context);
        initPaint();
    }

    public V5WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public V5WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void startAnimation() {
        // Shutting down first keeps a repeated call from leaving earlier executors running with no
        // reference to them.
        stopAnimations();
        startAmplitudeAnimation();
        startPhaseAnimation();
        startDriftAnimation();
    }

    public void restartAnimation() {
        stopAnimations();
        // Leaves all executors stopped; after the delay, amplitude drops to 0 and the bars rest at
        // their minimum height.
        Scheduler.scheduleDelayed(50, this::resetAmplitude);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
        handler.removeCallbacksAndMessages(null);
    }

    public final WaveHandler handler = new WaveHandler(this);

    /**
     * Holds the view weakly so queued messages do not keep a detached view reachable; the messages
     * carry no data and only trigger an invalidate on the main thread.
     */
    public static class WaveHandler extends Handler {
        public final WeakReference<V5WaveView> viewRef;

        public WaveHandler(V5WaveView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            V5WaveView view = viewRef.get();
            if (view != null) view.invalidate();
        }
    }

    private void advanceDrift() {
        drift += 0.0001f;
    }

    private void advancePhase() {
        // The extra step rises from about 0.01 to 0.03 and then wraps as drift grows by 0.0001 per
        // tick, so each tick adds roughly 0.041 to 0.061 radians.
        float offset = drift % 0.03f;
        phase += offset + 0.03141593f;
        sinPhase += 0.03f;
        // This runs on an executor thread, so the redraw is posted to the main-looper handler
        // rather than calling invalidate here.
        handler.sendEmptyMessage(0);
    }

    private void advanceAmplitude() {
        // About 125 ticks of 0.008 reach 1, roughly 2.5 s at 20 ms per tick, after which the
        // executor shuts itself down.
        amplitude += 0.008f;

        if (amplitude >= 1f) {
            shutdownExecutor(amplitudeExecutor);
        }
    }

    private void resetAmplitude() {
        amplitude = 0;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateBarScales();

        // Float accumulation can push amplitude slightly past 1, so it is clamped before use.
        amplitude = Math.max(0, Math.min(1, amplitude));

        for (int i = 0; i < 11; i++) {
            float x = startX + i * (barWidth + barGap);
            float angle = phase + i % 3 * angleStep;
            float heightFactor = Math.abs((float) Math.sin(angle));
            // h is 0 whenever amplitude or the sine is 0, and the rectangle below adds
            // minBarHeight above and below, so every bar is at least 2*minBarHeight tall.
            float h = maxBarHeight * barScales[i] * amplitude * heightFactor;

            RectF rect = new RectF(x, centerY - (h + minBarHeight), x + barWidth, centerY + (h + minBarHeight));

            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Eleven bars and ten equal gaps fill 21 slots of 0.8*w/21, which is 80% of the width,
        // centred: w = 210 gives barWidth 8, a total of 168 and startX 21.
        barWidth = (viewWidth / 21) * 0.8f;
        barGap = barWidth;
        float totalWidth = 11 * barWidth + 10 * barGap;
        startX = (viewWidth - totalWidth) / 2;
        minBarHeight = viewHeight / 16;
        // The wave's peak half-height is 35% of the view height, on top of a minimum half-height
        // of 1/16.
        maxBarHeight = viewHeight * 0.7f / 2;
        centerY = viewHeight / 2;
        barScales = new float[11];
        // With waveFrequency 5, each bar index adds 5π/11 to the envelope angle.
        angleIncrement = (float) (waveFrequency * Math.PI / 11);

        initGradient();
    }

    public final void updateBarScales() {
        for (int i = 0; i < 11; i++) {
            // (int)(5i/11) buckets the bars as 0,0,0,1,1,2,2,3,3,4,4, which gives envelope weights
            // 0.3,0.3,0.3,0.7,0.7,1,1,0.7,0.7,0.3,0.3 from left to right.
            switch ((int) (angleIncrement * i / Math.PI)) {
                case 0:
                case 4:
                    barScales[i] = 0.3f;
                    break;
                case 1:
                case 3:
                    barScales[i] = 0.7f;
                    break;
                default:
                    barScales[i] = 1f;
                    break;
            }
            // The envelope weight is then modulated by a sine that shifts as sinPhase grows by
            // 0.03 on each phase tick.
            barScales[i] *= Math.abs((float) Math.sin(angleIncrement * i + sinPhase));
        }
    }

    public final void initPaint() {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.FILL);
    }

    public final void stopAnimations() {
        shutdownExecutor(amplitudeExecutor);
        shutdownExecutor(phaseExecutor);
        shutdownExecutor(driftExecutor);
        amplitudeExecutor = null;
        phaseExecutor = null;
        driftExecutor = null;
    }

    public final void initGradient() {
        int startColor = Color.argb(0xFF, 0x00, 0x6A, 0xFF);
        int endColor = Color.argb(0xFF, 0x94, 0xDB, 0xFF);
        // A vertical gradient over the full view height, shared by all bars through the paint's
        // shader and rebuilt on every size change.
        gradient = new LinearGradient(0, 0, 0, viewHeight, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    public final void startPhaseAnimation() {
        phaseExecutor = Executors.newSingleThreadScheduledExecutor();
        phaseExecutor.scheduleAtFixedRate(this::advancePhase, 20, 20, TimeUnit.MILLISECONDS);
    }

    public final void startDriftAnimation() {
        driftExecutor = Executors.newSingleThreadScheduledExecutor();
        driftExecutor.scheduleAtFixedRate(this::advanceDrift, 20, 20, TimeUnit.MILLISECONDS);
    }

    public final void startAmplitudeAnimation() {
        amplitudeExecutor = Executors.newSingleThreadScheduledExecutor();
        amplitudeExecutor.scheduleAtFixedRate(this::advanceAmplitude, 20, 20, TimeUnit.MILLISECONDS);
    }

    public final void shutdownExecutor(ScheduledExecutorService executor) {
        if (executor != null && !executor.isShutdown()) {
            try {
                // shutdownNow also interrupts a tick that is running; exceptions during shutdown
                // are ignored.
                executor.shutdownNow();
            } catch (Exception ignored) {
            }
        }
    }
}
