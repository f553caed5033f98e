/*
 * Draws a circular progress ring: a full background circle, then an arc from the top sweeping
 * clockwise in proportion to currentProgress over maxProgress. Colours, stroke width, maximum and
 * starting progress are read from styled attributes once at construction. The setters accept only
 * in-range values and request a redraw.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sd.quantum.ble.R;

public class RoundProgressBar extends View {

    public Paint paint;
    public int progressColor;     // 进度颜色
    public int backgroundColor;   // 背景圆环颜色
    public float strokeWidth;     // 圆环的宽度
    public int maxProgress;       // 最大进度
    public int currentProgress;   // 当前进度

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Attributes are read by index into R.styleable.RoundProgressBar; absent ones take the
        // defaults given here, including a 10-pixel stroke, a maximum of 100 and progress 0.
        progressColor = ta.getColor(3, 0xFFFFFFFF);
        backgroundColor = ta.getColor(0, 0xFF808080);
        strokeWidth = ta.getDimension(4, 10f);
        maxProgress = ta.getInt(2, 100);
        currentProgress = ta.getInt(1, 0);
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is sized from the view width, and the radius is reduced by half the stroke so
        // the centred stroke stays inside the view.
        float radius = (getWidth() / 2) - (strokeWidth / 2);
        float centerX = getWidth() / 2;
        float centerY = getWidth() / 2;

        // 绘制背景圆环
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(rectF, 0, 360, false, paint);

        // 绘制进度圆环
        paint.setColor(progressColor);
        // Progress 25 of 100 gives 90°, drawn from −90° (the top) clockwise to the right-hand
        // side.
        float sweepAngle = (float) currentProgress / maxProgress * 360;
        canvas.drawArc(rectF, -90, sweepAngle, false, paint);
    }

    // 设置当前进度
    public void setCurrentProgress(int progress) {
        // Values outside 0..maxProgress are dropped, keeping the previous progress and skipping
        // the redraw.
        if (progress >= 0 && progress <= maxProgress) {
            this.currentProgress = progress;
            invalidate(); // 重新绘制
        }
    }

    // 设置最大进度
    public void setMaxProgress(int max) {
        // Zero or negative maxima are dropped; currentProgress is not rechecked against the new
        // maximum.
        if (max > 0) {
            this.maxProgress = max;
            invalidate(); // 重新绘制
        }
    }
}
