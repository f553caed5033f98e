/*
 * Draws a play/pause indicator: three right-facing arcs, drawn over either a static filled disc
 * inside a ring (pause) or a disc with three expanding ripple circles (play). setState switches
 * the mode; in play mode a Timer posts a message every 40 ms to a main-thread Handler, which
 * invalidates the view. Each draw in play mode moves the ripple radii outward. Sizes are all
 * derived from the width in onLayout, which must run before drawing. The animation is started
 * again on attach if the view is playing, and stopped on detach.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sd.quantum.ble.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IMPlayView extends View {

    private final static int ANIMATION_FRAME_RATE = 40;

    private final static int STATE_PAUSE = 1;
    private final static int STATE_PLAY = 4;


    public float width;
    public float height;
    public float centerY;
    public float leftX;
    public float centerX;
    public float centerYOffset;
    public float innerRadius;
    public int elapsed = 0;
    public float outerRadius;


    /**
     * Divisors of innerRadius for the three arc radii, from the smallest arc to the largest.
     */
    public float[] ringRatios = {5, 1.7f, 1};
    public float startAngle = -40;
    /**
     * The arcs span 80 degrees centred on the positive x axis, so they open to the right.
     */
    public float sweepAngle = Math.abs(-40f) * 2;


    public int dotColor = Color.BLACK;
    public int arcColor = Color.WHITE;

    public float dotStroke;
    public float arcStroke;
    public float ringSpacing;
    public float ringStep;

    /**
     * Current radius of each of the three ripples; it is filled with three zeros in init so that
     * onLayout can set indices 0..2.
     */
    public final List<Float> ringRadii = new ArrayList<>();
    public RectF arcRect1;
    public RectF arcRect2;
    public RectF arcRect3;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Starts in pause mode (1); onDraw draws nothing for states other than 1 and 4.
     */
    public int state = 1;
    public Timer timer = null;
    public TimerTask timerTask = null;


    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ringRadii.add(0f);
        ringRadii.add(0f);
        ringRadii.add(0f);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IMPlayView, defStyleAttr, defStyleRes);
        // Indices 0 and 1 refer to entries of the IMPlayView styleable array; missing attributes
        // keep the default colours.
        arcColor = ta.getColor(1, arcColor);
        dotColor = ta.getColor(0, dotColor);
        ta.recycle();

    }

    /**
     * Bound to the main looper so the timer thread's messages lead to invalidate on the UI thread.
     */
    public final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public final void startAnimation() {
        // Cancels any running timer first, so repeated calls never leave two timers posting
        // frames.
        stopAnimation();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; only the redraw itself is handed to the main
                // thread.
                elapsed += ANIMATION_FRAME_RATE;
                Message.obtain(refreshHandler, 1).sendToTarget();
            }
        };
        timer.schedule(timerTask, ANIMATION_FRAME_RATE, ANIMATION_FRAME_RATE);
    }

    public final void stopAnimation() {
        elapsed = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public final void drawArcs(Canvas canvas) {
        paint.setStrokeWidth(arcStroke);
        paint.setColor(arcColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(arcRect1, startAngle, sweepAngle, false, paint);
        canvas.drawArc(arcRect2, startAngle, sweepAngle, false, paint);
        canvas.drawArc(arcRect3, startAngle, sweepAngle, false, paint);
    }

    public final void drawStaticRings(Canvas canvas) {
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dotStroke);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
    }

    /**
     * Each call both advances and draws the ripples, so ripple speed follows the number of draws
     * rather than time. Each ripple grows by ringStep, and once it passes outerRadius it restarts
     * at innerRadius.
     */
    public final void drawRipples(Canvas canvas) {
        paint.setAlpha(255);
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < ringRadii.size(); i++) {
            float radius = ringRadii.get(i) + ringStep;
            if (radius > outerRadius) {
                radius = innerRadius;
            }
            ringRadii.set(i, radius);
        }

        for (int i = 0; i < ringRadii.size(); i++) {
            // Alpha falls as a ripple nears outerRadius and reaches 0 there.
            paint.setAlpha((int) (250f * ((outerRadius - ringRadii.get(i)) / innerRadius)));
            canvas.drawCircle(centerX, centerY, ringRadii.get(i), paint);
        }
        paint.setAlpha(255);
    }

    public IMPlayView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public IMPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public IMPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        centerY = height / 2f;
        centerX = width / 2f;
        // Example with width 500: innerRadius 100, ringSpacing 50, ringStep 5, leftX about 191.2,
        // and arc radii 20, about 58.8 and 100.
        innerRadius = width / 5f;
        dotStroke = width / 120f;
        arcStroke = width / 45;
        ringSpacing = innerRadius / 2f;
        // Keeps the per-frame growth at least 1 px, so ripples still move on small views.
        ringStep = Math.max(1, ringSpacing / 10);

        leftX = centerX - innerRadius / 1.7f;
        centerYOffset = centerY;

        arcRect1 = new RectF(leftX - innerRadius / ringRatios[0], centerYOffset - innerRadius / ringRatios[0],
                leftX + innerRadius / ringRatios[0], centerYOffset + innerRadius / ringRatios[0]);
        arcRect2 = new RectF(leftX - innerRadius / ringRatios[1], centerYOffset - innerRadius / ringRatios[1],
                leftX + innerRadius / ringRatios[1], centerYOffset + innerRadius / ringRatios[1]);
        arcRect3 = new RectF(leftX - innerRadius / ringRatios[2], centerYOffset - innerRadius / ringRatios[2],
                leftX + innerRadius / ringRatios[2], centerYOffset + innerRadius / ringRatios[2]);

        // The outer ring is kept inside the view with its stroke width and a 5% margin.
        outerRadius = (width - dotStroke) / 2 * 0.95f;
        // Resets the ripples to evenly spaced radii starting at the disc edge.
        ringRadii.set(0, innerRadius);
        ringRadii.set(1, innerRadius + ringSpacing);
        ringRadii.set(2, innerRadius + ringSpacing * 2);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (STATE_PLAY == state) {
            drawRipples(canvas);
            drawArcs(canvas);
        } else if (STATE_PAUSE == state) {
            drawStaticRings(canvas);
            drawArcs(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setState(int state) {
        this.state = state;
        if (STATE_PLAY == state) {
            startAnimation();
        } else if (STATE_PAUSE == state) {
            stopAnimation();
            // Uses the calling thread's looper and redraws after 300 ms so the static pause
            // graphics replace the last ripple frame.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 300);
        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the ripple animation after re-attachment when the view was left in play mode.
        if (STATE_PLAY == state && timer == null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so it no longer posts redraws for a view that is off screen.
        stopAnimation();
        super.onDetachedFromWindow();
    }




}
