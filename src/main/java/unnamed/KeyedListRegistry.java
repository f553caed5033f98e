/*
 * Links publishers and subscribers that share an event category, whichever of them arrives first.
 * register files a publisher under its dispatcher category and hands it every subscriber already
 * recorded there. subscribe records a task under its category and adds it to every publisher
 * already there. unregister and unsubscribe undo these steps, and each of the four holds lock
 * while the helper methods read and create map entries.
 */
package unnamed;

import android.util.ArrayMap;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The publication manager of the GAIA client. Each category maps to a pair: the publishers
 * (first, register) and the subscribers (second, subscribe). Publishers registered for a category
 * send to every subscriber of that category.
 */
public final class KeyedListRegistry {

    /**
     * Entries are created lazily and never removed, so a category that has been emptied keeps its
     * two empty lists.
     */
    public final ArrayMap<EventCategory, Pair<List<ThreadedPublisher>, List<ThreadBoundTask>>> registry = new ArrayMap<>();
    /**
     * ArrayMap is not thread-safe, so the helper methods take no lock of their own and expect
     * their caller to hold this monitor.
     */
    public final Object lock = new Object();

    public void register(ThreadedPublisher listener) {
        synchronized (lock) {
            // Duplicates are not checked, so registering one publisher twice lists it twice.
            final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> listenerAndTargets = getOrCreateEntry(listener.getDispatcher());
            final List<ThreadedPublisher> listeners = listenerAndTargets.first;

            if (listeners != null) {
                listeners.add(listener);
            }

            final List<ThreadBoundTask> targets = listenerAndTargets.second;

            // Existing subscribers are attached at once, so a publisher registered after its
            // subscribers still reaches them.
            if (targets != null) {
                for (ThreadBoundTask task : targets) {
                    listener.addListener(task);
                }
            }
        }
    }
    public final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> getOrCreateEntry(EventCategory what) {
        final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> data = registry.get(what);

        if (data != null) {
            return data;
        }

        return createEntry(what);
    }

    public void subscribe(ThreadBoundTask task) {
        synchronized (lock) {
            final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> listenerAndTargets =
                    getOrCreateEntry(task.getTask());

            attachTarget(listenerAndTargets.first, listenerAndTargets.second, task);
        }
    }
    /**
     * A task already in targets is not added again, yet it is still passed to addListener on every
     * publisher each time it subscribes.
     */
    public final void attachTarget(List<ThreadedPublisher> listeners, List<ThreadBoundTask> targets, ThreadBoundTask task) {
        if (listeners != null) {
            for (ThreadedPublisher listener : listeners) {
                listener.addListener(task);
            }
        }

        if (targets != null && !targets.contains(task)) {
            targets.add(task);
        }
    }

    public final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> createEntry(EventCategory what) {
        final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> result =
                new Pair<>(new ArrayList<>(), new ArrayList<>());

        registry.put(what, result);
        return result;
    }

    /**
     * Never returns null: a missing category gets a fresh entry with empty lists.
     */
    public final List<ThreadedPublisher> getListeners(EventCategory what) {
        final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> listenerAndTargets = registry.get(what);

        if (listenerAndTargets != null) {
            return listenerAndTargets.first;
        }

        return createEntry(what).first;
    }

    public void unregister(ThreadedPublisher listener) {
        synchronized (lock) {
            // The publisher's subscribers are cleared first, even when its category was never
            // registered.
            listener.clearListeners();
            if (!registry.containsKey(listener.getDispatcher())) {
                return;
            }

            final List<ThreadedPublisher> listeners = getListeners(listener.getDispatcher());

            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }
    /**
     * Mirrors attachTarget: every publisher drops the task and the task leaves the subscriber
     * list, and removing an absent task changes nothing.
     */
    public final void detachTarget(List<ThreadedPublisher> listeners, List<ThreadBoundTask> targets, ThreadBoundTask task) {
        if (listeners != null) {
            for (ThreadedPublisher listener : listeners) {
                listener.removeListener(task);
            }
        }

        if (targets != null) {
            targets.remove(task);
        }
    }

    public void unsubscribe(ThreadBoundTask task) {
        synchronized (lock) {
            // An unknown category returns early, so unsubscribing never creates an entry.
            if (!registry.containsKey(task.getTask())) {
                return;
            }

            final Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> listenerAndTargets =
                    getOrCreateEntry(task.getTask());

            detachTarget(listenerAndTargets.first, listenerAndTargets.second, task);
        }
    }
}
