/*
 * Draws a row of rounded vertical bars standing on a bottom baseline and animates their heights
 * from a background thread. onLayout sets the baseline, bar width, spacing and a vertical blue
 * gradient, and seeds each bar with a random height. AnimationTask sets bar i's height to |sin(i +
 * phase)| times the content height, sleeps for interval, then posts a message so the main-thread
 * handler calls invalidate and onDraw repaints the shared bars list. start2 launches that thread
 * and stop interrupts it.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.sd.quantum.ble.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogHelper;
import unnamed.ScreenUtils;

public class VoicePlayView extends View {
    public int color = 0xffff0000;
    public Paint paint;
    public Thread thread;
    public float bottom;//绘制底线
    /**
     * Milliseconds the animation thread sleeps between height updates; the constructor attribute
     * defaults it to 40.
     */
    public int interval;
    /**
     * Gates only the redraw message and phase advance in AnimationTask, not the height writes.
     */
    public boolean running = false;
    public Shader shader;
    public List<Bar> bars;
    public int barCount;
    public float barWidth;//bar宽度
    public float spacing;//bar间距
    public float cursorX;//笔尖位置x

    public final SecureRandom random = new SecureRandom();
    /**
     * Bound to the main looper so invalidate, requested from the animation thread, runs on the UI
     * thread; the message content is ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public VoicePlayView(Context context) {
        super(context);
        initPaint();
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices used below: 0 color, 1 bar count (default 4), 2 interval, 3 bar width
        // in dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayView);
        color = typedArray.getColor(0, 0xffff0000);
        barCount = typedArray.getInt(1, 4);
        // The float is truncated to whole dp before conversion, and onLayout later replaces
        // barWidth with a value derived from the view width.
        barWidth = ScreenUtils.dpToPx(getContext(), (int) typedArray.getFloat(3, 5));
        interval = typedArray.getInt(2, 40);
        initPaint();
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayView);
        color = typedArray.getColor(0, 0xffff0000);
        barCount = typedArray.getInt(1, 4);
        barWidth = ScreenUtils.dpToPx(getContext(), (int) typedArray.getFloat(3, 5));
        interval = typedArray.getInt(2, 40);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        bars = new ArrayList<>();
    }

    /**
     * Starts a new animation thread unless one is running; stop() ends it.
     */
    public void start2() {
        if (!running) {
            // A thread left from an earlier start is reused rather than started twice; stop nulls
            // it so the next start2 creates a fresh one.
            if (thread == null) {
                thread = new Thread(new AnimationTask());
                thread.start();
            }
            running = true;
        }
    }

    public void stop() {
        running = false;
        if (thread != null) {
            // Interrupting wakes the sleep in AnimationTask, whose catch block returns and ends
            // the thread.
            thread.interrupt();
            thread = null;
        }
        // Repaints once so the bars rest at their last computed heights.
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the thread so it no longer posts redraws for a view that has left the window.
        stop();
    }

    public class Bar {
        public float barHeight;

        public Bar(float barHeight) {
            this.barHeight = barHeight;
        }

        public float getBarHeight() {
            return barHeight;
        }

        public void setBarHeight(float barHeight) {
            this.barHeight = barHeight;
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame lays bars out again from the left padding.
        cursorX = getPaddingLeft() + 0f;
        for (int i = 0; i < bars.size(); i++) {
            // A corner radius of half the bar width rounds both ends into a pill shape.
            canvas.drawRoundRect(cursorX, bottom - bars.get(i).getBarHeight(), cursorX + barWidth, bottom, barWidth / 2, barWidth / 2, paint);
            cursorX += barWidth + spacing;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.bottom = getHeight() - getPaddingBottom();
        // Both operands are ints, so the division truncates: a 400 px wide view with 4 bars gets
        // barWidth 400 / 4 / 2 = 50.
        barWidth = getWidth() / barCount / 2;
        shader = new LinearGradient(0, getPaddingTop(), 0, this.bottom, 0xFF006CFF, 0xFF00A6FF, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        if (bars != null) {
            bars.clear();
            for (int i = 0; i < barCount; i++) {
                // nextInt(10) + 1 gives 1 to 10, so each starting height is 10% to 100% of the
                // content height; a draw of 3 gives 0.4 of it.
                bars.add(new Bar((float) ((random.nextInt(10) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop()))));
            }
        }
        // Spacing equals the bar width, so with 50 px bars they start at paddingLeft, +100, +200
        // and +300.
        spacing = barWidth;
    }

    public class AnimationTask implements Runnable {
        @Override
        public void run() {
            float flag = 0;
            // In practice the loop ends only through the interrupt sent by stop.
            while (flag < Integer.MAX_VALUE) {
                try {
                    for (int i = 0; i < bars.size(); i++) {
                        // Adjacent bars are one radian apart in phase; with flag 0, bar 1 gets
                        // |sin 1| ≈ 0.84 of the content height.
                        float factor = (float) Math.abs(Math.sin(i + flag));
                        float barHeight = (bottom - getPaddingTop()) * factor;
                        bars.get(i).setBarHeight(barHeight);
                    }
                    Thread.sleep(interval);
                    // Until start2 sets running, heights are rewritten but no redraw is posted and
                    // the phase stays frozen.
                    if (running) {
                        handler.sendEmptyMessage(0);
                        // Each posted frame moves the wave by 0.1 radian.
                        flag += 0.1f;
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the loop.
                    Thread.currentThread().interrupt();
                    LogHelper.logError(e);
                    return;
                } catch (Exception e) {
                    // The loop keeps running after any other exception.
                    LogHelper.logError(e);
                }
            }
        }
    }
}
