/*
 * The first call returns 1, and concurrent calls never receive the same id.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out ids for queued and scheduled tasks: 1, 2, 3 ... safely across threads.
 */
public class IdGenerator {

    public final AtomicLong lastId = new AtomicLong();

    public long nextId() {
        return lastId.incrementAndGet();
    }
}
