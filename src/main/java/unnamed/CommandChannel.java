/*
 * Interface for writing command bytes with a listener, checking the connection, and adding,
 * removing or clearing pending ids.
 */
package unnamed;

import java.util.Collection;

public interface CommandChannel {
    long write(byte[] data, boolean flag, StartStopResetListener listener);

    boolean isConnected();

    void removePending(Collection<Long> pendingIds);

    void addPending(Collection<Long> pendingIds);

    void clearPending(Collection<Long> pendingIds);
}
