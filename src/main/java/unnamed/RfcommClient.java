/*
 * Runs the earbud link on two threads: the connect thread opens the socket and then stays on as
 * the reader, passing every chunk to a StreamAnalyser whose frames go to the listener, while a
 * writer thread drains the TaskQueue into the socket's output stream. Both threads stop once the
 * shared connected flag drops. close is the only place that drops it, and it also shuts the socket
 * and resets the queued writes. The closing flag is set only by disconnect and lets the reader
 * tell a requested shutdown from a lost link.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.UUID;

/**
 * The RFCOMM link to the earbuds: opens a socket to a bonded device on the GAIA service, reads the
 * frames it sends (StreamAnalyser) and writes the queued frames (TaskQueue) one after the other.
 * A write's listener gets onStart once the bytes are written, onStop when the write failed and
 * onReset when the link closed before the write.
 */
@SuppressLint("MissingPermission")
public class RfcommClient implements CommandChannel {

    /** The GAIA service of Qualcomm devices over RFCOMM. */
    public static final UUID GAIA_UUID = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");

    public interface LinkListener {
        void onConnected();

        /**
         * @param content vendor id, command word and payload of one frame.
         */
        void onDataFound(byte[] content);

        /**
         * @param status why the link could not be made or dropped, null after disconnect().
         */
        void onDisconnected(LinkStatus status);
    }

    public final BluetoothDevice device;

    public final LinkListener listener;

    public final TaskQueue queue = new TaskQueue();

    /**
     * Written by the connect thread and read by close from other threads, hence volatile.
     */
    public volatile BluetoothSocket socket;

    /**
     * Gate for both write and the writer loop; it is true only between a successful connect and
     * the next close.
     */
    public volatile boolean connected = false;

    public volatile boolean closing = false;

    public RfcommClient(BluetoothDevice device, LinkListener listener) {
        this.device = device;
        this.listener = listener;
    }

    /**
     * Opens the socket on a thread of its own; the listener tells how it went.
     */
    public void connect() {
        new Thread(this::runConnection, "GaiaRfcomm-" + device.getAddress()).start();
    }

    public void disconnect() {
        closing = true;
        close();
    }

    private void runConnection() {
        InputStream input;
        OutputStream output;
        try {
            socket = device.createRfcommSocketToServiceRecord(GAIA_UUID);
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException | RuntimeException e) {
            // No writer thread exists yet, so close only has to release the socket and reset the
            // queue; onConnected is never called for this attempt.
            close();
            listener.onDisconnected(LinkStatus.CONNECTION_FAILED);
            return;
        }
        // Set before the writer starts, because runWriter's loop exits at once while connected is
        // false.
        connected = true;
        Thread writer = new Thread(() -> runWriter(output), "GaiaRfcommWriter");
        writer.start();
        // Called after the writer is running, so writes made from onConnected are sent.
        listener.onConnected();
        StreamAnalyser analyser = new StreamAnalyser((content, version) -> listener.onDataFound(content));
        byte[] buffer = new byte[1024];
        try {
            int count;
            // read blocks until data arrives; it returns -1 at end of stream or throws once close
            // shuts the socket, and either way the loop ends.
            while ((count = input.read(buffer)) >= 0) {
                analyser.analyse(buffer, count);
            }
        } catch (IOException | RuntimeException ignored) {
            // The socket was closed or the link dropped.
        }
        // Read before close: disconnect sets closing before it closes the socket, so a shutdown it
        // asked for reports a null status instead of CONNECTION_LOST.
        boolean lost = !closing;
        close();
        // Interrupts a writer that may be waiting in queue.take; once that returns, connected is
        // false and the writer's loop stops.
        writer.interrupt();
        listener.onDisconnected(lost ? LinkStatus.CONNECTION_LOST : null);
    }

    private void runWriter(OutputStream output) {
        while (connected) {
            QueueTask task = queue.take();
            // A null task is skipped and the connected check runs again.
            if (task == null) {
                continue;
            }
            try {
                output.write(task.getData());
                output.flush();
                // onStart means the bytes were written and flushed, not that the earbuds answered
                // them.
                if (task.getListener() != null) {
                    task.getListener().onStart();
                }
            } catch (IOException | RuntimeException e) {
                if (task.getListener() != null) {
                    task.getListener().onStop();
                }
            }
        }
    }

    /**
     * Synchronized because disconnect and the reader thread can both call it, and it can run twice
     * for one link; the second pass closes the socket again and resets whatever is then in the
     * ready queue.
     */
    private synchronized void close() {
        // Dropped first, so write refuses new data while the queue is being reset.
        connected = false;
        BluetoothSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
        // Only tasks in readyQueue hear onReset; clearAll then drops what the queue holds.
        for (QueueTask task : queue.readyQueue) {
            if (task.getListener() != null) {
                task.getListener().onReset();
            }
        }
        queue.clearAll();
    }

    @Override
    public long write(byte[] data, boolean flag, StartStopResetListener listener) {
        // Returns the queue's id for this write, or -1 when no link is up; the flag and the
        // listener travel with the task.
        return connected ? queue.enqueue(data, flag, listener) : -1L;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void removePending(Collection<Long> pendingIds) {
        queue.removeMatching(pendingIds);
    }

    @Override
    public void addPending(Collection<Long> pendingIds) {
        queue.moveReadyToPending(pendingIds);
    }

    @Override
    public void clearPending(Collection<Long> pendingIds) {
        queue.movePendingToReady(pendingIds);
    }
}
