/*
 * A mutable bean of getter and setter pairs with no checks. EarbudBuilder.build sets only the
 * fields its input is long enough for, so a fresh instance reads 0 for the ints and null for the
 * strings until they are set.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * What the earbud reports when the app syncs with it (vendor command 0x01), built by
 * {@link EarbudBuilder}: whether a card (cipher) is bound, where the voice cipher comes from,
 * whether the secondary earbud is online, and the key platform the card belongs to.
 */
public class Earbud {

    /** 1 when a card is bound and the platform fields are set, 0 when not. */
    private int cipher_state;

    /**
     * Holds the unsigned value of reply byte 1; this class gives its values no meaning.
     */
    private int voice_cipher_src;

    /** 1 when the secondary earbud is online, 0 when not. */
    private int assistant_ear_online;

    private String platform_ip;

    /**
     * Ranges from 0 to 65535, taken from big-endian bytes 7-8; for example 0x1F 0x90 gives 8080.
     */
    private int platform_port;

    /**
     * Text up to the first zero byte of the 16-byte id field; null when the reply is shorter than
     * 25 bytes.
     */
    private String platform_id;

    /**
     * Text up to the first zero byte of the 32-byte domain field; null when the reply is shorter
     * than 57 bytes.
     */
    private String platform_domain;

    public int getCipher_state() {
        return cipher_state;
    }

    public void setCipher_state(int cipher_state) {
        this.cipher_state = cipher_state;
    }

    public int getVoice_cipher_src() {
        return voice_cipher_src;
    }

    public void setVoice_cipher_src(int voice_cipher_src) {
        this.voice_cipher_src = voice_cipher_src;
    }

    public int getAssistant_ear_online() {
        return assistant_ear_online;
    }

    public void setAssistant_ear_online(int assistant_ear_online) {
        this.assistant_ear_online = assistant_ear_online;
    }

    public String getPlatform_ip() {
        return platform_ip;
    }

    public void setPlatform_ip(String platform_ip) {
        this.platform_ip = platform_ip;
    }

    public int getPlatform_port() {
        return platform_port;
    }

    public void setPlatform_port(int platform_port) {
        this.platform_port = platform_port;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getPlatform_domain() {
        return platform_domain;
    }

    public void setPlatform_domain(String platform_domain) {
        this.platform_domain = platform_domain;
    }

    @Override
    public String toString() {
        // Unset strings print as 'null' inside the quotes, so a short reply shows
        // platform_ip='null'.
        return "Earbud{" +
                "cipher_state=" + cipher_state +
                ", voice_cipher_src=" + voice_cipher_src +
                ", assistant_ear_online=" + assistant_ear_online +
                ", platform_ip='" + platform_ip + '\'' +
                ", platform_port=" + platform_port +
                ", platform_id='" + platform_id + '\'' +
                ", platform_domain='" + platform_domain + '\'' +
                '}';
    }
}
