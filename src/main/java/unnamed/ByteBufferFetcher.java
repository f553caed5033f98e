package unnamed;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

/**
 * Glide rewinder for ByteBuffer data: each rewindAndGet resets the wrapped buffer's position to 0
 * and returns that same buffer, so every reader starts at the beginning. The nested factory wraps
 * each incoming buffer in one rewinder.
 */
public class ByteBufferFetcher implements DataRewinder<ByteBuffer>
{
	public final ByteBuffer buffer;

	public ByteBufferFetcher(ByteBuffer buffer)
	{
		this.buffer = buffer;
	}

	@Override
	public ByteBuffer rewindAndGet()
	{
		buffer.position(0);
		return buffer;
	}

	@Override
	public void cleanup()
	{
		// Do nothing.
	}

	public static class Factory implements DataRewinder.Factory<ByteBuffer>
	{
		@Override
		public Class<ByteBuffer> getDataClass()
		{
			return ByteBuffer.class;
		}

		@Override
		public DataRewinder<ByteBuffer> build(ByteBuffer data)
		{
			return new ByteBufferFetcher(data);
		}
	}
}
