/*
 * Forwards the lifecycle calls start, stop and destroy to every registered ImageTarget. Each
 * dispatch loops over CollectionUtils.snapshot of the set rather than over the live set.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A {@link StartStopDestroyListener} implementation that dispatches {@link
 * StartStopDestroyListener} methods to all {@link ImageTarget}.
 */
public final class ImageTargetTracker implements StartStopDestroyListener {
    /**
     * Held weakly, so a target nobody else references drops out without removeListener. Duplicates
     * are ignored. The set is not synchronized.
     */
    public final Set<ImageTarget<?>> listeners = Collections.newSetFromMap(new WeakHashMap<ImageTarget<?>, Boolean>());

    @Override
    public void onStart() {
        // Every listener receives the same callback; the order follows the weak map and is not
        // fixed.
        for (ImageTarget<?> target : CollectionUtils.snapshot(listeners)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (ImageTarget<?> target : CollectionUtils.snapshot(listeners)) {
            target.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (ImageTarget<?> target : CollectionUtils.snapshot(listeners)) {
            target.onDestroy();
        }
    }

    public void clearListeners() {
        // After this, lifecycle calls reach no target until targets are added again.
        listeners.clear();
    }

    public List<ImageTarget<?>> getListeners() {
        return CollectionUtils.snapshot(listeners);
    }

    public void addListener(ImageTarget<?> listener) {
        listeners.add(listener);
    }

    public void removeListener(ImageTarget<?> listener) {
        // Removing a target that is not present does nothing.
        listeners.remove(listener);
    }
}
