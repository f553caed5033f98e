package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.sd.quantum.ble.R;

/**
 * Draws a row of vertical lines, each mirrored about the view's horizontal center line, whose
 * half-lengths combine a minimum height, a sine envelope across the row, a repeating three-bar
 * phase pattern and a level clamped to 0..1. onLayout derives the geometry, bar count and angle
 * step from the view size and allocates the amplitude array. onDraw recomputes the envelope from
 * phaseOffset on every frame. The shape changes only through the public fields phase, phaseOffset
 * and level.
 */
public class WaveView extends View {
    //view尺寸
    public float viewWidth;//当前view宽度
    public float viewHeight;//当前view高度
    //各个柱状条的宽度
    public float barWidth = 5;
    //各个柱状条的间距
    public float barSpacing = 10;
    //各个柱状条的最小高度
    public float minHeight;
    //各个柱状条的最大振幅
    public float maxAmplitude;
    //各个柱状条的中轴线y座标
    public float centerY;

    //绘制图形变量
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int color = 0xff006efe;

    //波形参数变量
    public float[] amplitudes = new float[0]; //振幅
    public int barCount = 0;//柱状条个数
    public float cycles = 5;//周期
    public float angleStep = 0f;//角度间隔 alpha=π*n/N
    public float startX;//画笔的初始座标x，由barWidth和barSpacing决定
    public float phase;//相位
    public float phaseStep = (float) (Math.PI / 3);//相邻柱状条间的相位步距
    public float phaseOffset = 0;//相位偏移
    public float level = 0;//振幅系数

    /**
     * Invalidates on the main thread whenever it receives a message; the message content is
     * ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    /**
     * Relies on amplitudes having barCount entries; both are zero before the first layout, so the
     * loop does nothing.
     */
    public final void updateAmplitudes() {
        for (int i = 0; i < barCount; i++) {
            // With 20 bars angleStep is π/4, so bar 6 gives 1.5 and truncates to half-cycle 1;
            // across five cycles the index runs 0 to 4.
            int sign = (int) (angleStep * i / Math.PI);//所在半周期序号
            float factor = 1f;
            if (sign == 0 || sign == 4) {
                factor = 0.3f;//边缘振幅低
            } else if (sign == 1 || sign == 3) {
                factor = 0.7f;//过渡区振幅适中
            }
            // Raising to the power 1 leaves the sine unchanged; bar 6 with zero offset gives 0.7 ×
            // |sin 1.5π| = 0.7.
            amplitudes[i] = factor * Math.abs((float) Math.pow(Math.sin(angleStep * i + phaseOffset), 1));
        }
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        try {
            // Only index 0, the color, is read, and the current color is the fallback; it reaches
            // the paint in onLayout.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveView, defStyle, defStyleRes);
            color = a.getColor(0, color);
            a.recycle();
        } catch (Exception e) {
            //do nothing
        }
    }

    public WaveView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        updateAmplitudes();
        // Clamping level to 0..1 means no bar's half-length ever exceeds minHeight + maxAmplitude.
        level = Math.max(level, 0);
        level = Math.min(level, 1);
        for (int i = 0; i < barCount; i++) {
            float width = barWidth + barSpacing;//每个柱状条占用的宽度
            float x = startX + (width * i);//当前x座标
            // i % 3 binds before the multiply, so the phase offsets cycle 0, π/3, 2π/3 every three
            // bars; in a 100 px tall view with every factor at 1, the half-length is 5 + 35 = 40
            // and the line spans y 10 to 90.
            float height = minHeight + (maxAmplitude * amplitudes[i] * level) * (float) Math.abs(Math.sin(phase + (i % 3 * phaseStep)));
            // The round cap with stroke width barWidth adds half a bar width beyond each end.
            canvas.drawLine(x, centerY - height, x, centerY + height, paint);
        }
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        minHeight = viewHeight / 20;
        maxAmplitude = 0.7f * viewHeight / 2.0f;
        centerY = viewHeight / 2.0f;
        startX = (barWidth + barSpacing) / 2;//初试的x座标
        // A 300 px wide view gives 300 / 15 = 20 bars, centred at x = 7.5 + 15i.
        barCount = (int) (viewWidth / (barWidth + barSpacing));
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(barWidth);
        //alpha=π*n/N
        amplitudes = new float[barCount];
        // Spreads five half-wave pairs over the row; 20 bars give π/4 per bar.
        angleStep = (float) (cycles * Math.PI / barCount);
    }
}
