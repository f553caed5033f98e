/*
 * Loads any File as a ByteBuffer: buildLoadData pairs a UriWrapper key for the file with a fetcher
 * that reads the whole file when asked, and the factory hands out a new loader on each build.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferFileLoader implements ModelLoader<File, ByteBuffer> {

  /**
   * {@inheritDoc}
   */
  @Override
  public LoadData<ByteBuffer> buildLoadData(File model, int width, int height, Options options) {
    return new LoadData<>(new UriWrapper(model), new ByteBufferFetcher(model));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean handles(File model) {
    return true;
  }

  public static final class ByteBufferFetcher implements DataFetcher<ByteBuffer> {
    public final File file;

    public ByteBufferFetcher(File file) {
      this.file = file;
    }

    @Override
    public void loadData(com.bumptech.glide.f priority, DataCallback<? super ByteBuffer> callback) {
      try {
        ByteBuffer result = ByteBufferUtil.fromFile(file);
        callback.onDataReady(result);
      } catch (IOException e) {
        callback.onLoadFailed(e);
      }
    }

    /**
     * The fetcher holds no resources and cannot stop a read in progress, so cleanup and cancel
     * have nothing to do.
     */
    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @Override
    public com.bumptech.glide.load.a getDataSource() {
      // Reported as local because the bytes come straight from the file system.
      return com.bumptech.glide.load.a.LOCAL;
    }
  }

  public static class ByteBufferFactory implements ValueMapper<File, ByteBuffer> {
    /**
     * {@inheritDoc}
     */
    @Override
    public ModelLoader<File, ByteBuffer> build(MultiFactory multiFactory) {
      return new ByteBufferFileLoader();
    }
  }

}
