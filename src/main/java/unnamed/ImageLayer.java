/*
 * Draws a single bitmap as an animation layer. getBitmap takes the bitmap from a callback override
 * first, then from lottieDrawable.C for the layer's ref id, then from the image asset. drawLayer
 * scales that bitmap by the dp factor into a destination rect and draws it under the parent
 * matrix. addValueCallback installs or clears the color-filter and bitmap overrides that drawLayer
 * and getBitmap read. getBounds reports the asset's scaled size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageLayer extends BaseLayer {
  public final Paint paint = new LottiePaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  public final Rect src = new Rect();
  public final Rect dst = new Rect();

  public BaseAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
  public BaseAnimation<Bitmap, Bitmap> bitmapAnimation;

  public final ImageAsset imageAsset;

  public ImageLayer(com.airbnb.lottie.a drawable, Layer layerModel) {
    super(drawable, layerModel);
    // imageAsset may be null; getBounds, getBitmap and drawLayer each check for that before using
    // it.
    imageAsset = drawable.K(layerModel.getRefId());
  }

  public final Bitmap getBitmap() {
    // A non-null callback value wins; a null value falls through to the other two sources.
    if (bitmapAnimation != null) {
      Bitmap bitmap = bitmapAnimation.getValue();
      if (bitmap != null) {
        return bitmap;
      }
    }
    String currentKey = layerModel.getRefId();
    Bitmap bitmap = lottieDrawable.C(currentKey);
    if (bitmap != null) {
      return bitmap;
    }
    return imageAsset != null ? imageAsset.getBitmap() : null;
  }

  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
    super.getBounds(outBounds, parentMatrix, applyParents);

    if (imageAsset != null) {
      float scale = ValueParserFactory.dpScale();
      // Replaces the bounds from super with the asset size in pixels, e.g. a 100x50 asset at scale
      // 2 gives 0,0,200,100 before it is mapped through boundsMatrix.
      outBounds.set(0, 0, imageAsset.getWidth() * scale, imageAsset.getHeight() * scale);
      boundsMatrix.mapRect(outBounds);
    }
  }

  @Override
  public <T> void addValueCallback(T property, LottieCallback<T> callback) {
    super.addValueCallback(property, callback);

    if (property == LottieProperty.COLOR_FILTER) {
      // A null callback removes the override, so getBitmap and drawLayer fall back to their
      // defaults.
      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new CallbackAnimation<>(callback);
      }
    } else if (property == LottieProperty.IMAGE) {
      if (callback == null) {
        bitmapAnimation = null;
      } else {
        bitmapAnimation = new CallbackAnimation<>(callback);
      }
    }
  }

  @Override
  public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    Bitmap bitmap = getBitmap();
    // Nothing is drawn without a live bitmap and an asset, since the destination size may come
    // from the asset.
    if (bitmap == null || bitmap.isRecycled() || imageAsset == null) {
      return;
    }

    float scale = ValueParserFactory.dpScale();
    paint.setAlpha(parentAlpha);
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }

    // save and restore keep the parentMatrix concat from leaking into later drawing on the same
    // canvas.
    canvas.save();
    canvas.concat(parentMatrix);
    // src always covers the whole bitmap, so it is stretched to dst. With L() true, a 300x150
    // bitmap for a 100x50 asset at scale 2 is drawn into 200x100; otherwise it is drawn into
    // 600x300.
    src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    if(lottieDrawable.L()) {
      dst.set(0, 0, (int) (imageAsset.getWidth() * scale), (int) (imageAsset.getHeight() * scale));
    } else {
      dst.set(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
    }
    canvas.drawBitmap(bitmap, src, dst, paint);
    canvas.restore();
  }
}
