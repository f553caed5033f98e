/*
 * Builds a contact-upload request whose payload is ciphertext. The list constructor turns the
 * contacts into JSON with Gson, pads the UTF-8 bytes with zeros to a multiple of 16 and encrypts
 * them with CipherKeys.KEY. It then Base64-encodes the result into contactsCipher. The
 * three-string constructor takes ciphertext that was prepared elsewhere instead.
 */
package com.sd.quantum.ble.modelv5.eoy;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

import unnamed.CipherKeys;
import unnamed.CipherUtils;
import unnamed.ByteUtils;
import android.util.Base64;

/**
 * 上传通讯录，内容要进行加密
 */
public class EoyContactsReq {

    private String requestSn;
    private String eoyno;
    // 该消息内容是加密内容
    private String contactsCipher;

    public EoyContactsReq(String requestSn, String eoyno, String contactsCipher) {
        this.requestSn = requestSn;
        this.eoyno = eoyno;
        this.contactsCipher = contactsCipher;
    }

    public EoyContactsReq() {
    }

    /**
     *
     * @param requestSn
     * @param eoyno
     * @param contacts
     *       联系人列表
     */
    public EoyContactsReq(String requestSn, String eoyno, List<EoyContact> contacts) {
        this.requestSn = requestSn;
        this.eoyno = eoyno;

        // 先把List<EoyContact> => json字符串
        String json = new Gson().toJson(contacts);

        try {
            byte[] contactBytes = json.getBytes(StandardCharsets.UTF_8);
            // 填充一下
            int modulus = contactBytes.length % 16;
            // 需要填充的数量
            int pading = 16 - modulus;
            // The pad length is always between 1 and 16. A 2-byte JSON such as [] gets 14 zero
            // bytes to reach 16. A 32-byte JSON, already aligned, still gets 16 more to reach 48.
            byte[] padingBytes = new byte[pading];
            // 合并数组数据
            contactBytes = ByteUtils.concat(contactBytes, padingBytes);

            // 用固定密钥加密后转成 Base64
            byte[] encrypt = CipherUtils.encrypt(CipherKeys.KEY, contactBytes);
            // NO_WRAP keeps the Base64 text on a single line. Any exception from this block is
            // caught and dropped, which leaves contactsCipher null while requestSn and eoyno are
            // already set.
            contactsCipher = Base64.encodeToString(encrypt, Base64.NO_WRAP);

        } catch (Exception e) {
        }
    }

    public String getContactsCipher() {
        return contactsCipher;
    }

    public String getEoyno() {
        return eoyno;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setContactsCipher(String contactsCipher) {
        this.contactsCipher = contactsCipher;
    }

    public void setEoyno(String eoyno) {
        this.eoyno = eoyno;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        return "EoyContactsReq{" +
                "requestSn='" + requestSn + '\'' +
                ", eoyno='" + eoyno + '\'' +
                ", contactsCipher='" + contactsCipher + '\'' +
                '}';
    }
}
