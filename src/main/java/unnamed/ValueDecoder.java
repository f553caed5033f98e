package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Decodes a value from a {@link JsonReader}.
 *
 * @param <V> the type of the decoded value.
 */
public interface ValueDecoder<V> {

    /**
     * Reads and builds the expected value.
     *
     * @param reader    The reader to read from.
     * @param scale     The scale factor passed along to the decoder.
     * @return the decoded value.
     */
    V decode(JsonReader reader, float scale) throws IOException;
}//end interface ValueDecoder
