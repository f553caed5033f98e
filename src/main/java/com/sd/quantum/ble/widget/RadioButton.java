/*
 * Draws a square box with a rounded outline and a text label to its right, with all sizes derived
 * from the view's shorter side. initAttributes reads colours, corner ratio, label and initial
 * state once from styled attributes. onLayout turns the side length into pixel sizes, text
 * placement and both rectangles, and onMeasure reports the width and height fields that layout
 * leaves behind. onDraw paints the outline, then a filled inner box when checked, then the label.
 * setChecked and toggle change the state, notify the listener on a real change and request a
 * redraw.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.sd.quantum.ble.R;

public class RadioButton extends View implements Checkable {

    /**
     * 圆角半径比例，相对于边长
     */
    public float cornerRatio = 0.5f;
    /**
     * 圆角半径
     */
    public float cornerRadius;
    /**
     * 边框宽度比例，相对于边长
     */
    public float strokeRatio = 0.05f;
    /**
     * 边框宽度
     */
    public float strokeWidth;
    /**
     * 环宽度比例，相对于边长
     */
    public float ringRatio = 0.1f;
    /**
     * 缩进比例，相对于边长
     */
    public float insetRatio = 0.05f;
    /**
     * 缩进
     */
    public float inset;
    /**
     * Only ever 0 or 1 here; drawBackground compares it with 0 to choose between the outline-only
     * and the filled look.
     */
    public float checkProgress = 0;

    public int checkedColor = 0xFF0081E1;
    public int uncheckedColor = 0xFFB4B4B4;
    public int textColor = 0xFF333333;

    /**
     * Written by onLayout: height becomes the shorter side and width is widened to fit box plus
     * label; onMeasure reports them once both are positive.
     */
    public float width, height;

    public boolean checked = false;
    /**
     * Every constructor runs initAttributes, which replaces this with the XML value or an empty
     * string, so this initial value is never drawn.
     */
    public String text = "测试";
    public float textSize;
    public float textStrokeWidth;
    /**
     * Left edge and baseline of the label, computed in onLayout.
     */
    public float textX, textY;

    public Paint paint;
    /**
     * Both rectangles stay null until onLayout runs, and drawBackground draws with them.
     */
    public RectF outerRect;
    public RectF innerRect;
    public OnCheckedChangeListener listener;

    public RadioButton(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Attributes are read by index into R.styleable.RadioButton; each getter falls back to the
     * field's current value, or to false for the checked flag, when the attribute is absent.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioButton, defStyleAttr, defStyleRes);
        checkedColor = a.getColor(2, context.getResources().getColor(2131099774, context.getTheme()));
        uncheckedColor = a.getColor(5, uncheckedColor);
        textColor = a.getColor(4, textColor);
        cornerRatio = a.getFloat(1, cornerRatio);
        // Capped so the corner radius is at most half the side length.
        cornerRatio = Math.min(cornerRatio, 0.5f);
        text = a.getString(3);
        // getString gives null for an unset attribute; turning that into an empty string keeps
        // null out of the later measureText and drawText calls.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        checked = a.getBoolean(0, false);
        checkProgress = checked ? 1 : 0;
        a.recycle();
    }

    /**
     * Returns the widest string at the paint's current text size, rounded to nearest by adding 0.5
     * before truncating, but never below def; widths 41.3 and 57.6 give 58, and with def 60 the
     * result is 60.
     */
    public final int measureTextWidth(int def, String[] strings, Paint paint) {
        float width = 0;
        for (String s : strings) {
            width = Math.max(paint.measureText(s), width);
        }
        int max = (int) (width + 0.5);
        if (max >= def) {
            return max;
        }
        return def;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawLabel(canvas);
    }

    /**
     * The paint is reconfigured on every call because drawBackground leaves it in stroke or fill
     * style with a box colour; textY is a baseline, not a top edge.
     */
    public final void drawLabel(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(textStrokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(textColor);
        canvas.drawText(text, textX, textY, paint);
    }

    public final void drawBackground(Canvas canvas) {
        // Unchecked shows only the outline in uncheckedColor; checked shows the same outline in
        // checkedColor plus a filled inner rectangle with the same corner radius.
        if (checkProgress == 0) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(uncheckedColor);
            canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, paint);
        } else {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(checkedColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, paint);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        float sideLength = Math.min(width, height);
        // Forcing height to the shorter side keeps the box square when onMeasure later reports it.
        height = sideLength;

        float textMaxWidth = 0.9f * sideLength;
        textSize = textMaxWidth;
        paint.setTextSize(textMaxWidth);
        int textMeasureWidth = measureTextWidth(0, new String[]{text}, paint);
        // Width becomes at least box side plus a stroke-sized gap plus the measured label, never
        // less than the laid-out width.
        width = Math.max(width, strokeRatio * sideLength + height + textMeasureWidth);
        textStrokeWidth = textMaxWidth / 10.0f;
        textX = height + strokeWidth;
        // Leaves the 5% margin below the text and lifts the baseline a further sixth of the text
        // size; side 60 gives 60 − 3 − 9 = 48.
        textY = sideLength - (sideLength - textMaxWidth) / 2 - textMaxWidth / 6;

        cornerRadius = cornerRatio * sideLength;
        strokeWidth = strokeRatio * sideLength;
        inset = insetRatio * sideLength;
        float start = inset + strokeWidth / 2;
        float end = sideLength - inset - strokeWidth / 2;
        outerRect = new RectF(start, start, end, end);
        // The fill is inset five times the outer inset on each side, leaving a visible gap inside
        // the outline.
        start = inset * 5;
        end = sideLength - start;
        innerRect = new RectF(start, start, end, end);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before the first layout both fields are 0, so super's measurement stands; after it, the
        // box-plus-label size replaces it.
        if (height > 0 && width > 0) {
            setMeasuredDimension((int) width, (int) height);
        }
    }

    public interface OnCheckedChangeListener {
        boolean onCheckedChanged(RadioButton radioButton, boolean checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener fires only on an actual change, while the progress update and redraw below
        // run on every call.
        if (this.checked != checked) {
            this.checked = checked;
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
        this.checked = checked;
        checkProgress = checked ? 1 : 0;
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
