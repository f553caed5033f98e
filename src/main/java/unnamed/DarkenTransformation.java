/*
 * Bitmap transform that copies the source into a same-sized ARGB_8888 bitmap, then paints a
 * full-size rectangle of overlayColor over it. A translucent color such as the default 0xcc000000
 * therefore tints the image. The cache key embeds the color, which keeps results for different
 * colors apart.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.security.MessageDigest;

public class DarkenTransformation extends BitmapTransform {
    public int overlayColor = 0xcc000000;

    public DarkenTransformation(Context context, int color) {
        context.getApplicationContext();

        overlayColor = color;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("GlideDarkenTransformation_" + overlayColor).getBytes());
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source size; outWidth and outHeight are not used. The pool may
        // return null, hence the fallback allocation.
        Bitmap result = pool.getBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(toTransform, 0f, 0f, null);

        Paint paint = new Paint();
        paint.setColor(overlayColor);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(0, 0, toTransform.getWidth(), toTransform.getHeight(), paint);

        return result;
    }
}
