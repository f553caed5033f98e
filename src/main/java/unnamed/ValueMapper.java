/*
 * Produces a Glide ModelLoader from T to Y, given a MultiModelLoaderFactory.
 */
package unnamed;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public interface ValueMapper<T, Y> {
    ModelLoader<T, Y> create(MultiModelLoaderFactory factory);
}
