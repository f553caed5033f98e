/*
 * A plain data holder with public fields and no logic. The reply parser writes the fields
 * directly, and callers read them without accessors.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * The earbud's reply to a cipher read (vendor command 0x27): {@code [result][key sn 4 B][key 16 B]}.
 * The key fields are set only when result is 1; otherwise result holds the earbud's error code.
 */
public class CipherReadResp {

    public int result;

    /** The 4 raw bytes of the key serial number. */
    public byte[] key_sn_data;

    /** The key serial number as text, decoded from key_sn_data. */
    public String key_sn;

    /** The 16-byte key. */
    public byte[] key_data;

    public CipherReadResp() {
    }
}
