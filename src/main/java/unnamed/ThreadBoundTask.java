/*
 * Task tied to an EventCategory that runs on UI_THREAD unless getThread is overridden.
 */
package unnamed;

public interface ThreadBoundTask {

    EventCategory getTask();

    default ThreadMode getThread() {
        return ThreadMode.UI_THREAD;
    }
}
