/*
 * Declares a task contract with progress, cancellation, key-based resource loading and resolving,
 * and result callbacks.
 */
package unnamed;

public interface AnimationTaskHandler {
    void setProgress(int progress);

    void cancel();

    Resource<?> resolve(Key key, Resource<?> resources);

    public Resource<?> load(Key key);

    void addListener(ResultCallback cb);

    public interface ResultCallback {
        void onResult(Resource<?> result);
    }
}
