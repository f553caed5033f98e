/*
 * Holds the raw user-feature bytes as given; the constructor stores the array itself, not a copy,
 * and toString prints it as hex through ByteUtil.
 */
package unnamed;

import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * The user features of the device: bytes whose meaning the device's firmware defines.
 */
public class UserFeatures {

    public final byte[] data;

    public UserFeatures(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UserFeatures{" + ByteUtil.bytes2HexString(data) + "}";
    }
}
