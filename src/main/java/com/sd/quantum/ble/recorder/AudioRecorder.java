/*
 * One shared instance owns a background thread that reads fixed-size chunks from the microphone,
 * appends them to the target file and, for WAV, rewrites the header with the final size once the
 * loop ends. start always stops any earlier recording first. stop clears the volatile running flag
 * that the loop checks and waits up to two seconds for the thread. The state listener hears
 * onStart once the microphone opens and onStop on every exit, and the file callback then gets the
 * file, or null after a failure.
 */
package com.sd.quantum.ble.recorder;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import unnamed.LogHelper;
import unnamed.OnIndexSelectedListener;
import unnamed.RecordFileCallback;
import unnamed.StartStopResetListener;

/**
 * Records the microphone (the earbuds' once AudioFocusHelper.startRecordAudio has routed it) as
 * 16 kHz mono 16-bit samples into a file, WAV by default. While sound levels are enabled, each
 * 20 ms chunk reports its level (mean amplitude / 100) to the sound size listener.
 */
public class AudioRecorder {
    public static final int SAMPLE_RATE = 16000;
    /**
     * 320 samples of 2 bytes each: 320 / 16000 s = 20 ms per chunk.
     */
    public static final int CHUNK_BYTES = 640;

    private static AudioRecorder instance;

    public Context context;
    public RecorderConfig.AudioFormat format = RecorderConfig.AudioFormat.WAV;
    public RecordFileCallback fileCallback;
    public OnIndexSelectedListener soundSizeListener;
    public StartStopResetListener stateListener;
    public boolean soundLevelEnabled;
    /**
     * Volatile because callers write it while the recording thread reads it on every loop.
     */
    public volatile boolean running;
    public Thread thread;

    /**
     * Synchronized so two threads cannot create two instances.
     */
    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /**
     * flag is not used.
     */
    public void init(Context context, boolean flag) {
        // Keeps the application context, so the shared instance does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public void setFormat(RecorderConfig.AudioFormat format) {
        this.format = format;
    }

    public void setWavMode(boolean wav) {
        format = wav ? RecorderConfig.AudioFormat.WAV : RecorderConfig.AudioFormat.PCM;
    }

    public void setFileCallback(RecordFileCallback callback) {
        fileCallback = callback;
    }

    public void setSoundLevelEnabled(boolean enabled) {
        soundLevelEnabled = enabled;
    }

    public void setSoundSizeListener(OnIndexSelectedListener listener) {
        soundSizeListener = listener;
    }

    public void setStateListener(StartStopResetListener listener) {
        stateListener = listener;
    }

    /**
     * Records into path until stop. With notifyFile the file callback gets the file afterwards.
     */
    public synchronized void start(String path, boolean notifyFile) {
        // Stops and waits for any earlier recording, so only one thread writes at a time.
        stop();
        running = true;
        thread = new Thread(() -> record(path, notifyFile), "AudioRecorder");
        thread.start();
    }

    public void stop() {
        running = false;
        Thread t = thread;
        // Skips the join when the recording thread stops itself, for example from a listener,
        // since a thread waiting on itself would only sleep out the timeout.
        if (t != null && t != Thread.currentThread()) {
            try {
                // Waits at most 2 s; if the thread is still running after that, the reference is
                // dropped anyway.
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        thread = null;
    }

    private void record(String path, boolean notifyFile) {
        boolean wav = format == RecorderConfig.AudioFormat.WAV;
        File file = new File(path);
        AudioRecord audioRecord = null;
        boolean ok = false;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncates any earlier content at this path.
            out.setLength(0);
            if (wav) {
                // A placeholder header with sizes of 0 makes the samples start at byte 44; it is
                // rewritten after the loop.
                out.write(wavHeader(0, 0));
            }
            // Opened after the file, so a file error fails before the microphone is touched.
            audioRecord = openMic();
            if (stateListener != null) {
                stateListener.onStart();
            }
            byte[] buffer = new byte[CHUNK_BYTES];
            long dataSize = 0;
            while (running) {
                int read = audioRecord.read(buffer, 0, CHUNK_BYTES);
                // A negative read is an error code from AudioRecord and ends the recording.
                if (read < 0) {
                    break;
                }
                if (read == 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                dataSize += read;
                reportLevel(buffer, read);
            }
            if (wav) {
                out.seek(0);
                // Rewrites the header with the real size: 1 s of audio is 32000 bytes, which gives
                // a RIFF size of 36 + 32000 = 32036.
                out.write(wavHeader(dataSize, 0));
            }
            ok = true;
        } catch (IOException | RuntimeException e) {
            LogHelper.logError("录音失败：" + e.getMessage());
        } finally {
            // Cleared here as well, so the flag is false however the loop ended.
            running = false;
            closeMic(audioRecord);
            if (stateListener != null) {
                stateListener.onStop();
            }
        }
        // Read once into a local so the null check and the call see the same callback.
        RecordFileCallback callback = fileCallback;
        if (notifyFile && callback != null) {
            callback.onFileReady(ok ? file : null);
        }
    }

    /** The microphone, 16 kHz mono 16-bit, recording. */
    public static AudioRecord openMic() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, android.media.AudioFormat.CHANNEL_IN_MONO,
                android.media.AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, CHUNK_BYTES * 4));
        audioRecord.startRecording();
        return audioRecord;
    }

    /** Stops and frees a microphone of openMic; null is allowed. */
    public static void closeMic(AudioRecord audioRecord) {
        if (audioRecord != null) {
            try {
                // stop can throw when recording never started, and release must still run.
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            audioRecord.release();
        }
    }

    private void reportLevel(byte[] buffer, int length) {
        OnIndexSelectedListener listener = soundSizeListener;
        if (!soundLevelEnabled || listener == null) {
            return;
        }
        ByteBuffer samples = ByteBuffer.wrap(buffer, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        // Two bytes per 16-bit little-endian sample.
        int count = length / 2;
        for (int i = 0; i < count; i++) {
            sum += Math.abs(samples.getShort());
        }
        // Mean absolute amplitude divided by 100: 320 samples summing to 800000 give 2500,
        // reported as 25.
        listener.onIndexSelected(count == 0 ? 0 : (int) (sum / count / 100));
    }

    /**
     * The 44-byte header of a 16 kHz mono 16-bit WAV file; extra counts the bytes of the chunks
     * that follow the samples.
     */
    public static byte[] wavHeader(long dataSize, int extra) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the data
        // plus extra.
        header.putInt((int) (36 + dataSize + extra));
        header.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        header.put("fmt ".getBytes(StandardCharsets.US_ASCII));
        header.putInt(16);
        // Audio format 1 is PCM, followed by a channel count of 1.
        header.putShort((short) 1);
        header.putShort((short) 1);
        header.putInt(SAMPLE_RATE);
        // Byte rate is 16000 samples × 2 bytes = 32000 per second, followed by a block align of 2
        // and 16 bits per sample.
        header.putInt(SAMPLE_RATE * 2);
        header.putShort((short) 2);
        header.putShort((short) 16);
        header.put("data".getBytes(StandardCharsets.US_ASCII));
        header.putInt((int) dataSize);
        return header.array();
    }
}
