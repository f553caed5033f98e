/*
 * Draws the image drawable as a rounded-corner rectangle filling the whole view, in place of the
 * normal ImageView drawing. On each draw, the drawable is turned into a bitmap and wrapped in a
 * clamped BitmapShader. The shader is scaled uniformly so the image covers the view, then painted
 * through a round rect with cornerRadius.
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

public class VideoPreImageView extends androidx.appcompat.widget.AppCompatImageView {
    public Paint paint;
    /**
     * The constructor replaces the default of 20 with the value ScreenUtils.dpToPx returns for 15.
     */
    public int cornerRadius = 20; // 圆角半径
    public BitmapShader shader;
    public Matrix shaderMatrix = new Matrix();

    public VideoPreImageView(Context context) {
        this(context, null);
    }

    public VideoPreImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.cornerRadius = ScreenUtils.dpToPx(context, 15);
    }

    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a ColorDrawable, which reports -1, is
        // rasterised at the view's current size instead.
        int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * super.onDraw is not called, so scale type and image matrix settings have no effect on what
     * is drawn.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap source = toBitmap(getDrawable());
        shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        // 如果bitmap的宽或者高与view的宽高不匹配，进行缩放
        if (source.getWidth() != getWidth() || source.getHeight() != getHeight()) {
            // 计算缩放比例
            float sx = getWidth() * 1.0f / source.getWidth();
            float sy = getHeight() * 1.0f / source.getHeight();
            // The larger ratio makes the bitmap cover both dimensions: a 300x200 view with a
            // 150x150 bitmap gives sx 2, sy about 1.33 and scale 2, so the 300x300 image loses its
            // bottom 100 px. No translation is applied, so any cropping comes off the right or the
            // bottom.
            scale = Math.max(sx, sy);
        }
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }
}
