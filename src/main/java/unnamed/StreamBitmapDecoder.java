/*
 * Decodes a Bitmap from an InputStream by handing Downsampler a header parser and callbacks that
 * share one ExceptionCatcher. A source that is not already a ReusableStream is wrapped in one
 * backed by byteArrayPool. Only a wrapper created here is released afterwards; a caller's
 * ReusableStream is left open. The catcher is released in every case, even when decoding throws.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * A ResourceDecoder that decodes {@link android.graphics.Bitmap}s
 * from {@link InputStream}s using a Downsampler.
 */
public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

  public final Downsampler downsampler;
  public final ByteArrayPool byteArrayPool;

  public StreamBitmapDecoder(Downsampler downsampler, ByteArrayPool byteArrayPool) {
    this.downsampler = downsampler;
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public Resource<Bitmap> decode(InputStream source, int width, int height, Options options)
      throws IOException {


    ReusableStream stream;
    final boolean ownedSource;
    if (source instanceof ReusableStream) {
      // Already a ReusableStream, no need to allocate a new one.
      stream = (ReusableStream) source;
      ownedSource = false;
    } else {
      stream = new ReusableStream(source, byteArrayPool);
      ownedSource = true;
    }

    ExceptionCatcher exceptionCatcher = ExceptionCatcher.obtain(stream);
    ImageHeaderParser parser = new ImageHeaderParser(exceptionCatcher);
    DecodeCallbacks callbacks = new DecodeCallbacks(stream, exceptionCatcher);

    try {
      return downsampler.decode(parser, width, height, options, callbacks);
    } finally {
      exceptionCatcher.release();
      if (ownedSource) {
        stream.release();
      }
    }
  }

  @Override
  public boolean canDecode(InputStream source, Options options) {
    // Defers entirely to the downsampler.
    return downsampler.handles(source);
  }

  public static class DecodeCallbacks implements Downsampler.DownsamplerCallbacks {
    public final ReusableStream stream;
    public final ExceptionCatcher exceptionCatcher;

    public DecodeCallbacks(ReusableStream stream, ExceptionCatcher exceptionCatcher) {
      this.stream = stream;
      this.exceptionCatcher = exceptionCatcher;
    }

    @Override
    public void release() {
      stream.fixMarkLimit();
    }

    @Override
    public void onObtainBitmap(BitmapPool bitmapPool, Bitmap bitmap) throws IOException {
      // If the catcher holds an IOException, the bitmap is returned to the pool and the exception
      // is rethrown, so the decode fails instead of yielding that bitmap.
      IOException e = exceptionCatcher.getException();
      if (e != null) {
        if (bitmap != null) {
          bitmapPool.put(bitmap);
        }
        throw e;
      }
    }
  }
}
