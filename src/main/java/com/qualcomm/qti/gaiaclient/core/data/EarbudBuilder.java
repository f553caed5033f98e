/*
 * Decodes the sync reply into an Earbud in stages, and each stage is gated by the reply length. A
 * reply cut off anywhere therefore yields an Earbud with only its complete fields set. Every byte
 * is masked with 0xFF so that values above 127 stay positive.
 */
package com.qualcomm.qti.gaiaclient.core.data;

import java.nio.charset.StandardCharsets;

/**
 * Reads the earbud's reply to the sync command (vendor command 0x01, after decryption). Layout:
 * <pre>
 * 0      cipher_state
 * 1      voice_cipher_src
 * 2      assistant_ear_online
 * 3-6    platform_ip, IPv4, one byte per part
 * 7-8    platform_port, big-endian
 * 9-24   platform_id, ASCII, padded with zeros
 * 25-56  platform_domain, ASCII, padded with zeros
 * </pre>
 * A shorter reply (an earbud with no card sends only the first bytes) leaves the missing fields
 * at 0 and null.
 */
public class EarbudBuilder {

    public static final int PLATFORM_ID_LENGTH = 16;

    public static final int PLATFORM_DOMAIN_LENGTH = 32;

    public static Earbud build(byte[] bytes) {
        Earbud earbud = new Earbud();
        // A null reply is treated as an empty one: build does not throw and returns an Earbud with
        // all defaults.
        int length = bytes == null ? 0 : bytes.length;
        if (length >= 3) {
            earbud.setCipher_state(bytes[0] & 0xFF);
            earbud.setVoice_cipher_src(bytes[1] & 0xFF);
            earbud.setAssistant_ear_online(bytes[2] & 0xFF);
        }
        // The IP and the port share one gate, so a 7- or 8-byte reply sets neither.
        if (length >= 9) {
            earbud.setPlatform_ip((bytes[3] & 0xFF) + "." + (bytes[4] & 0xFF) + "."
                    + (bytes[5] & 0xFF) + "." + (bytes[6] & 0xFF));
            // For example, bytes 0x01 0xBB give (1 << 8) | 187 = 443.
            earbud.setPlatform_port(((bytes[7] & 0xFF) << 8) | (bytes[8] & 0xFF));
        }
        // The id needs 25 bytes in all, and the domain needs 57.
        if (length >= 9 + PLATFORM_ID_LENGTH) {
            earbud.setPlatform_id(readText(bytes, 9, PLATFORM_ID_LENGTH));
        }
        if (length >= 9 + PLATFORM_ID_LENGTH + PLATFORM_DOMAIN_LENGTH) {
            earbud.setPlatform_domain(readText(bytes, 9 + PLATFORM_ID_LENGTH, PLATFORM_DOMAIN_LENGTH));
        }
        return earbud;
    }

    /**
     * The ASCII text of a zero-padded field, up to its first zero byte.
     */
    public static String readText(byte[] bytes, int offset, int size) {
        int end = offset;
        // Stops at the first zero or at the field end, so a field with no zero uses all size
        // bytes; "abc" followed by zeros gives end = offset + 3.
        while (end < offset + size && bytes[end] != 0) {
            end++;
        }
        // Bytes that are not ASCII decode to the replacement character instead of failing.
        return new String(bytes, offset, end - offset, StandardCharsets.US_ASCII);
    }
}
