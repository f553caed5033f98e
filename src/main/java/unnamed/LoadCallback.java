package unnamed;

/**
 * A getResult method sits alongside the two load callbacks.
 */
public interface LoadCallback {
  /**
   * 加载失败时调用。
   *
   * @param e 失败原因。
   */
  void onLoadFailed(LoadException e);

  /**
   * 加载完成时调用。
   *
   * @param resource   被加载的资源。
   * @param dataSource 资源来源。
   */
  void onResourceReady(
          LoadedResource<?> resource, com.bumptech.glide.load.a dataSource,boolean isFirstResource);

  Object getResult();
}
