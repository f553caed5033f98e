/*
 * Wraps AudioManager calls that surround recording and playback: transient audio focus, pausing
 * other apps' music with a synthesized media key, switching the microphone to Bluetooth SCO and
 * back, and checking whether a Bluetooth headset appears among the outputs and inputs. Every
 * method looks up the AudioManager again from the given context and keeps no state.
 * startRecordAudio and stopRecordAudio must be called as a pair.
 */
package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.sd.quantum.ble.model.IODeviceInfo;

/**
 * Audio focus around recording and playback, the earbud microphone route (Bluetooth SCO) while
 * recording, and which Bluetooth audio devices the phone currently uses.
 */
public class AudioFocusHelper {

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * gain true asks for transient focus for listener, false gives it back. True when granted.
     */
    public static boolean setAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener, boolean gain) {
        AudioManager am = audioManager(context);
        if (gain) {
            // Transient focus on the music stream asks other players to pause or duck only for a
            // while, not to stop for good.
            return am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        // The same listener object that gained focus must be passed here, or the focus is not
        // released.
        return am.abandonAudioFocus(listener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Other apps' music is playing.
     */
    public static boolean isFocusHeldElsewhere(Context context) {
        return audioManager(context).isMusicActive();
    }

    /**
     * Pauses music another app is playing.
     */
    public static void pauseOtherAudio(Context context) {
        AudioManager am = audioManager(context);
        if (am.isMusicActive()) {
            long now = SystemClock.uptimeMillis();
            // A press is a down event followed by an up event with the same key code; the player
            // that holds the media session receives them.
            am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0));
            am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE, 0));
        }
    }

    /**
     * Routes the microphone to the earbuds (Bluetooth SCO) for a recording.
     */
    public static void startRecordAudio(Context context) {
        AudioManager am = audioManager(context);
        // The communication mode is set first so that the SCO link that follows carries the
        // call-style microphone audio.
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
    }

    public static void stopRecordAudio(Context context) {
        AudioManager am = audioManager(context);
        // This undoes startRecordAudio in reverse order: SCO off, then the link stopped, then the
        // mode back to normal.
        am.setBluetoothScoOn(false);
        am.stopBluetoothSco();
        am.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Whether a Bluetooth headset is among the phone's audio outputs and inputs, and its name.
     */
    public static IODeviceInfo getDeviceInfo(Context context) {
        AudioManager am = audioManager(context);
        IODeviceInfo info = new IODeviceInfo();
        // If several Bluetooth outputs are present, the last one listed sets mediaRouteName.
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (isBluetooth(device)) {
                info.isDeviceOut = true;
                // String.valueOf turns a null product name into the text "null".
                info.mediaRouteName = String.valueOf(device.getProductName());
            }
        }
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            if (isBluetooth(device)) {
                info.isDeviceIn = true;
            }
        }
        return info;
    }

    private static boolean isBluetooth(AudioDeviceInfo device) {
        // Both SCO (call audio) and A2DP (media audio) devices count as Bluetooth.
        int type = device.getType();
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
    }
}
