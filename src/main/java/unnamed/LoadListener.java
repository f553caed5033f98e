package unnamed;

import com.bumptech.glide.load.DataSource;

/**
 * @param <R> 资源
 */
public interface LoadListener<R> {

    /**
     * Both methods return a boolean to the caller.
     */
    boolean onLoadFailed(LoadException e, Object model, LoadTarget<R> target,
                         boolean isFirstResource);
    boolean onResourceReady(R resource, Object model, LoadTarget<R> target,
                            DataSource dataSource, boolean isFirstResource);
}
