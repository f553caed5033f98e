/*
 * Calls go in this order: newFileBase, then start for a fresh file or startEncrypted to continue
 * the current one. Both end in capture, whose thread runs record until running is cleared or a mic
 * read fails. The static queue and session fields are shared with the consumer and outlive any
 * single recorder instance.
 */
package unnamed;

import android.media.AudioRecord;

import com.sd.quantum.ble.recorder.AudioRecorder;
import com.sd.quantum.ble.table.LocalSpeechTemp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Captures the microphone as 16 kHz mono 16-bit PCM for live speech-to-text. Every 40 ms chunk
 * (1280 bytes) goes to audioQueue, which SpeechClient drains to the recognition server one chunk
 * a 25 ms tick (so it keeps up, and catches up on what was queued before it connected), and is
 * appended to the session's PCM file under StoragePaths.PCM_DIR. The session (file base name,
 * temp row) is static so a paused recording resumes into the same file.
 */
public class SpeechRecorder extends AudioRecorder {
    /**
     * Concurrent because record offers chunks from the capture thread while the sender polls from
     * another thread.
     */
    public static final ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();
    public static String fileBase = "";
    public static LocalSpeechTemp temp;

    public TextListener textListener;

    public static SpeechRecorder create() {
        return new SpeechRecorder();
    }

    /**
     * Starts a new session name, e.g. "STT20240501093000"; the saved wav takes the same name.
     */
    public static String newFileBase() {
        fileBase = "STT" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // Clearing temp makes the next startEncrypted begin a new file instead of appending.
        temp = null;
        return fileBase;
    }

    /**
     * The PCM file of the current session.
     */
    public static String currentPath() {
        return StoragePaths.PCM_DIR + fileBase + ".pcm";
    }

    public void setTextListener(TextListener listener) {
        textListener = listener;
    }

    /**
     * A new session file, and its temp row saved so an interrupted recording can be recovered.
     */
    public void start() {
        // Emptied so chunks left from an earlier run are not sent with the new session.
        audioQueue.clear();
        // The row id is a random UUID with its dashes removed, and the row points at currentPath
        // so the PCM file can be found later.
        temp = new LocalSpeechTemp(UUID.randomUUID().toString().replaceAll("-", ""), fileBase, currentPath(), "", TimeFormatter.now());
        temp.save();
        capture(false);
    }

    /**
     * Continues the current session file after a pause.
     */
    public void startEncrypted() {
        if (temp == null) {
            // No session exists yet, so there is nothing to append to.
            start();
            return;
        }
        audioQueue.clear();
        capture(true);
    }

    private void capture(boolean append) {
        if (textListener != null) {
            textListener.onSpeechTemp(temp);
        }
        // Set before the thread starts, because record's loop ends as soon as it reads false.
        running = true;
        thread = new Thread(() -> record(append), "SpeechRecorder");
        thread.start();
    }

    private void record(boolean append) {
        AudioRecord audioRecord = null;
        File file = new File(currentPath());
        file.getParentFile().mkdirs();
        // With append true the existing PCM file is continued; with false it is truncated. The
        // stream is closed before the finally block runs.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            audioRecord = openMic();
            byte[] buffer = new byte[CHUNK_BYTES * 2];
            while (running) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative count is an AudioRecord error code, so recording stops.
                if (read < 0) {
                    break;
                }
                if (read == 0) {
                    continue;
                }
                // Copied because buffer is reused by the next read while the queue keeps the
                // chunk.
                byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, read);
                audioQueue.offer(chunk);
                out.write(chunk);
            }
        } catch (IOException | RuntimeException e) {
            LogHelper.logError("语音转文字录音失败：" + e.getMessage());
        } finally {
            // Cleared on every exit, so a failed read also leaves the recorder marked as stopped.
            running = false;
            closeMic(audioRecord);
        }
    }
}
