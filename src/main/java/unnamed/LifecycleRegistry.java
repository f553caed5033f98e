package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A basic implementation of {@link LifecycleHandler} that keeps the current state
 * and notifies weakly held listeners of changes.
 */
public class LifecycleRegistry implements LifecycleHandler {

    /**
     * Listeners are held weakly, so a listener with no other references drops out and is no longer
     * notified.
     */
    public final Set<StartStopDestroyListener> observers = Collections.newSetFromMap(new WeakHashMap<>());

    public boolean destroyed;
    public boolean started;

    @Override
    public void addObserver(StartStopDestroyListener listener) {
        observers.add(listener);

        // A new listener is told the current state at once; destroyed takes precedence over
        // started.
        if (this.destroyed) {
            listener.onDestroy();
        } else if (this.started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    @Override
    public void removeObserver(StartStopDestroyListener listener) {
        this.observers.remove(listener);
    }

    /**
     * Marks the lifecycle of attached listeners as destroyed.
     */
    public void destroy() {
        // destroyed is never cleared: later start or stop calls still notify, but new listeners
        // only get onDestroy.
        this.destroyed = true;

        Iterator<StartStopDestroyListener> itr = CollectionUtils.snapshot(this.observers).iterator();
        while(itr.hasNext()) {
            StartStopDestroyListener listener = itr.next();
            listener.onDestroy();
        }
    }

    /**
     * Marks the lifecycle of attached listeners as started.
     */
    public void start() {
        this.started = true;

        Iterator<StartStopDestroyListener> itr = CollectionUtils.snapshot(this.observers).iterator();
        while(itr.hasNext()) {
            StartStopDestroyListener listener = itr.next();
            listener.onStart();
        }
    }

    /**
     * Marks the lifecycle of attached listeners as stopped.
     */
    public void stop() {
        // Clearing started alone does not undo destroy.
        this.started = false;

        Iterator<StartStopDestroyListener> itr = CollectionUtils.snapshot(this.observers).iterator();
        while(itr.hasNext()) {
            StartStopDestroyListener listener = itr.next();
            listener.onStop();
        }
    }
}
