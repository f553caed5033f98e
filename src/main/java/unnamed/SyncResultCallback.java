/*
 * A single-method interface, so a lambda can be passed as the callback.
 */
package unnamed;

/**
 * The result of a seed-list write started by SeedSyncManager: success, or the reason's text.
 */
public interface SyncResultCallback {
    void onResult(boolean isSuccess, String msg);
}
