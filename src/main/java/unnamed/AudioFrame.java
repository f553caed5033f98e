/*
 * Holds the raw bytes of one encrypted audio frame.
 */
package unnamed;

/**
 * One encrypted audio frame the earbuds send while a GDV voice message is recorded.
 */
public class AudioFrame {
    public byte[] data;
}
