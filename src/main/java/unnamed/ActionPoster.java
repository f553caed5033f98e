/*
 * Abstracts a scheduler for Runnable actions: post runs one soon, postWithDelay runs one after a
 * delay and returns a long, and cancel removes one still waiting.
 */
package unnamed;

public interface ActionPoster {

    /**
     * Interface for posting, delaying and cancelling Runnable actions.
     */
    long postWithDelay(Runnable action, long delay);

    void post(Runnable action);

    /**
     * Cancels the given scheduled action.
     *
     * @param action due to be executed
     */
    void cancel(Runnable action);

    /**
     * @param delay timeout delay
     */
    void setTimeout(long delay);
}
