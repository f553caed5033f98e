/*
 * Signs an SM3 digest with an SM2 private key, both given as hex, by decoding them through
 * ByteUtil and passing the bytes to SM2SignVerUtils.Sign2SM2.
 */
package com.sd.quantum.ble.sm2;

public class SM234Test {
    
    public final static String SM2PubHardKeyHead = "3059301306072A8648CE3D020106082A811CCF5501822D034200";

    /**
     * 用SM2生成签名
     * @param signKeyHex 签名私钥(HexString)
     * @param hexStrDataOfSM3 SM3摘要数据(HexString)
     * @return 签名结果
     */
    public static SM2SignVO genSM2Signature(String signKeyHex, String hexStrDataOfSM3){
        SM2SignVO result = SM2SignVerUtils.Sign2SM2(ByteUtil.hexString2Bytes(signKeyHex), ByteUtil.hexString2Bytes(hexStrDataOfSM3));

        return result;
    }
}
