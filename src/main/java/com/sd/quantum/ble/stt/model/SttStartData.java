/*
 * Typed form of the start settings, with defaults equal to the JSON text in SttStart: 2pass mode,
 * wav_name android, PCM format, chunk_size {5, 10, 5}, audio_fs 16000, and is_speaking and itn
 * both true. The boolean getters follow the JavaBean is-prefix, which gives the names
 * isIs_speaking and isItn.
 */
package com.sd.quantum.ble.stt.model;

import java.util.Arrays;

public class SttStartData {
    private String mode = "2pass";
    private String wav_name = "android";
    private boolean is_speaking = true;
    private String wav_format = "PCM";
    /**
     * Each new instance gets its own array from the initializer. getChunk_size and setChunk_size
     * pass the array itself, so changes made through either reference show up here.
     */
    private int[] chunk_size = {5, 10, 5};
    private int audio_fs = 16000;
    private boolean itn = true;

    public SttStartData() {
    }

    public int getAudio_fs() {
        return audio_fs;
    }

    public int[] getChunk_size() {
        return chunk_size;
    }

    public String getMode() {
        return mode;
    }

    public String getWav_format() {
        return wav_format;
    }

    public String getWav_name() {
        return wav_name;
    }

    public boolean isIs_speaking() {
        return is_speaking;
    }

    public boolean isItn() {
        return itn;
    }

    public void setAudio_fs(int audio_fs) {
        this.audio_fs = audio_fs;
    }

    public void setChunk_size(int[] chunk_size) {
        this.chunk_size = chunk_size;
    }

    public void setIs_speaking(boolean is_speaking) {
        this.is_speaking = is_speaking;
    }

    public void setItn(boolean itn) {
        this.itn = itn;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setWav_format(String wav_format) {
        this.wav_format = wav_format;
    }

    public void setWav_name(String wav_name) {
        this.wav_name = wav_name;
    }

    @Override
    public String toString() {
        // Arrays.toString prints chunk_size as [5, 10, 5], not an array identity string.
        return "SttStartData{" +
                "mode='" + mode + '\'' +
                ", wav_name='" + wav_name + '\'' +
                ", is_speaking=" + is_speaking +
                ", wav_format='" + wav_format + '\'' +
                ", chunk_size=" + Arrays.toString(chunk_size) +
                ", audio_fs=" + audio_fs +
                ", itn=" + itn +
                '}';
    }

    /**
     * Sets all seven fields with no checks, and chunk_size is stored by reference.
     */
    public SttStartData(String mode, String wav_name, boolean is_speaking, String wav_format, int[] chunk_size, int audio_fs, boolean itn) {
        this.mode = mode;
        this.wav_name = wav_name;
        this.is_speaking = is_speaking;
        this.wav_format = wav_format;
        this.chunk_size = chunk_size;
        this.audio_fs = audio_fs;
        this.itn = itn;
    }
}
