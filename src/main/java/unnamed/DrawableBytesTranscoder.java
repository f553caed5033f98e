/*
 * Turns a drawable resource into a byte-array resource according to the drawable's runtime type. A
 * bitmap drawable has its bitmap wrapped via BitmapResource.obtain with the pool and passed to the
 * bitmap transcoder. A GIF drawable goes to the GIF transcoder. Any other drawable gives null, so
 * callers must handle a missing result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** A {@link ResourceTranscoder} that converts a {@link Drawable} to {@code byte[]} by delegating to the transcoder for its type. */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

  public final BitmapPool bitmapPool;
  public final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
  public final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

  public DrawableBytesTranscoder(
      BitmapPool bitmapPool,
      ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
      ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapTranscoder = bitmapTranscoder;
    this.gifTranscoder = gifTranscoder;
  }

  @Override
  public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
    Drawable drawable = toTranscode.get();

    if (drawable instanceof BitmapDrawable) {
      return bitmapTranscoder.transcode(
              BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
    } else if (drawable instanceof GifDrawable) {
      return gifTranscoder.transcode(asGifResource(toTranscode), options);
    } else {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  public static Resource<GifDrawable> asGifResource(Resource<Drawable> toTranscode) {
    // Reinterprets the same resource object without copying it. This is only sound when the
    // resource holds a GifDrawable, which transcode checks before calling.
    return (Resource<GifDrawable>) (Resource<?>) toTranscode;
  }
}
