/*
 * Draws a number in the middle of a ring of eight white spokes. onLayout derives the spoke
 * endpoints, stroke and text position from the width. onDraw writes countDown at the precomputed
 * point and then draws the spokes rotated by angle around the centre. The view holds no timer, so
 * countDown and angle change only when a caller sets the public fields, and the change shows only
 * after a redraw is requested.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Static variant: draws the countDown number in the center with spokes at the current angle;
 * nothing here changes angle or countDown.
 */
public class CountdownSunProgressView extends View {
    public void setAnimateDuration(int duration) {
    }
    public float viewWidth;
    public int lineCount = 8;
    public float innerRadius;
    public float outerRadius;
    public float center;
    public float strokeWidth;
    public float angle; //旋转角度
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float textSize;
    /**
     * Start and baseline of the countdown text, fixed at layout time from textSize.
     */
    public float textX,textY;
    public List<Line> lines = new ArrayList<>();

    public void setCountDownCallBack(CountDownCallBack countDownCallBack) {
        this.countDownCallBack = countDownCallBack;
    }

    public CountDownCallBack countDownCallBack;
    /**
     * Value shown in the centre, set directly by callers and drawn as its decimal digits, a minus
     * sign included for negative values.
     */
    public int countDown;

    public CountDownCallBack getCountDownCallBack() {
        return countDownCallBack;
    }

    public interface CountDownCallBack{

    }
    public class Line{
        public float startX,startY,endX,endY;

        public Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
    public CountdownSunProgressView(Context context) {
        super(context);
        initPaint(context,null,0,0);
    }

    public CountdownSunProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context,attrs,0,0);
    }

    public CountdownSunProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context,attrs,defStyleAttr,0);
    }

    public final void initPaint(Context context,AttributeSet attributeSet,int defStyleAttr,int defStyleRes){
        paint.setColor(Color.WHITE);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        float viewHeight = getHeight();
        // Spokes run from 0.3 to 0.4 of the width, leaving a clear circle 0.6 of the width across
        // for the number.
        float r = viewWidth*0.3f;
        innerRadius = r;
        outerRadius = viewWidth*0.4f;
        center = viewWidth/2;
        // Stroke is a thirtieth of the width, thinner than the other spinners.
        strokeWidth = viewWidth / 30.f;

        textSize = viewWidth * 0.4f;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 360 / 8 gives a 45 degree step between spokes.
        float angleUnity = 360f / lineCount;

        // Rough text centering by font size: x moves left by size/3.5 to suit one or two digits, y
        // moves down by size/3 toward the baseline.
        textX = center-textSize/3.5f;
        // Example with width 120: textSize is 48, so the text starts at x ≈ 46.3 and its baseline
        // lies at y = 76.
        textY = center+textSize/3.f;

        lines.clear();
        // 取画布中心为坐标原点
        for (int i = 0; i < lineCount; i++) {
            // Endpoint i lies at i·45 degrees on the inner and outer circles, offset by center.
            // With width 120, spoke 0 runs from (96, 60) to (108, 60).
            float innerX = (float) (innerRadius * Math.cos(i * angleUnity * 2.0f * Math.PI / 360));
            float innerY = (float) (innerRadius * Math.sin(i * angleUnity * 2.0f * Math.PI / 360));
            float outerX = (float) (outerRadius * Math.cos(i * angleUnity * 2.0f * Math.PI / 360));
            float outerY = (float) (outerRadius * Math.sin(i * angleUnity * 2.0f * Math.PI / 360));
            lines.add(new Line(innerX+center,innerY+center,outerX+center,outerY+center));
        }
    }

    /**
     * The text is drawn before rotate, so the number stays upright while only the spokes take the
     * angle; swapping the two steps would turn the number as well.
     */
    public final void drawContent(Canvas canvas){
        // 文字
        canvas.drawText(""+countDown,textX,textY,paint);
        // 旋转
        canvas.rotate(angle,center,center);
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            canvas.drawLine(line.startX,line.startY,line.endX,line.endY,paint);
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }
}
