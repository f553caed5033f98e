/*
 * Draws a two-state control. In the active state it shows a filled circle with an inscribed
 * triangle; in the paused state it shows a pill-shaped bar with two vertical ticks and a white
 * outline that traces the pill's border in proportion to mProgress. onLayout turns the view size
 * into every point, radius and bound the draw methods read, so layout must run before the first
 * draw. setState and setProgress store their values and invalidate, and entering the active state
 * also resets progress to zero. One Paint is shared, so each draw step sets the color, style and
 * stroke width it needs.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GdvProgressHoldView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fill of the circle and the pill; barColor is used for the triangle and the two ticks.
     */
    public int activeColor = Color.RED;
    public int barColor = Color.WHITE;

    public float viewWidth;
    public float viewHeight;
    public float centerX;
    public float centerY;
    public float dotRadius;
    public float tickLength;
    public float tickSpacing;
    public float leftArcX;
    public float rightArcX;
    public float topY;
    public float bottomY;
    public float straightLength;
    public float arcRadius;

    public float straightWidth;

    public float inset;
    public float outerRadius;
    public float barSpan;
    public float strokeWidth;

    public RectF ringBounds;
    public RectF leftArcBounds;
    public RectF rightArcBounds;

    public PointF leftBarTop;
    public PointF leftBarBottom;
    public PointF rightBarTop;
    public PointF rightBarBottom;
    public PointF dotPoint1;
    public PointF dotPoint2;
    public PointF dotPoint3;

    // 0°, 120° and 240° in radians
    public double dotAngle1 = 0.0;
    public double dotAngle2 = 2.0943951023931953;
    public double dotAngle3 = 4.1887902047863905;

    public Path dotPath = new Path();

    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    /**
     * Read as a percentage: 0 draws no outline, 100 or more draws the full loop.
     */
    public int mProgress = 0;

    /**
     * Values other than STATE_ACTIVE and STATE_PAUSED make onDraw draw nothing.
     */
    public int state = STATE_ACTIVE;

    public GdvProgressHoldView(Context context) {
        super(context);
        initAttrs(context, null, 0, 0);
    }

    public GdvProgressHoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }

    public GdvProgressHoldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle, 0);
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyle, int defaultStyle) {
        // Being clickable makes the default View touch handling consume presses and fire click
        // listeners.
        setClickable(true);
    }

    public void drawPausedState(Canvas canvas) {
        paint.setColor(activeColor);
        paint.setStyle(Paint.Style.FILL);
        // The corner radius equals outerRadius, half the pill's height, so the short ends are full
        // semicircles.
        canvas.drawRoundRect(ringBounds, outerRadius, outerRadius, paint);

        paint.setColor(barColor);
        // The ticks are lines, drawn with this stroke width and the round cap set in onLayout.
        paint.setStrokeWidth(strokeWidth);

        canvas.drawLine(leftBarTop.x, leftBarTop.y, leftBarBottom.x, leftBarBottom.y, paint);
        canvas.drawLine(rightBarTop.x, rightBarTop.y, rightBarBottom.x, rightBarBottom.y, paint);

        drawProgress(canvas);
    }

    public void drawActiveState(Canvas canvas) {
        paint.setColor(activeColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, dotRadius, paint);

        paint.setColor(barColor);
        canvas.drawPath(dotPath, paint);
    }

    public void drawProgress(Canvas canvas) {
        Path path = new Path();
        path.moveTo(leftArcX, topY);
        // Each quarter of the range traces one stretch of the loop, clockwise from the top-left:
        // top edge, right semicircle, bottom edge, left semicircle. At progress 10 with
        // straightLength 200 the top line reaches 80 px past leftArcX.
        if (mProgress <= 25) {
            path.lineTo(leftArcX + straightLength * mProgress / 25, topY);
        } else if (mProgress <= 50) {
            path.lineTo(rightArcX, topY);
            // Integer arithmetic truncates the sweep to whole degrees: progress 30 gives 180·5/25
            // = 36°, progress 26 gives 7°.
            path.arcTo(rightArcBounds, -90, 180 * (mProgress - 25) / 25);

        } else if (mProgress <= 75) {
            path.lineTo(rightArcX, topY);
            // Start angles -90 and 90 put the arc starts at (rightArcX, topY) and (leftArcX,
            // bottomY), exactly where the preceding lines end, so the outline has no jumps.
            path.arcTo(rightArcBounds, -90, 180);

            path.lineTo(rightArcX - straightLength * (mProgress - 50) / 25, bottomY);
        } else if (mProgress <= 100) {
            path.lineTo(rightArcX, topY);
            path.arcTo(rightArcBounds, -90, 180);
            path.lineTo(leftArcX, bottomY);
            path.arcTo(leftArcBounds, 90, 180 * (mProgress - 75) / 25);
        } else {
            path.lineTo(rightArcX, topY);
            path.arcTo(rightArcBounds, -90, 180);
            path.lineTo(leftArcX, bottomY);
            // Values above 100 draw the complete loop, which ends back at its starting point.
            path.arcTo(leftArcBounds, 90, 180);
        }


        // Stroke width and style are set here because drawPausedState left the paint in FILL; the
        // outline is always white regardless of barColor.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_PAUSED) {
            drawPausedState(canvas);
        } else if (state == STATE_ACTIVE) {
            drawActiveState(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Height is capped at the width so a tall view lays out as if square; every size below
        // scales from this value.
        viewHeight = Math.min(viewWidth, viewHeight);

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // For a 300×100 view: outerRadius 35, strokeWidth 5, arcRadius 45, inset 15, so the pill
        // spans x 15 to 285 and y 15 to 85, while the outline's arcs, centered at x 50 and 250,
        // run from y 5 to 95 outside it.
        outerRadius = viewHeight * 0.35f;

        tickLength = viewHeight / 5;
        strokeWidth = viewHeight / 20;

        tickSpacing = viewHeight / 7;
        dotRadius = viewHeight / 6;

        arcRadius = viewHeight * 0.45f;

        inset = (viewHeight / 2 - outerRadius);
        straightWidth = viewWidth - inset * 2;

        // Arc centers sit arcRadius plus a stroke width in from each side, so the outline's outer
        // edge stays inside the view horizontally.
        leftArcX = arcRadius + strokeWidth;
        rightArcX = viewWidth - arcRadius - strokeWidth;
        straightLength = rightArcX - leftArcX;

        topY = centerY - arcRadius;
        bottomY = centerY + arcRadius;

        ringBounds = new RectF(
                centerX - straightWidth / 2,
                centerY - outerRadius,
                centerX + straightWidth / 2,
                centerY + outerRadius
        );
        RectF barRect = new RectF(
                centerX - barSpan / 2,
                centerY - arcRadius,
                centerX + barSpan * 0.5f,
                centerY + arcRadius
        );
        leftArcBounds = new RectF(
                leftArcX - arcRadius,
                centerY - arcRadius,
                leftArcX + arcRadius,
                centerY + arcRadius
        );
        rightArcBounds = new RectF(
                rightArcX - arcRadius,
                centerY - arcRadius,
                rightArcX + arcRadius,
                centerY + arcRadius
        );
        RectF drawRect = new RectF(
                strokeWidth,
                strokeWidth,
                viewWidth - strokeWidth,
                viewHeight - strokeWidth
        );

        // The ticks are tickSpacing apart and tickLength tall, centered on the view: about 14.3
        // and 20 px for a height of 100.
        leftBarTop = new PointF(centerX - tickSpacing / 2, centerY - tickLength / 2);
        leftBarBottom = new PointF(centerX - tickSpacing / 2, centerY + tickLength / 2);
        rightBarTop = new PointF(centerX + tickSpacing / 2, centerY - tickLength / 2);
        rightBarBottom = new PointF(centerX + tickSpacing / 2, centerY + tickLength / 2);

        // Vertices lie at radius dotRadius, the circle's own radius, so the triangle is inscribed
        // with one vertex pointing right at angle 0.
        dotPoint1 = new PointF(centerX + dotRadius * (float) Math.cos(dotAngle1), centerY + dotRadius * (float) Math.sin(dotAngle1));
        dotPoint2 = new PointF(centerX + dotRadius * (float) Math.cos(dotAngle2), centerY + dotRadius * (float) Math.sin(dotAngle2));
        dotPoint3 = new PointF(centerX + dotRadius * (float) Math.cos(dotAngle3), centerY + dotRadius * (float) Math.sin(dotAngle3));
        // dotPath is reset first, so each layout pass rebuilds the triangle from scratch.
        dotPath.reset();
        dotPath.moveTo(dotPoint1.x, dotPoint1.y);
        dotPath.lineTo(dotPoint2.x, dotPoint2.y);
        dotPath.lineTo(dotPoint3.x, dotPoint3.y);
        dotPath.close();

        // Set once per layout rather than per draw; it rounds the tick ends and the open ends of a
        // partial outline.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the first layout the size measured from the current constraints is kept, so the
        // view can still resize.
        if (viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();

        return super.onTouchEvent(event);
    }

    /**
     * Any int is stored without bounds; invalidate schedules a redraw, which shows the outline
     * only in the paused state.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        if (state == STATE_ACTIVE) {
            // Resetting on entry to the active state makes the next paused display start from an
            // empty outline.
            mProgress = 0;
        }
        invalidate();
    }
}
