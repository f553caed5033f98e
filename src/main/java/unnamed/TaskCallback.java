/*
 * Declares separately typed callbacks for a task's error, progress and result.
 */
package unnamed;

public interface TaskCallback<Result, Progress, Error> {

    void onError(Error error);

    void onProgress(Progress progress);

    void onResult(Result result);

}
