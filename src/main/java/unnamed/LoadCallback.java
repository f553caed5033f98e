package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;

/**
 * A getResult method sits alongside the two load callbacks.
 */
public interface LoadCallback {
  /**
   * 加载失败时调用。
   *
   * @param e 失败原因。
   */
  void onLoadFailed(GlideException e);

  /**
   * 加载完成时调用。
   *
   * @param resource   被加载的资源。
   * @param dataSource 资源来源。
   */
  void onResourceReady(
          Resource<?> resource, DataSource dataSource,boolean isFirstResource);

  Object getResult();
}
