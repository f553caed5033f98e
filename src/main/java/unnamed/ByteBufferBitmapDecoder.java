/*
 * Adapts the Downsampler to the ResourceDecoder interface for ByteBuffer sources by passing every
 * call straight through to it.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An {@link ResourceDecoder} that wraps {@link Downsampler} for {@link ByteBuffer ByteBuffers}.
 */
@SuppressWarnings("unused")
public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
  public final Downsampler downsampler;

  public ByteBufferBitmapDecoder(Downsampler downsampler) {
    this.downsampler = downsampler;
  }

  /**
   * The options are ignored here; only the buffer decides whether it can be decoded.
   */
  @Override
  public boolean handles(ByteBuffer source, DecodeOptions options) {
    return downsampler.handles(source);
  }

  /**
   * Width and height are handed on to the Downsampler unchanged.
   */
  @Override
  public Resource<Bitmap> decode(
      ByteBuffer source, int width, int height, DecodeOptions options)
      throws IOException {
    return downsampler.decode(source, width, height, options);
  }
}
