/*
 * Shares the fill block size; 10240 bytes is 10 × 1024, that is 10 KiB.
 */
package com.sd.quantum.ble.modelv.zfill;

public class ZFillConstant {

    /**
     * 终端每次需要填充的密钥长度，单位：字节
     */
    public static final int FILL_CIPHER_SIZE = 10240;

}
