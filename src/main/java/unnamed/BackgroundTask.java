/*
 * Gives each request one optional callback and one cleanup hook. Subclasses do their work in
 * runUpdate and end it through onSuccess or onFailure; both of these forward to the callback and
 * then call release. onProgress may be called any number of times before that.
 */
package unnamed;

import android.content.Context;

/**
 * A request to the GAIA client, run by the RequestManager on its worker threads. It tells its
 * callback, when it has one, how it went: onSuccess, onProgress and onFailure.
 *
 * @param <R> the result.
 * @param <P> the progress.
 * @param <E> the error.
 */
public abstract class BackgroundTask<R, P, E> {

    /**
     * May be null; every forwarding method checks it first.
     */
    public final TaskCallback<R, P, E> callback;

    public BackgroundTask(TaskCallback<R, P, E> callback) {
        this.callback = callback;
    }

    /**
     * Does the work of the request.
     */
    public abstract void runUpdate(Context context);

    /**
     * Frees what the request holds once it has ended.
     */
    public abstract void release();

    public void onSuccess(R result) {
        if (callback != null) {
            callback.onResult(result);
        }
        // release runs after the callback, so the callback can still use the task's resources.
        release();
    }

    public void onProgress(P progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    public void onFailure(E error) {
        if (callback != null) {
            callback.onError(error);
        }
        release();
    }
}
