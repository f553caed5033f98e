/*
 * Api exception that always carries error code 1009 with its message.
 */
package unnamed;

public class LocalApiException extends ApiException {

    private static final long serialVersionUID = 6908339749836826785L;

    public LocalApiException(String message) {
        super(1009, message);
    }
}
