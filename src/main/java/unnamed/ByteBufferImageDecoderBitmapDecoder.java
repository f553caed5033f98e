/*
 * Implements ResourceDecoder for ByteBuffer sources: each buffer is wrapped in an
 * ImageDecoder.Source and handed to Glide's BitmapImageDecoderResourceDecoder, which sizes the
 * result to width and height and decodes it. ImageDecoder needs Android 9 (API 28) or later.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapImageDecoderResourceDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes {@link Bitmap}s from {@link ByteBuffer}s using
 * {@link ImageDecoder}.
 */
public final class ByteBufferImageDecoderBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap>  {

  /**
   * One instance is created in the constructor and reused for every decode.
   */
  public final BitmapImageDecoderResourceDecoder decoder;

  public ByteBufferImageDecoderBitmapDecoder() {
    decoder = new BitmapImageDecoderResourceDecoder();
  }

  @Override
  public Resource<Bitmap> decode(ByteBuffer source, int width, int height,
      Options options) throws IOException {
    // The source is built over the buffer itself, so the buffer must stay unchanged until decoding
    // finishes.
    ImageDecoder.Source ds = ImageDecoder.createSource(source);
    return decoder.decode(ds, width, height, options);
  }

  /**
   * Accepts every buffer, so a buffer that is not an image fails only later, when decode is
   * called.
   */
  @Override
  public boolean canDecode(ByteBuffer source, Options options) {
    return true;
  }
}
