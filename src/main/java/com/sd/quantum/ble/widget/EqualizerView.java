/*
 * Draws ten vertical equalizer bars with values from -10 to 10 and lets the user drag a thumb on
 * each bar to change its value. onSizeChanged computes the gap between bars and the fill gradient,
 * and onDraw, onTouchEvent and updateValueAt all place each thumb on the same track span, from
 * 54dp below the top to 65dp above the bottom. A drag starts only when ACTION_DOWN lands on a
 * thumb. A bubble then shows the rounded value, and a Runnable on the main-thread Handler hides it
 * 500ms after release. getValues and setValues exchange the values as clamped integers.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.sd.quantum.ble.R;

public class EqualizerView extends View {
    public static final int[] DEFAULT_VALUES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public Paint backgroundPaint; // 视图背景画笔
    public Paint trackPaint; // 频率条轨道画笔
    public Paint barPaint; // 蓝色填充条画笔
    public Paint labelPaint; // 频率标签画笔
    public Paint valuePaint; // 数值文字画笔（泡泡内显示）
    public LinearGradient barGradient; // 蓝色填充条渐变

    // 频率标签，单位Hz，共10个
    public final String[] FREQUENCY_LABELS = {"31.5", "63", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};

    // 颜色
    public final int trackColor = Color.argb(255, 235, 235, 242); // 频率条默认颜色
    public final int gradientStartColor = Color.parseColor("#00A6FF"); // 渐变底部
    public final int gradientEndColor = Color.parseColor("#006CFF"); // 渐变顶部
    public final int backgroundColor = Color.argb(255, 245, 245, 250); // 视图背景色

    public final float[] barValues = new float[FREQUENCY_LABELS.length]; // 每个响应点数值，范围-10~10

    /**
     * selectedIndex picks the bar that shows the value bubble and stays set after release until
     * resetRunnable clears it; touchedIndex is the bar being dragged and is reset as soon as the
     * gesture ends.
     */
    public int selectedIndex = -1; // 被选中的响应点
    public String selectedText = ""; // 当前显示的数字

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            selectedIndex = -1; // 重置选中项
            invalidate();
        }
    };

    public int touchedIndex = -1; // 被触摸的条目索引，无则为-1
    public int thumbWidth; // 滑块宽度
    public int thumbHeight; // 滑块高度
    public int barGap; // 条目横向间隔
    public int barWidth; // 单个频率条宽
    public float cornerRadius; // 圆角半径
    public Bitmap thumbBitmap;  // 滑块图片
    public Bitmap bubbleBitmap;  // 数值泡泡图片
    public int bubbleWidth;
    public int bubbleHeight;
    /**
     * Field initializers run after the View constructor, so getResources() is already usable here.
     */
    public final int bottomPadding = dpToPx(45); // 背景底部留空

    public EqualizerView(Context context) {
        super(context);
        initPaints();
    }

    public EqualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public EqualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Uses barGap as last computed in onSizeChanged; before the first size change it is 0, so at
     * density 3 this gives 120 + 180 = 300px.
     */
    public final int getDesiredWidth() { // 建议宽度（用于测量）
        int leftRightPadding = dpToPx(20);
        return leftRightPadding * 2 + barWidth * FREQUENCY_LABELS.length + barGap * (FREQUENCY_LABELS.length - 1);
    }

    public final int dpToPx(int dp) { // dp转像素
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Each bar accepts touches up to 10dp beyond either edge, and the first match wins. At density
     * 3 with an 86px gap, bar 2 starts at 60 + 2 * (18 + 86) = 268 and takes x from 238 to 316.
     * Points between hit areas return -1.
     */
    public final int indexAt(float x) { // 频率条索引查找（X坐标）
        int left = dpToPx(20);
        for (int i = 0; i < FREQUENCY_LABELS.length; i++) {
            int itemLeft = left + i * (barWidth + barGap);
            if (x >= itemLeft - dpToPx(10) && x <= itemLeft + barWidth + dpToPx(10)) {
                return i;
            }
        }
        return -1;
    }

    public final void initPaints() { // 画笔与资源初始化
        barWidth = dpToPx(6); // 设置频率条宽
        thumbWidth = dpToPx(44); // 设置滑块宽
        thumbHeight = dpToPx(60); // 设置滑块高
        cornerRadius = dpToPx(3);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor); // 背景色
        backgroundPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor); // 频率条颜色
        trackPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK); // 标签颜色
        labelPaint.setTextSize(spToPx(12));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        bubbleWidth = dpToPx(50); // 泡泡宽度
        bubbleHeight = dpToPx(30); // 泡泡高度
        // Both bitmaps are scaled once to fixed sizes. If a resource fails to decode, the field
        // stays null, and onDraw then skips the bubble or draws a plain white rounded rectangle
        // for the thumb.
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_equalizer_tooltip);
        if (bubbleBitmap != null) {
            bubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap, bubbleWidth, bubbleHeight, true);
        }

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(spToPx(16));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setAntiAlias(true);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        // 默认滑块图片
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_equalizer_thumb);
        if (thumbBitmap != null) {
            thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, thumbWidth, thumbHeight, true);
        }
        for (int i = 0; i < barValues.length; i++) {
            barValues[i] = 0f; // 数值初始为0
        }
    }

    public final int spToPx(int sp) { // sp转像素
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    public final void updateValueAt(float y) { // 根据Y计算当前滑块数值（-10~10），并四舍五入到一位小数
        // The value range runs from 54dp below the top to 20dp+45dp above the bottom, the same
        // span onDraw uses, so the drag mapping and the drawn fill match.
        int height = getHeight() - dpToPx(20) - dpToPx(45);
        int top = dpToPx(54);
        float centerY = y; // 手指位置对应滑块中心
        // Requires touchedIndex to point at a bar; here height holds the track bottom, not the
        // view height. y is clamped to the track, so a finger above it gives 10 and one below
        // gives -10. For a 600px view at density 3 the track runs from 162 to 405, and y = 283.5
        // gives -10 + (121.5 / 243) * 20 = 0.
        float clampedY = Math.max(top, Math.min(height, centerY));
        float value = -10 + ((height - clampedY) / (height - top)) * 20;
        // Multiplying by 10, rounding and dividing keeps one decimal, e.g. 3.46 becomes 3.5.
        barValues[touchedIndex] = Math.round(value * 10) / 10f; // 四舍五入到一位小数
    }

    public int[] getValues() { // 获取当前滑块整数值（-10~10）
        int[] result = new int[barValues.length];
        for (int i = 0; i < barValues.length; i++) {
            // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2; the clamp
            // keeps each result within -10 to 10.
            result[i] = Math.max(-10, Math.min(10, Math.round(barValues[i])));
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) { // 视图绘制主逻辑（含背景、轨道、标签、滑块等）
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // 背景绘制，填充到底部留空
        RectF bgRect = new RectF(0, 0, width, height - bottomPadding); // 绘制整个控件背景
        // The painted background ends bottomPadding (45dp) above the view bottom, and the
        // frequency labels, with their baseline 20dp above the bottom, sit in the unpainted strip
        // below it.
        canvas.drawRect(bgRect, backgroundPaint);

        int bottom = height - dpToPx(20) - dpToPx(45); // 频率条绘制底部（顶部向下高度）
        int top = dpToPx(54); // 音量调节区顶部距离（向下高度）
        int trackHeight = bottom - top; // 可调范围
        int left = dpToPx(20);

        for (int i = 0; i < FREQUENCY_LABELS.length; i++) {
            int x = left + i * (barWidth + barGap);
            float trackX = x;
            // 背景轨道
            RectF trackRect = new RectF(trackX, top, trackX + barWidth, bottom);
            canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

            float value = barValues[i];
            // The fill ratio is (value + 10) / 20, so 0 fills half the track and -10 fills
            // nothing, a case the filledHeight check below skips.
            float ratio = (value - -10) / 20f;
            float filledHeight = ratio * trackHeight;
            float filledTop = bottom - filledHeight;

            // 渐变蓝色已调谐部分
            if (filledHeight > 0) {
                RectF filled = new RectF(trackX, filledTop, trackX + barWidth, bottom);
                canvas.drawRoundRect(filled, cornerRadius, cornerRadius, barPaint);
            }
            // 滑块图片绘制
            float thumbCenterX = trackX + barWidth / 2f - thumbWidth / 2f;
            // thumbCenterY is the thumb's top edge, placed so its middle sits on the fill top. It
            // is clamped to at least 5dp from the view top, then to no lower than half a thumb
            // above the track bottom, and the result in thumbBottom is the y where the thumb is
            // drawn.
            float thumbCenterY = filledTop - thumbHeight  / 2f;
            float thumbTop = Math.max(dpToPx(5), thumbCenterY);
            float thumbBottom = Math.min(bottom - thumbHeight / 2f, thumbTop);
            if (thumbBitmap != null) {
                canvas.drawBitmap(thumbBitmap, thumbCenterX, thumbBottom, null);
            } else {
                Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                thumbPaint.setColor(Color.WHITE);
                RectF thumbRect = new RectF(thumbCenterX, thumbBottom, thumbCenterX + thumbWidth, thumbBottom + thumbHeight);
                canvas.drawRoundRect(thumbRect, dpToPx(4), dpToPx(4), thumbPaint);
            }

            // 频率标签
            canvas.drawText(FREQUENCY_LABELS[i], trackX + barWidth / 2f, (float)height - dpToPx(20), labelPaint);

            // 绘制数值泡泡
            if (i == selectedIndex && bubbleBitmap != null) {
                float bubbleLeft = trackX + barWidth / 2f - bubbleWidth / 2f;
                // The bubble sits directly above the thumb's drawn top, lowered by 4dp so the two
                // overlap slightly.
                float bubbleTop = thumbBottom - bubbleHeight + dpToPx(4); // 下移泡泡
                canvas.drawBitmap(bubbleBitmap, bubbleLeft, bubbleTop, null);
                // 泡泡内数字文字
                Paint.FontMetrics fm = valuePaint.getFontMetrics();
                float textY = bubbleTop + bubbleHeight / 2.5f - (fm.top + fm.bottom) / 2f;
                canvas.drawText(selectedText, bubbleLeft + bubbleWidth / 2f, textY, valuePaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getDesiredWidth(); // 建议宽度
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int width;
        // EXACTLY takes the offered width, AT_MOST caps the desired width at it, and UNSPECIFIED
        // uses the desired width; the height takes the spec size whatever its mode.
        if (wMode == MeasureSpec.EXACTLY) {
            width = wSize;
        } else if (wMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, wSize);
        } else {
            width = desiredWidth;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec); // 高度交给父布局决定
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int availableWidth = w - dpToPx(40);
        // Spreads the width left after the two 20dp paddings and ten bars over the nine gaps, e.g.
        // 1080px at density 3 gives (1080 - 120 - 180) / 9 = 86 after integer division.
        barGap = (availableWidth - barWidth * FREQUENCY_LABELS.length) / (FREQUENCY_LABELS.length - 1);

        int top = getHeight() - dpToPx(45); // 频率条底部
        int bottom = dpToPx(20) - thumbHeight / 2; // 滑块顶部
        // The gradient runs vertically from 45dp above the view bottom, in the start color, up to
        // a y of 20dp minus half a thumb height, in the end color, and CLAMP extends the end
        // colors beyond that range. Every bar's fill shares this one shader.
        barGradient = new LinearGradient(
                0, top, 0, bottom, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        barPaint.setShader(barGradient);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int idx = indexAt(x);
                // The thumb rectangle is rebuilt below with the same arithmetic as onDraw, so only
                // a press on the drawn thumb starts a drag; touchedIndex is cleared first so that
                // a miss leaves no drag active.
                touchedIndex = -1;
                if (idx != -1) {
                    int left = dpToPx(20);
                    int barLeft = left + idx * (barWidth + barGap);
                    int barBottom = getHeight() - dpToPx(20) - dpToPx(45);
                    int barTop = dpToPx(54);
                    int trackHeight = barBottom - barTop;
                    float value = barValues[idx];
                    float ratio = (value - -10) / 20f;
                    float filledHeight = ratio * trackHeight;
                    float filledTop = barBottom - filledHeight;
                    float thumbCenterX = barLeft + barWidth / 2f - thumbWidth / 2f;
                    float thumbCenterY = filledTop - thumbHeight / 2f;
                    float thumbTop = Math.max(dpToPx(5), thumbCenterY);
                    float thumbBottom = Math.min(barBottom - thumbHeight / 2f, thumbTop);
                    RectF thumbRect = new RectF(thumbCenterX,
                            thumbBottom,
                            thumbCenterX + thumbWidth,
                            thumbBottom + thumbHeight);
                    // A hit updates the value at once, shows the bubble, cancels any pending hide
                    // and stops the parent from intercepting; returning true keeps the rest of the
                    // gesture coming to this view.
                    if (thumbRect.contains(x, y)) {
                        touchedIndex = idx;
                        updateValueAt(y);
                        selectedIndex = touchedIndex;
                        selectedText = String.valueOf(Math.round(barValues[selectedIndex]));
                        handler.removeCallbacks(resetRunnable);
                        invalidate();
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only if the drag began on a thumb; otherwise the parent is allowed
                // to intercept again.
                if (touchedIndex != -1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    updateValueAt(y);
                    selectedIndex = touchedIndex;
                    selectedText = String.valueOf(Math.round(barValues[selectedIndex]));
                    handler.removeCallbacks(resetRunnable);
                    invalidate();
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Only a gesture that began on a thumb schedules the bubble to hide 500ms after
                // release, while touchedIndex is cleared in every case.
                if (touchedIndex != -1) {
                    handler.removeCallbacks(resetRunnable);
                    handler.postDelayed(resetRunnable, 500); // 延迟重置选中状态
                }
                touchedIndex = -1;
                break;
        }
        // Moves, releases and presses that miss a thumb return whatever the base View returns.
        return super.onTouchEvent(event); // default事件交给父类处理
    }

    /**
     * Rejects arrays whose length is not ten and clamps each value to -10 to 10, e.g. 15 becomes
     * 10.
     */
    public void setValues(int[] values) { // 设置滑块数值（-10~10），传入数组长度需为10
        if (values.length != FREQUENCY_LABELS.length) {
            throw new IllegalArgumentException("长度必须为10");
        }
        for (int i = 0; i < values.length; i++) {
            barValues[i] = Math.max(-10, Math.min(10, values[i]));
        }
        invalidate();
    }
}
