package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the {@link DecodePath}s for one data class, resource class and transcode class and tries
 * them in order until one of them decodes the data.
 *
 * @param <Data> The type of data that will be decoded.
 * @param <ResourceType> The type of resource that will be decoded.
 * @param <Transcode> The type that the resource will be transcoded to.
 */
public class LoadPath<Data, ResourceType, Transcode> {
  public final String failureMessage;
  public final ObjectPool<List<Throwable>> pool;
  public final List<? extends DecodePath<Data, ResourceType, Transcode>> decodePaths;

  public LoadPath(
      Class<Data> dataClass,
      Class<ResourceType> resourceClass,
      Class<Transcode> transcodeClass,
      List<DecodePath<Data, ResourceType, Transcode>> decodePaths,
      ObjectPool<List<Throwable>> listPool) {
    this.pool = listPool;
    // At least one decode path is required.
    this.decodePaths = Preconditions.checkNotEmpty(decodePaths);
    // Built once, for example "Failed LoadPath{File->Bitmap->Drawable}".
    this.failureMessage =
        "Failed LoadPath{"
            + dataClass.getSimpleName()
            + "->"
            + resourceClass.getSimpleName()
            + "->"
            + transcodeClass.getSimpleName()
            + "}";
  }

  public Resource<Transcode> load(
      com.bumptech.glide.load.data.a<Data> fetcher,
      Options options,
      int width,
      int height,
      DecodePath.DecodeCallback<ResourceType> decodeCallback)
      throws LoadException {
    // The list is borrowed from the pool and returned in finally, even when decoding throws.
    List<Throwable> throwables = Preconditions.checkNotNull(pool.acquire());
    try {
      return loadWithExceptionList(fetcher, options, width, height, decodeCallback, throwables);
    } finally {
      pool.release(throwables);
    }
  }

  public final Resource<Transcode> loadWithExceptionList(
      com.bumptech.glide.load.data.a<Data> fetcher,
      Options options,
      int width,
      int height,
      DecodePath.DecodeCallback<ResourceType> decodeCallback,
      List<Throwable> throwables)
      throws LoadException {
    Resource<Transcode> result = null;
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = decodePaths.size(); i < size; i++) {
      DecodePath<Data, ResourceType, Transcode> path = decodePaths.get(i);
      try {
        result = path.decode(fetcher, width, height, options, decodeCallback);
      } catch (LoadException e) {
        throwables.add(e);
      }
      // A path that returns null without throwing adds nothing to throwables.
      if (result != null) {
        break;
      }
    }

    if (result == null) {
      // Copied because the pooled list is reused once load returns.
      throw new LoadException(failureMessage, new ArrayList<>(throwables));
    }

    return result;
  }

  @Override
  public String toString() {
    return "LoadPath{" + "decodePaths=" + Arrays.toString(decodePaths.toArray()) + '}';
  }
}
