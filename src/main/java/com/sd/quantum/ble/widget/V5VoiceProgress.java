/*
 * Draws a voice playback bar: an 8dp rounded track a third of the way down the view, a gradient
 * fill for the played fraction, and the elapsed and total times below the left and right ends of
 * the track. setProgress clamps and stores the times, derives the fraction and triggers a redraw.
 * onDraw does nothing until the view has a size and a positive duration.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class V5VoiceProgress extends View {
    public long currentTime = 0;
    public long duration = 0;
    public float fraction = 0f;

    public final RectF trackRect = new RectF();
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float density = getResources().getDisplayMetrics().density;

    public float barHeight;
    public float textMargin;
    public float radius;

    public V5VoiceProgress(Context context) {
        this(context, null);
    }

    public V5VoiceProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public V5VoiceProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
        initPaints();
    }

    public final float dp(float value) {
        return value * density;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 13sp at scaled
     * density 1.5 gives 20.
     */
    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }


    public final void initDimensions() {
        barHeight = dp(8);
        textMargin = dp(8);
    }

    public final void initPaints() {
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(0xFFF5F5FA);

        progressPaint.setStyle(Paint.Style.FILL);

        timePaint.setColor(0xFF292929);
        // Text size follows the user's font scale through scaledDensity, unlike the bar
        // dimensions, which use density.
        timePaint.setTextSize(spToPx(getContext(), 13));
        Typeface typeface = Typeface.create("outfit_medium", Typeface.NORMAL);
        timePaint.setTypeface(typeface);
    }

    public void setProgress(long currentTime, long duration) {
        this.duration = Math.max(0, duration);
        // Elapsed time is clamped into 0..duration, so 90000 against a duration of 60000 stores
        // 60000 and draws a full bar.
        this.currentTime = Math.max(0, Math.min(currentTime, duration));

        if (this.duration > 0) {
            fraction = (float) this.currentTime / this.duration;
        } else {
            fraction = 0f;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A zero size, or a duration that is not positive, leaves the view blank.
        if (width == 0 || height == 0 || duration <= 0) return;

        // Despite the name, this is the bar's vertical centre: the track spans barTop ± radius.
        float barTop = height / 3f;
        radius = barHeight / 2f;

        float left = getPaddingLeft();
        float right = width - getPaddingRight();
        trackRect.set(left, barTop - radius, right, barTop + radius);

        // 绘制轨道
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // 绘制进度条
        float progLeft = trackRect.left;
        // The fill width is the track width times the fraction, e.g. a 300 px track at 0.4 gives a
        // 120 px fill from the left edge.
        float progRight = trackRect.left + trackRect.width() * fraction;

        LinearGradient progGradient = new LinearGradient(
                progLeft, 0, progRight, 0,
                0xFF00A8FF,
                0xFF006CFF,
                Shader.TileMode.CLAMP
        );
        progressPaint.setShader(progGradient);

        canvas.drawRoundRect(progLeft, barTop - radius, progRight, barTop + radius, radius, radius, progressPaint);

        // 绘制时间文本
        String currentText = formatTime(currentTime);
        String totalText = formatTime(duration);

        // Ascent is negative, so the baseline moves down by the text height and the tops of the
        // glyphs sit textMargin below the bar.
        float textY = barTop + radius + textMargin - timePaint.ascent();

        canvas.drawText(currentText, left, textY, timePaint);
        // Right-aligns the total time by subtracting its measured width from the right end of the
        // track.
        canvas.drawText(totalText, right - timePaint.measureText(totalText), textY, timePaint);
    }

    /**
     * Counts whole seconds and adds hours only when non-zero, e.g. 59999 ms gives "00:59".
     */
    public final String formatTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        } else {
            return String.format("%02d:%02d", minutes, secs);
        }
    }
}
