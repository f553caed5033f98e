/*
 * A small pill-shaped indicator: a light, fixed-size track centred in the view, with a shorter
 * gradient thumb that slides across it as progress goes from 0 to 1. Sizes are converted from dp
 * once at construction. The gradient shader is rebuilt whenever the view size changes, so it
 * follows the current height. setPage snaps the thumb to either end and setProgress allows
 * fractional positions; both redraw.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SlideView extends View {
    public Paint bgPaint, progressPaint;
    public float progress = 0f; // 0~1
    public RectF bgRect, progressRect;
    // 尺寸可根据需要调整
    public int bgWidth, bgHeight;
    public int progressWidth, progressHeight;
    public int padding;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens(context);
    }

    public final void initDimens(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 these give a 120x18 track, a 72x12 thumb and a 3px inset.
        bgWidth = (int) (40 * density + 0.5f);
        bgHeight = (int) (6 * density + 0.5f);
        progressWidth = (int) (24 * density + 0.5f);
        progressHeight = (int) (4 * density + 0.5f);
        padding = (int) (1 * density + 0.5f);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xFFF3F3F6); // 背景色
        bgPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        bgRect = new RectF();
        progressRect = new RectF();
    }

    public final void updateGradient() {
        if (getWidth() > 0 && getHeight() > 0) {
            // The gradient runs vertically from the top to the bottom of the view, so it only
            // changes with height.
            LinearGradient gradient = new LinearGradient(
                    0, 0, 0, getHeight(),
                    0xFF006CFF, 0xFF00A6FF, Shader.TileMode.CLAMP
            );
            progressPaint.setShader(gradient);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // 背景
        float bgLeft = (w - bgWidth) / 2f;
        float bgTop = (h - bgHeight) / 2f;
        bgRect.set(bgLeft, bgTop, bgLeft + bgWidth, bgTop + bgHeight);
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(bgRect, bgHeight / 2f, bgHeight / 2f, bgPaint);

        // 进度条（滑动块）
        float progLeft = bgLeft + padding + progress * (bgWidth - 2 * padding - progressWidth);
        // Centres the thumb vertically inside the track.
        float progTop = bgTop + (bgHeight - progressHeight) / 2f;
        progressRect.set(progLeft, progTop, progLeft + progressWidth, progTop + progressHeight);
        canvas.drawRoundRect(progressRect, progressHeight / 2f, progressHeight / 2f, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Outside EXACTLY mode the view takes the track size, so wrap_content fits the track
        // exactly.
        int measuredWidth = (widthMode == MeasureSpec.EXACTLY) ? width : bgWidth;
        int measuredHeight = (heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(heightMeasureSpec) : bgHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();
    }

    /**
     * 设置当前页码，自动滑动进度条
     *
     * @param page 0:第一页，1:第二页
     */
    public void setPage(int page) {
        // Any non-zero page moves the thumb to the right end.
        if (page == 0) {
            progress = 0f;
        } else {
            progress = 1f;
        }
        invalidate();
    }

    /**
     * 可选：支持小数百分比滚动，传入0~1
     */
    public void setProgress(float value) {
        // Values outside 0..1 are clamped, so -0.2 draws like 0 and 1.5 like 1.
        if (value < 0) value = 0;
        if (value > 1) value = 1;
        this.progress = value;
        invalidate();
    }
}
