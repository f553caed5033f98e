/*
 * Unchecked exception holding only a message, as an Android runtime error.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class UploadException extends AndroidRuntimeException {
    public UploadException(String message) {
        super(message);
    }
}
