// Stands in for the earbud's own voice path in encrypted voice messages: its microphone (what the
// phone's Bluetooth audio input hears, fed by Robolectric's AudioRecord shadow), its voice
// encoding, the voice cipher and its speaker (an AudioTrack, whose writes Robolectric's AudioTrack
// shadow reports). Part of the earbud stand-in (FakeEarbud).
package com.sd.quantum.stub.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A voice frame is 20 ms in 40 bytes: one signed byte a sample at 2 kHz, the top byte of the mean
 * of 8 samples of the 16 kHz microphone. The frames of one message are SM4-CTR under the voice key,
 * the counter starting at 0 with the message (a key that comes late takes over at the position
 * reached), so they decrypt in order however the app cuts them into blocks.
 */
final class VoiceChannel {

    static final int RATE = 16000, STEP = 8, FRAME = 40;

    private AudioRecord mic;
    private AudioTrack speaker;
    private SICBlockCipher cipher;
    private byte[] cipherKey;
    private long position;

    /** Its microphone is in use while the phone holds its Bluetooth audio link (SCO). */
    static boolean hearing() {
        return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).isBluetoothScoOn();
    }

    /** The next frame the microphone hears, encrypted under the key. */
    byte[] record(byte[] key) {
        if (mic == null) {
            mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, FRAME * STEP * 20);
            mic.startRecording();
        }
        byte[] pcm = new byte[FRAME * STEP * 2];
        mic.read(pcm, 0, pcm.length);
        byte[] frame = new byte[FRAME];
        for (int i = 0; i < FRAME; i++) {
            int sum = 0;
            for (int j = 2 * STEP * i; j < 2 * STEP * (i + 1); j += 2) {
                sum += (short) ((pcm[j] & 0xFF) | (pcm[j + 1] << 8));
            }
            frame[i] = (byte) (sum / STEP >> 8);
        }
        return crypt(key, frame);
    }

    /** Decrypts frames under the key and plays them. */
    void play(byte[] key, byte[] frames) {
        byte[] plain = crypt(key, frames);
        if (speaker == null) {
            speaker = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, FRAME * STEP * 20, AudioTrack.MODE_STREAM);
            speaker.play();
        }
        byte[] pcm = new byte[plain.length * STEP * 2];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i + 1] = plain[i / 2 / STEP];
        }
        speaker.write(pcm, 0, pcm.length);
    }

    private byte[] crypt(byte[] key, byte[] data) {
        if (!Arrays.equals(key, cipherKey)) {
            cipher = (SICBlockCipher) SICBlockCipher.newInstance(new SM4Engine());
            cipher.init(true, new ParametersWithIV(new KeyParameter(key), new byte[16]));
            cipher.seekTo(position);
            cipherKey = key;
        }
        byte[] out = new byte[data.length];
        cipher.processBytes(data, 0, data.length, out, 0);
        position += data.length;
        return out;
    }

    /** The message ends: microphone and speaker close, the next message starts a new stream. */
    void stop() {
        if (mic != null) {
            mic.release();
            mic = null;
        }
        if (speaker != null) {
            speaker.release();
            speaker = null;
        }
        cipherKey = null;
        position = 0;
    }
}
