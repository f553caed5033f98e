/*
 * Draws a static radar-like backdrop: three concentric rings and a set of diameters crossing the
 * center. layoutSpokes turns the current view size into a center, radii and spoke end points
 * stored in public fields, and drawRadar reads them, so a layout pass must run before the first
 * onDraw. A main-looper Handler runs onTick, and through it updateDevices, whenever a message with
 * what 10 is delivered to it.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanView extends View {
    public int ringColor = Color.GRAY;
    /**
     * All zero until layoutSpokes first runs; the radii derive only from the width, so on a view
     * shorter than it is wide the outer ring can extend past the top and bottom edges.
     */
    public float viewWidth, viewHeight, centerX, centerY, unit, outerRadius, middleRadius, innerRadius;
    public float pad;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float outerStrokeWidth = 4.0f;
    public float innerStrokeWidth = 2.0f;
    public int spokeCount = 6;
    /**
     * Allocated once with the initial spokeCount; layoutSpokes writes spokeCount entries into it,
     * so spokeCount must not grow past this length.
     */
    public Spoke[] spokes = new Spoke[spokeCount];

    public List<ScanDevice> devices = new ArrayList<>();

    public class ScanDevice {

    }

    public class Spoke {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public Spoke(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    onTick();
                    break;
            }
        }
    };

    public final void layoutSpokes() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        unit = viewWidth / 80f;
        centerX = viewWidth / 2f;
        centerY = viewHeight / 2f;

        // Half a unit is left between the outer ring and each side edge; for a width of 800, unit
        // is 10, outerRadius 395, middleRadius 296.25 and innerRadius 197.5.
        outerRadius = (viewWidth - unit) / 2;
        middleRadius = outerRadius / 4f * 3;
        innerRadius = outerRadius / 2f;

        pad = outerRadius / 8f;

        // spokes span a half turn, each one drawn through the center
        double da = Math.PI / spokeCount;
        for (int i = 0; i < spokeCount; i++) {
            double angle = i * da;
            // With six spokes the angles are 0°, 30°, ... 150°; each segment runs from the center
            // minus (x, y) to the center plus (x, y), so the six diameters mark twelve rays 30°
            // apart.
            float x = (float) Math.cos(angle) * outerRadius;
            float y = (float) Math.sin(angle) * outerRadius;
            spokes[i] = new Spoke(
                    centerX - x,
                    centerY - y,
                    centerX + x,
                    centerY + y
            );
        }
    }

    private void onTick() {
        updateDevices();

    }

    public final void drawRadar(Canvas canvas) {
        paint.setColor(ringColor);
        // Set after setColor, because setColor also replaces the alpha; 50 of 255 keeps rings and
        // spokes faint.
        paint.setAlpha(50);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerStrokeWidth);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        paint.setStrokeWidth(innerStrokeWidth);
        canvas.drawCircle(centerX, centerY, middleRadius, paint);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        // drawLine ignores the paint style and uses the inner stroke width still set on the paint,
        // so spokes match the inner rings.
        paint.setStyle(Paint.Style.FILL);
        for (Spoke s : spokes) {
            canvas.drawLine(s.startX, s.startY, s.endX, s.endY, paint);
        }
    }

    public final void updateDevices() {
        for (ScanDevice d : devices) {

        }
    }

    public void setActiveDevice(ScanDevice adv) {

    }

    public BluetoothScanView(Context context) {
        super(context);
        initAttrs(context, null, 0, 0);
    }

    public BluetoothScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }

    public BluetoothScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle, 0);
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyle, int defaultStyle) {


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRadar(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is rebuilt on every layout pass, after super.onLayout, from getWidth and
        // getHeight, so a resize moves the rings and spokes.
        layoutSpokes();
    }
}
