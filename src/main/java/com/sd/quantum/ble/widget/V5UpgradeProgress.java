/*
 * Draws an upgrade progress pill: a light rounded background, a gradient fill clipped to the
 * pill's outline and, optionally, a centred percentage label. onLayout caches width, height,
 * corner radius, text size and the bounds rectangle, all of which onDraw needs, so bounds is only
 * set once a layout has happened. setProgress caps the value at 100, formats the label with two
 * decimals and redraws.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sd.quantum.ble.R;

import java.text.DecimalFormat;

public class V5UpgradeProgress extends View {

    public float filledWidth;
    public String progressText = "";
    public Path clipPath = new Path();
    public float textSize;
    public float cornerRadius;
    /**
     * onDraw reads progress against maxProgress, and nothing here changes maxProgress, so progress
     * works as a percentage.
     */
    public float progress = 0, maxProgress = 100;
    public boolean showText = true;
    public float textCenterX;
    public float height;
    public float width;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Initialised before the constructor bodies run, so initAttributes can already format the
     * starting label.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("0.00");
    public float centerY;
    public RectF bounds;

    public V5UpgradeProgress(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public V5UpgradeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public V5UpgradeProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }


    public final void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(2130968776, typedValue, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgress, defStyle, defStyleRes);
        // Styleable indexes 4 and 1 supply the text toggle and the starting progress, with the
        // current field values as defaults.
        showText = a.getBoolean(4, showText);
        progress = a.getFloat(1, progress);
        progressText = decimalFormat.format(progress) + "%";
        a.recycle();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 计算进度条的实际宽度
        filledWidth = progress / maxProgress * width - height / 2;
        // 确保进度条的宽度不小于0
        filledWidth = Math.max(filledWidth, 0);

        // 填充进度条背景
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFF5F5FA);

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        canvas.save();
        clipPath.reset();
        clipPath.addRoundRect(bounds, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CCW);
        canvas.clipPath(clipPath);

        canvas.save();
        // filledWidth subtracts half the height, and this full-width gradient rectangle is shifted
        // right by cornerRadius, which is also half the height, so its right edge lands at
        // progress/maxProgress of the width. For example, width 300, height 30 and progress 50
        // give filledWidth 135 and a rectangle from -150 to 150. At progress 0, filledWidth is
        // clamped to 0, so a 15 px rounded end stays visible.
        LinearGradient progressGradient = new LinearGradient(filledWidth - width + cornerRadius, 0, filledWidth + cornerRadius, 0, 0xFF00A8FF, 0xFF006CFF, Shader.TileMode.CLAMP);
        paint.setShader(progressGradient);

        RectF rectF = new RectF(filledWidth - width + cornerRadius, 0, filledWidth + cornerRadius, height);
        canvas.clipRect(rectF);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        if (showText) {
            canvas.restore();
            // Clears the gradient shader so the text takes the plain colour set here.
            paint.setShader(null);
            paint.setColor(0xFFFFFFFF);
            int size = 0;
            if (progressText != null) {
                size = progressText.length();
            }

            // Centring is approximated from the character count: "50.00%" at textSize 10 shifts
            // left by 10*6/2.8, about 21 px, and the baseline sits a third of the text size below
            // the centre.
            canvas.drawText(progressText, textCenterX - textSize * size / 2.8f, centerY + textSize / 3f * 1f, paint);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        centerY = height / 2;
        textCenterX = width / 2;
        cornerRadius = height / 2f;
        // Text size follows the view height, at one third of it.
        textSize = height / 3;
        paint.setTextSize(textSize);

        bounds = new RectF(0, 0, width, height);
    }

    public void setProgress(float progress) {
        // Only the upper end is capped; a negative value still draws an empty bar because onDraw
        // clamps filledWidth at 0.
        this.progress = Math.min(100, progress);
        progressText = decimalFormat.format(this.progress) + "%";
        invalidate();
    }
}
