/*
 * Receives device status changes; the default onResult does nothing unless overridden.
 */
package unnamed;

public interface ConnectionCallback {
    default void onResult(DeviceState.Status oldState, DeviceState.Status newState, int i, String message) {
    }
}
