/*
 * Callback receiving an error as a numeric code plus a message.
 */
package unnamed;

public interface PermissionCallback {
    void onError(int code, String message);
}
