package unnamed;

public interface ConnectionCallback {
    /**
     * Called with both the previous and the new state, so listeners can react to the transition
     * itself.
     */
    void onResult(DeviceState.State oldState, DeviceState.State newState, int i, String message);
}
