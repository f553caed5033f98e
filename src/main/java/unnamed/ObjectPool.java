/*
 * Contract for a pool that hands out instances with acquire and takes them back with release.
 */
package unnamed;

public interface ObjectPool<T> {

    T acquire();

    boolean release(T t);
}
