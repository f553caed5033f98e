/*
 * Catches Exception rather than IOException, so runtime exceptions thrown by close are swallowed
 * too.
 */
package unnamed;

import java.io.Closeable;

public class IoUtils {

    /**
     * 关闭流，忽略空值和关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
