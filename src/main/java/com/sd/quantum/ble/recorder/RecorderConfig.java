/*
 * Groups the recorder's settings and gives the choice of output format as a nested enum.
 */
package com.sd.quantum.ble.recorder;

/**
 * Settings of AudioRecorder.
 */
public class RecorderConfig {

    /**
     * WAV writes a RIFF header before the samples, PCM the raw samples only.
     */
    public enum AudioFormat {
        WAV,
        PCM
    }
}
