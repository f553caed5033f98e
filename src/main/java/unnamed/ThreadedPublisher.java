/*
 * Keeps a list of listeners of type S and applies a notification to each one on the thread it
 * chooses. notifyAll wraps the notification per listener, and runOnThreadOf routes it by the
 * listener's ThreadMode through EventBus's TaskManager: UI_THREAD goes to the main thread and
 * BACKGROUND to the worker pool. Subclasses supply getDispatcher.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class ThreadedPublisher<S extends ThreadBoundTask> {

    public final List<S> listeners;

    public ThreadedPublisher() {
        // A copy-on-write list lets listeners be added or removed while a notification is
        // iterating.
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(S listener) {
        // Duplicates are ignored, so each listener is called at most once per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener during a notification does not cancel a call already posted to another
     * thread.
     */
    public void removeListener(S listener) {
        listeners.remove(listener);
    }

    public void notifyAll(Consumer<S> notification) {
        // A listener may be called later on its own thread, so notifyAll can return before every
        // call has run.
        listeners.forEach(listener -> dispatchOnThread(notification, listener));
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void dispatchOnThread(Consumer<S> notification, S listener) {
        runOnThreadOf(listener, () -> dispatch(notification, listener));
    }

    public abstract EventCategory getDispatcher();

    /**
     * Static so that the same call runs whether it is posted or run inline.
     */
    public static <S extends ThreadBoundTask> void dispatch(Consumer<S> notification, S listener) {
        notification.accept(listener);
    }

    // Runs the task on the thread the listener asks for
    public final void runOnThreadOf(S listener, Runnable runnable) {
        // getThread is read at each dispatch, so a change of mode affects only later
        // notifications.
        ThreadMode threadMode = listener.getThread();
        if (threadMode == ThreadMode.UI_THREAD) {
            EventBus.getTaskManager().postToMain(runnable);
            return;
        }
        if (threadMode == ThreadMode.BACKGROUND) {
            EventBus.getTaskManager().postToBackground(runnable);
        } else {
            // Any other mode runs synchronously on the calling thread.
            runnable.run();
        }
    }

}
