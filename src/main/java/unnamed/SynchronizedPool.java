/*
 * A BoundedPool whose acquire and release both run under one lock object, so calls from several
 * threads never overlap.
 */
package unnamed;

public class SynchronizedPool<T> extends BoundedPool<T> {
    public final Object lock = new Object();

    public SynchronizedPool(int maxSize) {
        super(maxSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }
}
