/*
 * Draws a ten-band equaliser as a grid with dB guide lines, a smooth curve through one handle per
 * band and each band's value, and lets the user drag a handle vertically to change that band.
 * onLayout derives every size from the view's pixel size; onDraw then draws the grid, then the
 * curve, then the handles. Handle positions live in points, which holds one phantom point off each
 * edge around the ten bands, and values is read back from them by updateValues. setEqData replaces
 * values and empties points, so the next drawCurve rebuilds the points from the new values.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EqView extends View {

    /**
     * Colour of the grid, the band labels and the value labels; the value labels reuse whatever
     * colour the last handle outline set.
     */
    public int gridColor = 0xff999999;
    public int curveColor = 0xff006efe;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fraction of the gap to a neighbouring point at which a Bezier control point is placed;
     * larger values give rounder curves.
     */
    public static float TENSION = 0.17f;

    /**
     * Band gains in whole dB, one per entry of bandLabels; dragging limits them to -10..10.
     */
    public int[] values = {2, 10, -3, 0, 0, -3, -2, 1, 1,6};
    public float minY;
    public float maxY;

    public float width;
    public float height;
    public float zeroY;
    public float dbScale;
    public float labelStroke = 2f;
    public float graphHeight;
    public float labelHeight;
    public float textSize;
    public float unit;
    public float padding = 0.5f;
    public float bandSpacing;
    public float lineWidth;
    public float handleRadius;

    /**
     * Curve points in pixels: index 0 and the last index are phantom anchors at zeroY outside the
     * view, and indices 1..10 are the band handles, so point i shows values[i - 1].
     */
    public List<PointF> points = new ArrayList<>();
    public String[] bandLabels = {"31.5", "63", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};

    public float touchX;
    public float touchY;
    public boolean dragging = false;
    public int activeIndex = -1;
    public EqValueListener listener = null;

    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setClickable(true);
    }

    /**
     * Returns one control point for the first and last input points and two for each point in
     * between, so n points give 2n - 2 controls. Segment i runs between points i and i + 1 and
     * uses controls 2i and 2i + 1. Interior controls sit on the line through the point that is
     * parallel to the line joining its two neighbours, so the curve is smooth at each point.
     * Example with k = 0.17, p0 = (0,0), p1 = (10,10), p2 = (20,0): m = 0 and b = 10, giving
     * controls (8.3,10) and (11.7,10). An end point with its neighbour 10 px away gets one control
     * 1.7 px toward that neighbour, at the same height.
     */
    public static List<PointF> computeControlPoints(final List<PointF> pts) {
        List<PointF> result = new ArrayList<>();
        if (pts != null && pts.size() > 0) {
            int n = pts.size();
            final float k = TENSION;
            for (int i = 0; i < n; i++) {
                PointF p0, p1, p2;
                float x1, y1, m, b;
                if (i == 0) { // left 左端点特殊处理
                    p1 = pts.get(i);
                    p2 = pts.get(i + 1);
                    result.add(new PointF(p1.x + k * (p2.x - p1.x), p1.y));
                } else if (i == n - 1) { // right  右端点
                    p1 = pts.get(i);
                    p0 = pts.get(i - 1);
                    result.add(new PointF(p1.x + k * (p0.x - p1.x), p1.y));
                } else {
                    p0 = pts.get(i - 1);
                    p2 = pts.get(i + 1);
                    p1 = pts.get(i);
                    // 过p1且平行于p0、p2连线的直线
                    m = (p2.y - p0.y) / (p2.x - p0.x);
                    b = p1.y - m * p1.x;

                    x1 = p1.x - k * (p1.x - p0.x);
                    y1 = m * x1 + b;
                    result.add(new PointF(x1, y1));
                    x1 = p1.x - k * (p1.x - p2.x);
                    y1 = m * x1 + b;
                    result.add(new PointF(x1, y1));
                }
            }
        }
        return result;
    }

    /**
     * Vertical band lines with their frequency labels in the label strip below graphHeight, a
     * solid 0 dB line, then dashed lines at ±4 and ±8 dB.
     */
    public final void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gridColor);
        paint.setPathEffect(null);
        paint.setStrokeWidth(unit);
        canvas.drawLine(0, zeroY, width, zeroY, paint);
        paint.setStrokeWidth(labelStroke);
        paint.setTextSize(textSize);
        for (int i = 0; i < 10; i++) {
            // Band centres fall at (padding + i) * bandSpacing; with width 1000 they run from 50
            // to 950.
            float x = bandSpacing * (padding + i);
            canvas.drawLine(x, 0, x, graphHeight, paint);
            // Centres the label roughly, taking each character as textSize / 1.4 wide.
            canvas.drawText(bandLabels[i], x - (textSize * bandLabels[i].length()) / 2.8f,
                    graphHeight + labelHeight / 3f * 2, paint);
        }
        DashPathEffect effects = new DashPathEffect(new float[]{10, 20}, 0);
        paint.setPathEffect(effects);
        for (int i = 1; i <= 10; i++) {
            // Only i = 4 and 8 pass, so the dashed lines mark ±4 dB and ±8 dB.
            if (i % 4 == 0) {
                canvas.drawLine(0, zeroY - dbScale * i, width, zeroY - dbScale * i, paint);
                canvas.drawLine(0, zeroY + dbScale * i, width, zeroY + dbScale * i, paint);
            }
        }
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onValuesChanged(values);
        }
    }

    /**
     * Any time points does not hold twelve entries, it is rebuilt from values before drawing. Each
     * pair of neighbouring points is joined by one cubic segment.
     */
    public final void drawCurve(Canvas canvas) {
        if (points == null || points.size() != 12) {
            points = new ArrayList<>();
            // The phantom anchors sit one band spacing beyond the outer bands at 0 dB, so the
            // curve leaves the view flat toward the edges.
            points.add(new PointF(-bandSpacing * (1f - padding), zeroY));
            for (int i = 0; i < values.length; i++) {
                points.add(new PointF(bandSpacing * (padding + i), zeroY - dbScale * values[i]));
            }
            points.add(new PointF(width + bandSpacing * (1f - padding), zeroY));
        }
        List<PointF> cps = computeControlPoints(points);
        PointF c0, c1, p0, p1;
        Path path = new Path();
        paint.setPathEffect(null);
        paint.setColor(curveColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        for (int i = 0; i < points.size() - 1; i++) {
            c0 = cps.get(i * 2);
            c1 = cps.get(i * 2 + 1);
            p0 = points.get(i);
            p1 = points.get(i + 1);

            path.moveTo(p0.x, p0.y);
            path.cubicTo(c0.x, c0.y, c1.x, c1.y, p1.x, p1.y);

            canvas.drawPath(path, paint);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a white-filled, curve-coloured ring at each band handle, skipping the phantom anchors,
     * and writes the band's value next to it.
     */
    public final void drawPoints(Canvas canvas) {
        if (points == null) {
            return;
        }
        PointF p;
        paint.setStrokeWidth(lineWidth / 2f);
        for (int i = 1; i < points.size() - 1; i++) {
            p = points.get(i);
            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(p.x, p.y, handleRadius, paint);
            paint.setStrokeWidth(lineWidth / 2f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(curveColor);
            canvas.drawCircle(p.x, p.y, handleRadius, paint);
            paint.setStrokeWidth(labelStroke);
            paint.setStyle(Paint.Style.FILL);

            String label = String.valueOf(values[i - 1]);
            // Non-negative values are labelled above the handle and negative ones below it, so the
            // label stays clear of the curve on the side it bends toward.
            float mul = values[i - 1] >= 0 ? 0.7f : -1.1f;
            canvas.drawText(label, p.x - (textSize * label.length()) / 2.8f,
                    p.y - mul * labelHeight / 3f * 2, paint);
        }
    }

    /**
     * 查找当前点击点
     */
    public final int findPointIndex(float x, float y) {
        PointF p;

        final float k = 5f;
        // Squared hit radius: comparing against 5 * handleRadius^2 accepts touches within about
        // 2.24 handle radii, and the squares avoid a square root.
        final double r = Math.pow(handleRadius, 2) * k;
        // Anchors are skipped, so only 1..10 or -1 is returned; if touch areas overlap, the lower
        // index is returned.
        for (int i = 1; i < points.size() - 1; i++) {
            p = points.get(i);
            if (Math.pow(p.x - x, 2) + Math.pow(p.y - y, 2) < r) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns each handle's height back into dB, rounding to the nearest whole value; values is
     * replaced only when the result differs.
     */
    public final void updateValues(boolean assgin) {

        int[] newValues = new int[10];
        for (int i = 1; i < points.size() - 1; i++) {
            // Example: a handle 2.6 * dbScale above zeroY gives 3. Since drags are clamped to
            // ±10.2 dB, results stay within -10..10.
            newValues[i - 1] = Math.round((zeroY - points.get(i).y) / dbScale);
        }
        //不相等才更新
        boolean bl = Arrays.equals(this.values, newValues);

        if (!bl) {
            this.values = newValues;
        }

        if (assgin && bl) {
            notifyListener();
        }
    }

    public interface EqValueListener {

        void onValuesChanged(int[] values);

    }

    public EqView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public EqView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        labelHeight = height / 10f;
        graphHeight = height - labelHeight;
        zeroY = graphHeight / 2;
        dbScale = graphHeight / 26f;
        unit = width / 120f;
        lineWidth = unit * 1.25f;
        handleRadius = 1.75f * lineWidth;
        // Fits nine band gaps plus half a gap at each side into the width, so band 0 sits half a
        // spacing in from the left edge.
        bandSpacing = width / (9f + 2f * padding);
         // Drag limits of ±10.2 dB, just beyond ±10, so a dragged handle can still round to the
         // end values.
         minY = zeroY - dbScale * 10.2f;
         maxY = zeroY + dbScale * 10.2f;
        textSize = width / 30f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
         drawGrid(canvas);
         drawCurve(canvas);
         drawPoints(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                activeIndex = findPointIndex(touchX, touchY);
                // The handle is chosen once, on the down event; moves only change that handle's y,
                // and the x of every handle stays fixed.
                dragging = activeIndex > 0;
                new StringBuilder().append("ACTION_DOWN").append("Position:")
                        .append(findPointIndex(event.getX(),event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    y = event.getY();
                    // Clamps the finger's y between minY and maxY, then recomputes values and
                    // redraws on every move.
                    points.get(activeIndex).y = Math.max(Math.min(y, maxY), minY);
                    updateValues(false);//移动过程中只是填充值
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                activeIndex = -1;
                dragging = false;
                updateValues(true);//touch up 才会通知外部
                break;
            case MotionEvent.ACTION_CANCEL:
                activeIndex = -1;
                dragging = false;
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * The array is stored as given, not copied. Clearing points forces drawCurve to rebuild the
     * handles from it on the next draw.
     */
    public void setEqData(int[] data) {
        values = data;
        points.clear();
        invalidate();
    }

    public void setEqValueListener(EqValueListener listener) {
        this.listener = listener;
    }
}
