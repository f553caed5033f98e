/*
 * Holds fixed SM2 key strings and hex padding, and generateKeyPair makes a fresh pair through
 * SM2EncDecUtils. The new private hex and a reformatted public hex go into shared static fields
 * for later readers. The method reports failure by returning false instead of throwing.
 */
package com.sd.quantum.ble.sm2;

public class SM2Key {

    private static final String TAG = "SM2Key";

    /**
     * 私钥
     */
    public static final String PRIVATE_KEY_1 = "YOUR_SM2_PRIVATE_KEY_HEX";

    /**
     * 公钥
     */
    public static final String PUBLIC_KEY_1 = "4d06e01b2da60dc77aec8ead89b345e7836e695733c00decf830ae4d15be6c31c21938a8cbf38aa8c1b60e6347b3460567c3dd4d91c3a7844d9a485c2a3e63e2";


    /**
     * 中间补零64 hex
     */
    public static final String CENTER_FILL = "0000000000000000000000000000000000000000000000000000000000000000";

    /**
     * 密钥前缀
     */
    public static final String PREFIX_FILL = "000100000000000000000000000000000000000000000000000000000000000000000000";


    /**
     * 硬件密钥上报格式
     */
    public static final String UPLOAD_PUBLIC_KEY = "0001000000000000000000000000000000000000000000000000000000000000000000004d06e01b2da60dc77aec8ead89b345e7836e695733c00decf830ae4d15be6c310000000000000000000000000000000000000000000000000000000000000000c21938a8cbf38aa8c1b60e6347b3460567c3dd4d91c3a7844d9a485c2a3e63e2";

    /**
     * Both stay empty until generateKeyPair writes them.
     */
    public static String REPORT_PRI_KEY = "";
    public static String REPORT_PUB_KEY = "";

    public static boolean generateKeyPair() {
        boolean isSuccess = true;
        try {
            SM2KeyVO newECCKey = SM2EncDecUtils.generateKeyPair();
            String newPubKey = newECCKey.getPubHexInSoft();
            String newPriKey = newECCKey.getPriHexInSoft();

            // The private key is stored before the public key is formatted, so if a substring call
            // throws, REPORT_PRI_KEY is new while REPORT_PUB_KEY keeps its old value. For a
            // 130-char public hex, chars 2-65 and 66-129 give two 64-char halves with CENTER_FILL
            // between them.
            REPORT_PRI_KEY = newPriKey;

            // 上报格式：前缀 + X坐标 + 补零 + Y坐标（去掉首字节）
            REPORT_PUB_KEY = PREFIX_FILL + newPubKey.substring(2, 66) + CENTER_FILL + newPubKey.substring(66);
        } catch (Exception e) {
            // Any exception, key generation included, becomes false.
            isSuccess = false;
        }
        return isSuccess;
    }
}
