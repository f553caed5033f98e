/*
 * Generic callback; the data type T is fixed at each call site.
 */
package unnamed;

/**
 * Result of a wrapped server call: the code ("2000" for a QSSP success), its message and the data.
 */
public interface ResponseCallback<T> {
    void onResult(String code, String msg, T data);
}
