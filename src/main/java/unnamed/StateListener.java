/*
 * Callbacks for errors, data, start, stop and state changes; the default getTask fixes the task
 * category to EventType.IM.
 */
package unnamed;

/**
 * 状态监听
 */
public interface StateListener extends ThreadBoundTask {
    @Override
    default EventCategory getTask() {
        return EventType.IM;
    }

    void onError(int code);
    void onData(int code, byte[] bytes);
    void onStart();
    void onStop();
    void onState(int state);
}
