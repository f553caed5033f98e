/*
 * Callback pair for Glide loads: one method receives a failed load's exception, the other the
 * ready resource with its data source; each returns a boolean.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * @param <R> 资源
 */
public interface LoadListener<R> {

    boolean onLoadFailed(GlideException e, Object model, Target<R> target,
                         boolean isFirstResource);
    boolean onResourceReady(R resource, Object model, Target<R> target,
                            DataSource dataSource, boolean isFirstResource);
}
