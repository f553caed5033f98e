/*
 * Glide-typed decoder contract: canDecode tests a source against options, decode builds a resource
 * at a requested width and height.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/***
 * @param <T> 数据类型
 * @param <Z> 目标资源类型
 */
public interface ResourceDecoder<T, Z> {


    boolean canDecode(T source, Options options) throws IOException;

    Resource<Z> decode(T source, int width, int height,
                  Options options) throws IOException;

}
