/*
 * Holds the identity, version, SM3 digest and key fields of a file header as raw byte arrays, with
 * a toString that renders each one as hex for logging.
 */
package unnamed;

public class FileHeader {
    /**
     * 标识位
     */
    public byte[] identity;

    /**
     * 版本号
     */
    public byte[] version;

    /**
     * 摘要
     * SM3
     */
    public byte[] sm3;

    /**
     * 密钥
     */
    public byte[] encryptKey;

    public byte[] getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    public byte[] getIdentity() {
        return identity;
    }

    public void setIdentity(byte[] identity) {
        this.identity = identity;
    }

    public byte[] getSm3() {
        return sm3;
    }

    public void setSm3(byte[] sm3) {
        this.sm3 = sm3;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Each field goes through ByteUtils.toHexString, so the text shows the bytes themselves
        // rather than array identities; how a null field prints depends on that helper.
        return "FileHeader{" +
                "identity=" + ByteUtils.toHexString(identity) +
                ", version=" + ByteUtils.toHexString(version) +
                ", sm3=" + ByteUtils.toHexString(sm3) +
                ", encrypt_key=" + ByteUtils.toHexString(encryptKey) +
                '}';
    }
}
