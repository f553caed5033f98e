/*
 * Draws a row of one-second time labels that moves left as the recorded duration grows. onLayout
 * derives all geometry from the view size, and setDuration stores the elapsed milliseconds and
 * asks for a redraw. onDraw then shifts the row so the current second sits two text units left of
 * centre. start and stop toggle running, and while running is false onDraw paints its bounds in
 * Color.TRANSPARENT instead of drawing labels.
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

import unnamed.TimeFormatter;

public class AudioTimeView extends View {
    public long duration = 0;
    public int segmentCount = 7;
    public int labelCount = 4;

    public float scrollX;
    public float unitSize;
    public float stepWidth;
    public float viewWidth;
    public float viewHeight;
    public float centerX;
    public float centerY;
    public float textBaseline;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public boolean running = false;

    /**
     * The handler is bound to the main looper, so a message with what 100 sent from any thread
     * ends in invalidate on the UI thread. Other codes do nothing.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                invalidate();
            }
        }
    };

    public final void initAttributes(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr,
                                     int defStyleRes) {
        paint.setColor(Color.BLACK);
    }

    public AudioTimeView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public AudioTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public AudioTimeView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    // 添加绘制方法
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            // The color is reset here because the stopped branch leaves the paint transparent.
            paint.setColor(Color.BLACK);
            // For example, a width of 700 gives centerX 350, stepWidth 100 and unitSize about
            // 23.3. At duration 3000, scrollX is 350 - 300 - 46.7 = 3.3, which puts the 3 s label
            // at 303.3.
            scrollX = centerX - (duration / 1000f) * stepWidth - unitSize * 2;
            // Integer division: 3000 ms gives 8 labels, 0 through 7 s. The cap of 61 stops the row
            // at the 60 s label however long the duration gets.
            labelCount = (int) (duration / 1000 + 5);
            labelCount = Math.min(61, labelCount);
            for (int i = 0; i < labelCount; i++) {
                canvas.drawText(
                        TimeFormatter.formatDuration(i * 1000),
                        scrollX + i * stepWidth,
                        textBaseline,
                        paint
                );
            }
        } else {
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();

        unitSize = viewWidth / 30f;

        // center point
        centerX = viewWidth / 2f;
        centerY = viewHeight / 2f;
        // start point
        scrollX = centerX;
        stepWidth = viewWidth / segmentCount;
        textBaseline = centerY + unitSize * 0.35f;
        paint.setTextSize(unitSize);
    }

    /**
     * Only sets the flag. Labels appear on the next redraw, such as the one setDuration requests.
     */
    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }
}
