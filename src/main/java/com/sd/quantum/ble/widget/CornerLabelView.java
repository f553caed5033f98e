/*
 * Draws a corner ribbon: a diagonal band filling one corner of a square area, with a text label
 * running along it. The constructor reads XML attributes into the public fields and only then
 * builds the paints from them, so the paints pick up the XML colors and text size. onSizeChanged
 * fixes halfSize; onDraw moves the origin to the center, turns the canvas a quarter turn per
 * corner value to pick the corner, draws the band, then turns a further 45° to place the text.
 * onMeasure keeps the view square.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sd.quantum.ble.R;

public class CornerLabelView extends View {
    /**
     * Field initializers run after the View constructor, so getResources is available here; 40 dp
     * becomes the default band size in pixels.
     */
    public int cornerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
            getResources().getDisplayMetrics());
    public int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
            getResources().getDisplayMetrics());
    public int textColor = Color.WHITE;
    public int backgroundColor = Color.RED;
    /**
     * -1 marks the margin as unset; onDraw then centers the text in the band instead of offsetting
     * it.
     */
    public int textMargin = -1;
    /**
     * Number of quarter turns applied in onDraw; values 1 and 2 also flip the text so it reads
     * upright.
     */
    public int corner;
    public int halfSize;
    public Path path;
    public Paint fillPaint;
    public TextPaint textPaint;
    public String text;

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 从xml中获取自定义项
        readAttributes(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        // 初始化角标背景
        path = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(backgroundColor);

        // 初始化标签
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerLabelView, 0, 0);
        // getIndexCount counts only attributes actually present, so absent attributes keep the
        // field defaults.
        int attrCnt = ta.getIndexCount();
        // 下标对应 R.styleable.CornerLabelView 中的属性
        for (int i = 0; i < attrCnt; i++) {
            int attr = ta.getIndex(i);
            if (attr == 2) {
                corner = ta.getInt(attr, 0);
            } else if (attr == 3) {
                cornerSize = ta.getDimensionPixelSize(attr, cornerSize);
            } else if (attr == 6) {
                textSize = ta.getDimensionPixelSize(attr, textSize);
            } else if (attr == 5) {
                textColor = ta.getColor(attr, textColor);
            } else if (attr == 4) {
                text = ta.getString(attr);
            } else if (attr == 0) {
                backgroundColor = ta.getColor(attr, backgroundColor);
            } else if (attr == 1) {
                textMargin = ta.getDimensionPixelSize(attr, textMargin);
            }
        }
        // The TypedArray must be recycled once read; the fields already hold the values taken from
        // it.
        ta.recycle();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w, h); // 取最小边长
        // Odd sizes round down, so a 101 px view gets halfSize 50 and the band is drawn on a 100
        // px square.
        halfSize = size / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 将原点移到View的中心
        canvas.translate(halfSize, halfSize);
        // 旋转角度
        canvas.rotate(90 * corner);
        // The clamp writes back to cornerSize, so the smaller size stays in effect for later draws
        // and for onMeasure.
        if (cornerSize > halfSize * 2) {
            // 对cornerSize边界作限制
            cornerSize = halfSize * 2;
        }

        // 画角标背景
        path.reset();
        // With halfSize 50 and cornerSize 40 the vertices are (-50,-50), (-10,-50), (50,10) and
        // (50,50): a band along the main diagonal on its upper-right side, before the corner
        // rotation is applied.
        path.moveTo(-halfSize, -halfSize);
        path.lineTo(cornerSize - halfSize, -halfSize);
        path.lineTo(halfSize, halfSize - cornerSize);
        path.lineTo(halfSize, halfSize);
        path.close();
        canvas.drawPath(path, fillPaint);

        // 画标签文字
        // 旋转45度
        canvas.rotate(45);
        // 计算高度和宽度
        int lenSquare = (int) (Math.sqrt(2) / 2 * cornerSize);
        // ascent is negative, so this is the text's full height; widthT is the negated width, and
        // drawing at widthT/2 centers the text on x = 0.
        int heightT = (int) -(textPaint.ascent() + textPaint.descent());
        int widthT = (int) -textPaint.measureText(text);

        int disY;
        if (textMargin >= 0) { // 布局属性设置了y方向偏移量
            if (corner == 1 || corner == 2) {
                // Because the text is drawn flipped in these corners, the margin here sets the gap
                // between the diagonal and the top of the text; when that would push the text past
                // the middle of the band's free space, disY falls back to -disCD/2.
                float diff = lenSquare - (textMargin - textPaint.ascent());
                int disCD = lenSquare - heightT;
                disY = diff < disCD / 2 ? -disCD / 2 : (int) -(lenSquare - (textMargin - textPaint.ascent()));
            } else {
                // 仍以起始Canvas为基准
                if (textMargin < textPaint.descent()) {
                    // 对边界进行一定限制
                    textMargin = (int) textPaint.descent();
                }
                // The margin is kept between the descent, so descenders clear the diagonal, and
                // half the free space (lenSquare - heightT), so the baseline sits no further than
                // midway; both clamps persist in the field.
                if (textMargin > (lenSquare - heightT) / 2) {
                    textMargin = (lenSquare - heightT) / 2;
                }
                disY = -textMargin;
            }
        } else { // 未设置边距属性，将文字垂直平分
            // A tighter cap than the earlier one: here cornerSize is limited to halfSize, and this
            // too persists in the field.
            if (cornerSize > halfSize) {
                // 对边界进行限制
                cornerSize = halfSize;
            }
            // Worked example: cornerSize 40 and text height 10 give (int)(-28.28 + 10) = -18,
            // halved to -9, so the text spans about -19 to -9 inside the band from -28 to 0.
            disY = (int) (-Math.sqrt(2) / 2 * cornerSize + heightT) / 2;
        }

        if (corner == 1 || corner == 2) {
            // 旋转90度或180度时文字方向颠倒，故再翻转回来
            canvas.translate(0, (float) (-Math.sqrt(2) / 2 * cornerSize));
            canvas.scale(-1, -1);
        }
        canvas.drawText(text, widthT / 2, disY, textPaint);
    }

    public CornerLabelView setFillColor(int fillColor) {
        // Only the paint changes; the backgroundColor field keeps its old value.
        fillPaint.setColor(fillColor);
        invalidate();
        return this;
    }

    public CornerLabelView setText(String text) {
        this.text = text;
        invalidate();
        return this;
    }

    // 设置自定义View的wrap_content的大小
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            // Both sides AT_MOST: a square twice the band size, e.g. 80 px for a 40 px band.
            setMeasuredDimension(cornerSize * 2, cornerSize * 2); // 取决于角标的大小
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            // 不是wrap_content，参考高度，设置宽高相等
            setMeasuredDimension(heightSpecSize, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            // 不是wrap_content，参考宽度，设置宽高相等
            setMeasuredDimension(widthSpecSize, widthSpecSize);
        } else if (widthSpecSize != heightSpecSize) {
            // 不是wrap_content，参考最小边，设置宽高相等
            int minSize = Math.min(widthSpecSize, heightSpecSize);
            // An unequal pair of exact specs is reduced to its smaller side; equal exact specs
            // keep the size set by super.onMeasure.
            setMeasuredDimension(minSize, minSize);
        }
    }
}
