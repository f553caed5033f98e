/*
 * Decouples GAIA sending from the link. sendData queues content and returns its id, which the
 * three id-collection methods use to hold back, release or drop writes. isConnected tells whether
 * a send can succeed, since sendData returns -1 without a link.
 */
package unnamed;

import java.util.Collection;

/**
 * Sends GAIA packet content over the current link, framed for it.
 */
public interface MessageTransport {

    /**
     * Holds back the queued writes of these ids (see TaskQueue).
     */
    void enableNotifications(Collection<Long> ids);

    /**
     * Drops the queued writes of these ids.
     */
    void disableNotifications(Collection<Long> ids);

    /**
     * Releases the held-back writes of these ids.
     */
    void requestNotifications(Collection<Long> ids);

    /**
     * @return the id of the queued write, or -1 when no link is connected.
     */
    long sendData(byte[] data, boolean flush, StartStopResetListener listener);

    boolean isConnected();
}
