/*
 * Immutable record of one queued write. Ordering by id lets a sorted or priority queue hand out
 * the lowest id first.
 */
package unnamed;

/**
 * One write waiting in the TaskQueue: the bytes, whether the writer must wait for the link to take
 * them before the next write, and who to tell how it went. Tasks leave the queue in id order.
 */
public class QueueTask implements Comparable<QueueTask> {

    public final long id;

    public final byte[] data;

    public final boolean serializeWrite;

    public final StartStopResetListener listener;

    public QueueTask(long id, byte[] data, boolean serializeWrite, StartStopResetListener listener) {
        this.id = id;
        this.data = data;
        this.serializeWrite = serializeWrite;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isSerialized() {
        return serializeWrite;
    }

    public StartStopResetListener getListener() {
        return listener;
    }

    @Override
    public int compareTo(QueueTask other) {
        // Long.compare avoids the overflow that subtracting ids could cause. Equal ids compare as
        // equal, so their relative order is not fixed.
        return Long.compare(id, other.id);
    }
}
