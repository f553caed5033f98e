/*
 * Draws a media seek bar: a rounded outline track, a gradient fill sized by the played fraction, a
 * round thumb at the end of the fill, and a "current-total" time label to the right of the track.
 * The bar also lets the user drag along the track to seek. setProgress stores position and
 * duration and derives the fraction. onDraw lays out trackRect and radius from the current size on
 * every frame. onTouchEvent reads that same trackRect and radius to map the finger's x back to a
 * fraction and a position, then reports drag start, moves and end through DragListener. With a
 * duration of zero or less, nothing is drawn and touches go to the default View handling.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class V5MediaProgress extends View {
    public long position = 0;
    public long duration = 0;
    /**
     * Share of the duration that has played; touch input keeps it within 0..1, but setProgress
     * does not clamp it, so position 150000 of duration 100000 gives 1.5.
     */
    public float progressFraction = 0f;

    /**
     * Rebuilt on every onDraw and reused by onTouchEvent, so touch mapping follows the size of the
     * last drawn frame.
     */
    public final RectF trackRect = new RectF();
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Read during field initialisation, after the View constructor has run, so initDimensions can
     * already use dp().
     */
    public float density = getResources().getDisplayMetrics().density;

    public float radius;
    public float strokeWidth;
    public float edgeInset;   // 进度条内缩
    public float verticalInset; // 上下内缩
    public float textMargin;
    public float timeWidth;
    public float cornerRadius;

    /**
     * Set only by an ACTION_DOWN that lands inside the track; MOVE, UP and CANCEL events change
     * nothing while it is false.
     */
    public boolean dragging = false;

    /**
     * Each callback comes from onTouchEvent, after position has already been updated for the
     * current finger x.
     */
    public interface DragListener {
        void onDragStart(long position);

        void onDrag(long position);

        void onDragEnd(long position);
    }

    public DragListener dragListener;

    public V5MediaProgress(Context context) {
        this(context, null);
    }

    public V5MediaProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public V5MediaProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
        initPaints();
    }

    /**
     * Converts dp to pixels without rounding, e.g. 8dp at density 2.0 gives 16.0.
     */
    public final float dp(float value) {
        return value * density;
    }

    public final void initDimensions() {
        strokeWidth = dp(1);
        edgeInset = dp(3);
        verticalInset = dp(3);
        textMargin = dp(8);
        // Width kept free to the right of the track for the time label, which starts textMargin
        // past the end of the track.
        timeWidth = dp(80);
    }

    public final void initPaints() {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x4CFFFFFF);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint.setStyle(Paint.Style.FILL);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbCenterPaint.setColor(0xFFFFFFFF);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(dp(12));
    }

    /**
     * Stores both values as given and derives the fraction, e.g. 30000 of 120000 ms gives 0.25; a
     * duration of zero or less forces 0 so no division happens.
     */
    public void setProgress(long position, long duration) {
        this.position = position;
        this.duration = duration;
        if (duration > 0) {
            progressFraction = (float) position / duration;
        } else {
            progressFraction = 0f;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing until the view has been measured to a real size.
        if (width == 0 || height == 0) return;

        // Without a known duration, the track, thumb and label all stay undrawn.
        if (duration <= 0) return;

        // The thumb radius is half the view height, so the thumb spans the full height while the
        // track sits verticalInset inside it.
        radius = height / 2f;

        float left = getPaddingLeft() + strokeWidth / 2f;
        // Half the stroke width is inset on each side so the outline stroke lies fully inside the
        // view.
        float right = width - timeWidth - getPaddingRight() - strokeWidth / 2f;
        float top = strokeWidth / 2f + verticalInset;
        float bottom = height - strokeWidth / 2f - verticalInset;

        trackRect.set(left, top, right, bottom);
        cornerRadius = (bottom - top) / 2f;

        // 绘制轨道
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

        // 绘制进度条
        float progLeft = trackRect.left + edgeInset;
        float progTop = trackRect.top + edgeInset;
        // The fill grows inside the track with edgeInset on each side: a track 206 px wide with an
        // inset of 3 and a fraction of 0.5 puts progRight 103 px right of trackRect.left.
        float progRight = trackRect.left + edgeInset + (trackRect.width() - edgeInset * 2) * progressFraction;
        float progBottom = trackRect.bottom - edgeInset;

        LinearGradient progGradient = new LinearGradient(
                progLeft, 0, progRight, 0,
                0xFF00A8FF,
                0xFF006CFF,
                Shader.TileMode.CLAMP
        );
        progressPaint.setShader(progGradient);

        // Shrinks the corner radius by the inset so the ends of the fill follow the curve of the
        // track.
        float cornerRadius1 = cornerRadius - edgeInset;
        canvas.drawRoundRect(progLeft, progTop, progRight, progBottom, cornerRadius1, cornerRadius1, progressPaint);

        // 绘制拖动点
        float thumbX = progRight;
        // Keeps the whole thumb circle inside the track ends; touch input maps onto this same
        // left+radius..right-radius span.
        if (thumbX < trackRect.left + radius) thumbX = trackRect.left + radius;
        if (thumbX > trackRect.right - radius) thumbX = trackRect.right - radius;

        LinearGradient thumbGradient = new LinearGradient(
                thumbX, 0, thumbX, height,
                0xFF006CFF,
                0xFF00A8FF,
                Shader.TileMode.CLAMP
        );
        thumbPaint.setShader(thumbGradient);

        canvas.drawCircle(thumbX, height / 2f, radius, thumbPaint);
        canvas.drawCircle(thumbX, height / 2f, radius * 0.5f, thumbCenterPaint);

        // 绘制时间文本
        String timeText = formatTime(position) + "-" + formatTime(duration);
        // Ascent is negative, so subtracting the midpoint of ascent and descent centres the text
        // vertically on height/2.
        float textY = height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(timeText, trackRect.right + textMargin, textY, textPaint);
    }

    /**
     * Truncates to whole seconds and shows hours only when non-zero: 3725000 ms gives "01:02:05"
     * and 65000 ms gives "01:05".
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a duration there is nothing to seek, so events fall back to default View
        // handling.
        if (duration <= 0) return super.onTouchEvent(event);

        float x = event.getX();
        float trackLeft = trackRect.left + radius;
        float trackRight = trackRect.right - radius;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a drag only when it lands horizontally within the track; the
                // event is consumed either way by the return below.
                if (x >= trackRect.left && x <= trackRect.right) {
                    dragging = true;
                    setProgressFromX(x, trackLeft, trackRight);
                    if (dragListener != null) {
                        dragListener.onDragStart(position);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setProgressFromX(x, trackLeft, trackRight);
                    if (dragListener != null) {
                        dragListener.onDrag(position);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The release point is applied once more so the final position matches where
                    // the finger lifted.
                    setProgressFromX(x, trackLeft, trackRight);
                    if (dragListener != null) {
                        dragListener.onDragEnd(position);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Clamps x into the thumb's travel span and maps it linearly: with trackLeft 10, trackRight
     * 110 and x 60 the fraction is 0.5, and a duration of 200000 gives position 100000.
     */
    public final void setProgressFromX(float x, float trackLeft, float trackRight) {
        if (x < trackLeft) x = trackLeft;
        if (x > trackRight) x = trackRight;
        progressFraction = (x - trackLeft) / (trackRight - trackLeft);
        position = (long) (duration * progressFraction);
        invalidate();
    }

    public void setOnProgressDragListener(DragListener listener) {
        this.dragListener = listener;
    }
}
