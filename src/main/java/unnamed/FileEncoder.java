/*
 * Generic writer contract that encodes a value into a file under the given options.
 */
package unnamed;

import java.io.File;

public interface FileEncoder<T> {

    /**
     * Writes t to file with the given options; the result reports success.
     */
    boolean write(T t, File file, Options options);

}
