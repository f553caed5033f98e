/*
 * Spins eight black spokes around a point as a busy indicator. onLayout computes the spoke
 * endpoints once from the width. A main-thread Handler, started by start() and on attach, adds 5
 * degrees to angle and redraws every 30 ms while running is true. onDraw rotates the canvas by
 * angle and draws the fixed spokes; detaching clears running, which ends the loop at its next
 * tick.
 */
package com.sd.quantum.ble.widget;

import android.annotation.SuppressLint;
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

/**
 * Black variant of the spoke spinner with shorter spokes and twice the stroke width.
 */
public class BlackSunProgressView extends View {
    public float viewWidth;
    /**
     * Number of spokes; read only in onLayout, so a change shows after the next layout.
     */
    public int lineCount = 8;
    public float innerRadius;
    public float outerRadius;
    public float center;
    public float strokeWidth;
    public float angle; //旋转角度
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Spoke endpoints in view coordinates, rebuilt from scratch on each layout; before the first
     * layout the list is empty and nothing is drawn.
     */
    public List<Line> lines = new ArrayList<>();
    /**
     * Guards the tick loop: handleMessage schedules the next tick only while this is true.
     */
    public boolean running = false;

    public class Line{
        public float startX,startY,endX,endY;

        public Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
    public BlackSunProgressView(Context context) {
        super(context);
        initPaint(context,null,0,0);
    }

    public BlackSunProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context,attrs,0,0);
    }

    public BlackSunProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context,attrs,defStyleAttr,0);
    }

    public final void initPaint(Context context,AttributeSet attributeSet,int defStyleAttr,int defStyleRes){
        paint.setColor(Color.BLACK);
    }
    public float textSize;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        float viewHeight = getHeight();
        // Spokes run from 0.25 to 0.4 of the width, each stroke a tenth of the width, so the ends
        // are thick and round.
        float r = viewWidth*0.25f;
        innerRadius = r;
        outerRadius = viewWidth*0.4f;
        center = viewWidth/2;
        strokeWidth = viewWidth / 10.f;
        textSize = viewWidth * 0.4f;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // With 8 spokes the step is 45 degrees; spoke i points i·45 degrees from the positive x
        // axis, clockwise on screen because y grows downward.
        float angleUnity = 360f / lineCount;
        lines.clear();
        // 取画布中心为坐标原点
        for (int i = 0; i < lineCount; i++) {
            // Degrees become radians through 2π/360. Example with width 100: spoke 2 at 90 degrees
            // runs from (50, 75) to (50, 90), straight down from the centre.
            float innerX = (float) (innerRadius * Math.cos(i * angleUnity * 2.0f * Math.PI / 360));
            float innerY = (float) (innerRadius * Math.sin(i * angleUnity * 2.0f * Math.PI / 360));
            float outerX = (float) (outerRadius * Math.cos(i * angleUnity * 2.0f * Math.PI / 360));
            float outerY = (float) (outerRadius * Math.sin(i * angleUnity * 2.0f * Math.PI / 360));
            lines.add(new Line(innerX+center,innerY+center,outerX+center,outerY+center));
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()){
        private void sendUpdate() {
            // Message what 0 just re-enters handleMessage, which does not check the what value.
            Message.obtain(handler, 0).sendToTarget();
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(running){
                // 顺时针旋转
                angle += 5.f;
                invalidate();
                // Each tick posts the next one about 30ms later, roughly 166 degrees per second;
                // the loop stops when running goes false.
                postDelayed(()->{
                    sendUpdate();
                },30);
            }
        }
    };

    // 开始动画
    public void start(){
        // Each call posts a new message, so calling start while running adds a second tick loop
        // and speeds the spin.
        running = true;
        // Restarting also resets the rotation to the spokes' starting positions.
        angle = 0;
        Message.obtain(handler).sendToTarget();
    }

    public void stop(){
        // Only clears the flag; a tick already posted still arrives, but it sees running false and
        // posts no further tick.
        running = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public final void drawLines(Canvas canvas){
        // Rotation is about the center of the top square (center, center), not the view's vertical
        // middle.
        canvas.rotate(angle,center,center);
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            canvas.drawLine(line.startX,line.startY,line.endX,line.endY,paint);
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas);
    }
}
