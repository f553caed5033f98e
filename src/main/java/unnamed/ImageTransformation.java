package unnamed;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * A transformation that can be applied to {@link Resource}s.
 *
 * @param<T>The type of data that the transformation must contain.
 */
public interface ImageTransformation<T> extends Key{

    /**
     * Transforms the given resource.
     *
     * @param resource The resource to transform.
     */
    Resource<T>transform(Context context,Resource<T>resource,int outWidth,int outHeight);
}
