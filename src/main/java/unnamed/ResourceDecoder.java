package unnamed;

import java.io.IOException;

/***
 * @param <T> 数据类型
 * @param <Z> 目标资源类型
 */
public interface ResourceDecoder<T, Z> {


    /**
     * Checks whether this decoder can handle the given source with the given options.
     */
    boolean canDecode(T source, DecodeOptions options) throws IOException;

    DecodedResource<Z> decode(T source, int width, int height,
                  DecodeOptions options) throws IOException;

}
