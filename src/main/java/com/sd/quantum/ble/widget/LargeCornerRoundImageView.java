/*
 * Shows the image's drawable with rounded corners by painting it through a BitmapShader into a
 * rounded rectangle. On every draw onDraw fetches the drawable and turns it into a bitmap through
 * getDrawableBitmap. It then builds a shader with a scale matrix that makes the bitmap cover the
 * view and fills the view bounds with a round rect of cornerRadius. The rect spans the whole view,
 * so padding is not applied.
 */
package com.sd.quantum.ble.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.ScreenUtils;

/**
 * Same as RoundImageView but with 20 dp corners: the drawable is scaled to cover the view and
 * clipped to a rounded rect. super.onDraw is not called, so scaleType is ignored.
 */
public class LargeCornerRoundImageView extends AppCompatImageView {

    /**
     * Overwritten in the constructor with 20 dp in pixels; the literal 20 is only the value before
     * construction finishes.
     */
    public int cornerRadius = 20;

    public BitmapShader shader;
    public Matrix matrix = new Matrix();
    public Paint paint;

    public LargeCornerRoundImageView(Context context) {
        this(context, null);
    }

    public LargeCornerRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeCornerRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);

        cornerRadius = ScreenUtils.dpToPx(context, 20);
    }

    /**
     * Non-bitmap drawables are rendered into a new bitmap on every draw. A non-positive intrinsic
     * size falls back to the view size, and createBitmap throws if that is zero too.
     */
    public final Bitmap getDrawableBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        width = width <= 0 ? getWidth() : width;
        int height = drawable.getIntrinsicHeight();
        height = height <= 0 ? getHeight() : height;

        // ARGB_8888 keeps the drawable's transparent areas transparent in the shader.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // 获取当前的 drawable，若为空则直接返回
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = getDrawableBitmap(drawable);

        // CLAMP stretches edge pixels past the bitmap; the cover scale below keeps that from
        // showing except at fractional edges.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);


        float scale = 1.0f;
        // An exact size match keeps scale 1. Otherwise, a 200x100 bitmap in a 100x100 view gives
        // max(0.5, 1) = 1 and crops the right half, and a 50x50 bitmap gives 2.
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            // The larger ratio covers the whole view, with the overflow cropped on the right or
            // bottom. A 100x300 bitmap in a 100x100 view keeps scale 1 and shows the top third.
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }

        // The matrix scales about the origin and adds no translation, so the visible crop is
        // always anchored at the top-left.
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);

        paint.setShader(shader);

        // 绘制圆角矩形
        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        // The paint fills the round rect with the shader, so the bitmap shows only inside the
        // rounded outline.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
