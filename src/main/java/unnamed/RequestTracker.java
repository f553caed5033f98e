/*
 * Declares tracking operations over requests, with a status enum in which only SUCCESS and FAILED
 * count as complete.
 */
package unnamed;

public interface RequestTracker {
    enum Status {
        RUNNING(false),
        PAUSED(false),
        CLEARED(false),
        SUCCESS(true),
        FAILED(true);

        public final boolean complete;

        Status(boolean complete) {
            this.complete = complete;
        }

        public boolean isComplete() {
            return complete;
        }
    }

    void begin(Request request);

    void clear(Request request);

    boolean isCleared(Request request);

    boolean isComplete();

    boolean isResourceSet(Request request);

    boolean canSet(Request request);

    RequestTracker getRoot();
}
