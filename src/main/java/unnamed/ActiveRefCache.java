/*
 * Keeps the resources now in use, by key, through weak references registered with one
 * ReferenceQueue. activate and deactivate add and drop entries under this object's monitor, and
 * get looks them up. A loop started by the constructor waits on the queue for references whose
 * CachedResource was collected. For each one, cleanupRef removes the entry and, when a strong
 * Resource was kept, hands it to resourceListener inside a new CachedResource; the optional
 * dequeued callback then runs.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 活动资源的内存缓存
 */
public final class ActiveRefCache {

    /**
     * 弱引用出队并清理后的回调
     */
    public interface DequeuedCallback {
        void onResourceDequeued();
    }

    /**
     * 资源的弱引用
     */
    public static final class ResourceWeakRef extends WeakReference<CachedResource<?>> {
        // 资源的缓存键
        public final Key cacheKey;
        public final boolean isCacheable;
        public Resource<?> resource;

        public ResourceWeakRef(
                Key key,
                CachedResource<?> referent,
                ReferenceQueue<? super CachedResource<?>> queue,
                boolean isActiveResourceRetentionAllowed) {
            super(referent, queue);

            cacheKey = Checks.checkNotNull(key);
            // The strong hold is taken only for a memory-cacheable referent with retention on;
            // otherwise resource stays null and cleanupRef later reports nothing.
            resource = referent.isMemoryCacheable() && isActiveResourceRetentionAllowed ? Checks.checkNotNull(referent.getResource()) : null;
            isCacheable = referent.isMemoryCacheable();
        }

        /**
         * Drops the strong resource and the referent, so a later cleanupRef on this reference
         * finds resource null and skips the listener.
         */
        public void release() {
            resource = null;
            clear();
        }
    }

    public final Map<Key, ResourceWeakRef> activeRecords = new HashMap<>();
    public final ReferenceQueue<CachedResource<?>> resourceQueue = new ReferenceQueue<>();
    public final boolean retainsResource;
    public volatile DequeuedCallback dequeuedCallback;
    public CachedResource.Listener resourceListener;
    public volatile boolean shutdown;

    public ActiveRefCache(final boolean retainResources) {
        this(
                retainResources, Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(final Runnable r) {
                        return new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        android.os.Process.setThreadPriority(
                                                android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        r.run();
                                    }
                                },
                                "glide-active-resources");
                    }
                }));
    }


    public ActiveRefCache(boolean retainsResource, Executor monitorClearedResourcesExecutor) {
        this.retainsResource = retainsResource;
        // Starts the queue loop at once. The executor must run it on another thread, because the
        // loop blocks until shutdown is set and would otherwise keep this constructor from
        // returning.
        monitorClearedResourcesExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        cleanReferenceQueue();
                    }
                });
    }

    public void setDequeuedResourceCallback(DequeuedCallback callback) {
        dequeuedCallback = callback;
    }

    public synchronized void activate(Key key, CachedResource<?> resource) {
        ResourceWeakRef toPut =
                new ResourceWeakRef(key, resource, resourceQueue, retainsResource);

        // A repeated key replaces the old reference, which is released so its stale resource is
        // never passed to the listener.
        ResourceWeakRef removed = activeRecords.put(key, toPut);
        if (removed != null) {
            removed.release();
        }
    }

    public void cleanReferenceQueue() {
        while (!shutdown) {
            try {
                // remove blocks until the collector enqueues a reference; the references this
                // class registers are ResourceWeakRef, so the cast holds.
                ResourceWeakRef ref = (ResourceWeakRef) resourceQueue.remove();
                cleanupRef(ref);

                // 引用出队并清理后通知回调
                DequeuedCallback current = dequeuedCallback;
                if (current != null) {
                    current.onResourceDequeued();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop ends only when shutdown is seen before the
                // next wait.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void cleanupRef(ResourceWeakRef ref) {
        Resource<?> retained;

        synchronized (this) {
            activeRecords.remove(ref.cacheKey);

            retained = ref.resource;
            if (!ref.isCacheable || retained == null) {
                return;
            }
        }
        // Runs after the monitor is released. resourceListener must be set first, or a cacheable
        // retained resource makes the call below throw NullPointerException.
        CachedResource newResource =
                new CachedResource<>(retained, true /* isCacheable */, false /* isRecyclable */, ref.cacheKey, resourceListener);
        resourceListener.onResourceReleased(ref.cacheKey, newResource);
    }

    public synchronized void deactivate(Key key) {
        ResourceWeakRef removed = activeRecords.remove(key);
        if (removed != null) {
            removed.release();
        }
    }

    public CachedResource<?> get(Key key) {
        ResourceWeakRef activeRef;
        synchronized (this) {
            activeRef = activeRecords.get(key);
        }
        if (activeRef == null) {
            return null;
        }

        CachedResource<?> active = activeRef.get();
        // The entry can outlive its referent until the queue thread gets to it, so a collected
        // referent is cleaned up here and null is returned.
        if (active == null) {
            cleanupRef(activeRef);
        }
        return active;
    }

    public void setResourceListener(CachedResource.Listener listener) {
        // Locks the listener and then this object, in that order, while storing the listener.
        synchronized (listener) {
            synchronized (this) {
                this.resourceListener = listener;
            }
        }
    }
}
