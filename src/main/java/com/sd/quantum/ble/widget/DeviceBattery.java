/*
 * Draws a horizontal battery icon: a grey rounded outline, a fill whose width follows
 * energyFraction, a small terminal on the right and, while charging is set, a bolt. onLayout turns
 * the view size into the body rectangle, padding, corner radius and bolt path. setEnergyLevel
 * clamps a 0–100 level and passes it to setEnergyFraction, which picks the fill color and redraws.
 * onDraw calls the helpers in a fixed order, so later shapes sit on top of earlier ones.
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
import android.view.View;

import unnamed.LogHelper;

public class DeviceBattery extends View {
    public float viewWidth;
    public float viewHeight;

    public float bodyRadiusBase;
    public float cornerRadius;
    public float fillPadding;
    public float fillMaxWidth;

    public RectF bodyRect = new RectF();

    /**
     * Fraction of fillMaxWidth to fill. Only setEnergyLevel clamps it; setEnergyFraction accepts
     * any value.
     */
    public float energyFraction = 0.75f;
    /**
     * Used only until setEnergyFraction first runs. After that it is highColor or lowColor.
     */
    public int fillColor = 0xff00ff00;
    public Path boltPath = new Path();
    public boolean charging = false;

    public int highColor = 0xff08b808;
    public int lowColor = 0xffd92e25;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final void initAttributes(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr,
                                     int defStyleRes) {
        setClickable(true);
        try {
            // If the color lookup throws, the error is logged and highColor keeps its default.
            highColor = context.getColor(2131099774);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    public DeviceBattery(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public DeviceBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public DeviceBattery(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public final void drawBorder(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, paint);
    }

    public final void drawTerminal(Canvas canvas) {
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // Spans 0.79 to 0.85 of the width, so it overlaps the body's right edge at 0.80.
        RectF terminalRect = new RectF(
                viewWidth * 0.79f,
                viewHeight * 0.45F,
                viewWidth * 0.85F,
                viewHeight * 0.55F
        );
        canvas.drawRect(terminalRect, paint);
    }

    /**
     * Depends on drawTerminal, which onDraw calls just before, having left the paint in FILL
     * style. At fraction 0.5 the fill ends at 0.15 + 0.63 × 0.5 = 0.465 of the width, short of the
     * bolt's centre at 0.5, so below half the bolt sits over the unfilled part.
     */
    public final void drawBolt(Canvas canvas) {
        if (energyFraction < 0.5f) {
            paint.setColor(Color.GREEN);
        } else {
            paint.setColor(Color.WHITE);
        }
        canvas.drawPath(boltPath, paint);
    }

    public final void drawFill(Canvas canvas) {
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        // For a 200×100 view, the body starts at x 30, padding is 2 and fillMaxWidth is 126. A
        // fraction of 0.75 fills to 30 + 94.5 = 124.5, and 1.0 reaches 156, short of the body's
        // right edge at 160.
        RectF fillRect = new RectF(
                bodyRect.left + fillPadding,
                bodyRect.top + fillPadding,
                bodyRect.left + fillMaxWidth * energyFraction,
                bodyRect.bottom - fillPadding
        );
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
        drawFill(canvas);
        drawTerminal(canvas);
        if (charging) {
            drawBolt(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The corner radius becomes 0.45 × the shorter side / 8, so a 200×100 view gives 45 / 8 =
        // 5.625.
        bodyRadiusBase = Math.min(viewWidth, viewHeight) * 0.45f;
        float unitSize = Math.min(viewWidth, viewHeight);

        fillPadding = viewWidth * 0.01f;
        float bodyLeft = viewWidth * 0.15f;
        float bodyTop = viewHeight * 0.35f;
        float bodyRight = viewWidth * 0.80f;
        float bodyBottom = viewHeight * 0.65f;
        fillMaxWidth = viewWidth * 0.63f;
        cornerRadius = bodyRadiusBase / 8f;


        // These points form a closed zigzag around the vertical centre line. For a 200×100 view
        // they are (100,37), (83.3,50), (100,55), (100,63), (116.7,50) and (100,45).
        PointF p1 = new PointF(viewWidth / 2, viewHeight * 0.37f);
        PointF p2 = new PointF(viewWidth / 2 - viewHeight / 6, viewHeight / 2);
        PointF p3 = new PointF(viewWidth / 2, viewHeight * 0.55f);
        PointF p4 = new PointF(viewWidth / 2, viewHeight * 0.63f);
        PointF p5 = new PointF(viewWidth / 2 + viewHeight / 6, viewHeight / 2);
        PointF p6 = new PointF(viewWidth / 2, viewHeight * 0.45f);
        // boltPath is reset first, so each layout pass rebuilds the outline from scratch.
        boltPath.reset();
        boltPath.moveTo(p1.x, p1.y);
        boltPath.lineTo(p2.x, p2.y);
        boltPath.lineTo(p3.x, p3.y);
        boltPath.lineTo(p4.x, p4.y);
        boltPath.lineTo(p5.x, p5.y);
        boltPath.lineTo(p6.x, p6.y);
        boltPath.close();
        // bodyRect is replaced on every layout. Before the first layout it is an empty RectF, so
        // the outline draws at zero size.
        bodyRect = new RectF(
                bodyLeft, bodyTop, bodyRight, bodyBottom
        );
    }

    public void setCharged(boolean charged) {
        this.charging = charged;
        invalidate();
    }

    public void setEnergyFraction(float energyFraction) {
        this.energyFraction = energyFraction;
        // Only values strictly above 0.2 get highColor: 0.21 is high, while 0.2 and below get
        // lowColor.
        fillColor = energyFraction > 0.2f ? highColor : lowColor;
        invalidate();
    }

    public void setEnergyLevel(int energyLevel) {
        // Clamps to 0–100 before dividing. 150 becomes 1.0, -5 becomes 0, and 20 becomes 0.2,
        // which gets lowColor.
        if (energyLevel > 100) {
            energyLevel = 100;
        }
        if (energyLevel < 0) {
            energyLevel = 0;
        }
        setEnergyFraction(energyLevel / 100F);
    }

}
