/*
 * Each static method fills a new ZkBox info object from the bytes that start at offset and returns
 * it; the class keeps no state.
 */
package unnamed;

import com.sd.quantum.ble.gaia.data.ZkBoxOTAInfo;
import com.sd.quantum.ble.gaia.data.ZkBoxTLVInfo;
import com.sd.quantum.ble.gaia.data.ZkBoxTransInfo;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * Reads what the charging case notifies during its upgrade (BleGattManager). Each message starts,
 * at offset (after the GAIA vendor and command word when the case sends them), with the command,
 * its sequence index and a type or result byte; numbers are little-endian like the blocks the
 * app sends.
 * <pre>
 * 0x92 reply       [cmd][index][type][length][data]
 * 0x91 OTA request [cmd][index][type 1][version...]
 *                  [cmd][index][type 2][offset 4][block size 2][frame size 2][upgrade 1]
 * 0x90 block       [cmd][index][result] (0 next block, 1 same file, 33 send again, 255 done)
 * </pre>
 */
public class PacketParser {

    public static ZkBoxTLVInfo parseReply(int offset, byte[] value) {
        ZkBoxTLVInfo info = new ZkBoxTLVInfo();
        // The three header bytes are read without a length check, so a value shorter than offset +
        // 3 throws ArrayIndexOutOfBoundsException.
        info.cmd = value[offset] & 0xFF;
        info.index = value[offset + 1] & 0xFF;
        info.type = value[offset + 2] & 0xFF;
        // Length and data are optional: with exactly three bytes after offset they stay unset. The
        // length byte is never checked against how many data bytes follow.
        if (value.length > offset + 3) {
            info.length = value[offset + 3] & 0xFF;
            info.data = ByteUtils.copyFrom(value, offset + 4);
        }
        info.success = true;
        return info;
    }

    public static ZkBoxOTAInfo parseRequest(int offset, byte[] value) {
        ZkBoxOTAInfo info = new ZkBoxOTAInfo();
        info.cmd = value[offset] & 0xFF;
        info.index = value[offset + 1] & 0xFF;
        info.type = value[offset + 2] & 0xFF;
        if (info.type == 1) {
            info.version = ByteUtils.copyFrom(value, offset + 3);
            info.success = true;
        } else if (info.type == 2 && value.length >= offset + 12) {
            info.offset_data = ByteUtils.copyRange(value, offset + 3, 4);
            info.offset = BoxOtaUpgrader.bytesToInt(info.offset_data);
            info.block_data_size = readShort(value, offset + 7);
            info.frame_data_size = readShort(value, offset + 9);
            info.upgrade = value[offset + 11] & 0xFF;
            info.success = true;
        } else {
            info.message = "OTA request too short: " + ByteUtil.bytes2HexString(value);
        }
        return info;
    }

    public static ZkBoxTransInfo parseNotice(int offset, byte[] value) {
        ZkBoxTransInfo info = new ZkBoxTransInfo();
        info.cmd = value[offset] & 0xFF;
        info.index = value[offset + 1] & 0xFF;
        info.result = value[offset + 2] & 0xFF;
        // Only results 0 and 255 count as success, so callers must read result to tell 1 (same
        // file) and 33 (send again) apart from a failure.
        info.success = info.result == 0 || info.result == 255;
        return info;
    }

    private static int readShort(byte[] value, int offset) {
        // Little-endian: the bytes 0x00, 0x02 give 0x0200, which is 512.
        return (value[offset] & 0xFF) | ((value[offset + 1] & 0xFF) << 8);
    }
}
