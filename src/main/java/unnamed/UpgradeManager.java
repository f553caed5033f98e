/*
 * Uploads the file at filePath to a BLE device through BleGattClient, using static state shared by
 * every caller. startHandshake installs handleResponse as the client's listener, writes the
 * handshake command and, 500 ms later, the shutdown command. The device's replies then steer the
 * flow: a finish acknowledgement starts uploadFile, which reads and patches the image, then
 * streams it from a background thread in 128-byte packets followed by a length-and-checksum
 * command. Outcomes reach the UpgradeCallback as result 2 with progress while sending, 1 on a
 * progress acknowledgement and 0 on failure.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import com.sd.quantum.ble.sm2.ByteUtil;

public class UpgradeManager {
    /**
     * handleResponse compares the three-byte reply prefixes with only the first three bytes of a
     * reply, while finishAckCmd and chunkAckCmd must equal the whole reply.
     */
    public static final byte[] handshakeCmd = {(byte) 0xBA, 0x11};
    public static final byte[] shutdownCmd = {(byte) 0xBA, 0x15, 0x00};
    public static final byte[] finishAckCmd = {(byte) 0xAB, 0x00, 0x15, 0x00};
    public static final byte[] chunkHeadCmd = {(byte) 0xBA, 0x16};
    public static final byte[] lastChunkHeadCmd = {(byte) 0xBA, 0x17};
    public static final byte[] chunkAckCmd = {(byte) 0xAB, 0x00, 0x17};
    public static final byte[] lengthCmd = {(byte) 0xBA, 0x18, 0x00};
    public static final byte[] progressAckCmd = {(byte) 0xAB, 0x00, 0x18};
    public static final byte[] progressCmd = {(byte) 0xAB, 0x01, 0x18};
    /**
     * The target address is written right after the first occurrence of endMarkerCmd in the image.
     */
    public static final byte[] endMarkerCmd = {(byte) 0xAA, 0x55, 0x06, 0x00, 0x1E, 0x43};
    public static final byte[] padCmd = {(byte) 0x80};
    public static BleGattClient client;

    public static String filePath = "";
    /**
     * Set to 2 by the first progress command, so the handshake is retried once; in phase 2 a
     * progress command reports failure.
     */
    public static int state = 1;
    /**
     * Milliseconds paused after an ordinary packet; chunkDelay follows packets sent with
     * lastChunkHeadCmd. Both become 300 when the finish acknowledgement arrives, before the upload
     * starts.
     */
    public static int retryDelay = 3;
    public static int chunkDelay = 100;

    public static UpgradeCallback upgradeCallback;

    public static void sendCloseCmd() {
        client.writeValue(shutdownCmd);
    }

    public static void beginUpload() {
        uploadFile();
    }

    public static void startHandshake() {
        initConnection();
    }

    /**
     * Replies matching no pattern, and the chunk acknowledgement, cause no action.
     */
    public static void handleResponse(byte[] data) {
        if (Arrays.equals(finishAckCmd, data)) {
            retryDelay = 300;
            chunkDelay = 300;
            Scheduler.scheduleDelayed(100, UpgradeManager::beginUpload);
        } else if (Arrays.equals(progressAckCmd, ByteUtils.copyRange(data, 0, 3))) {
            notifyCallback(1, "", 100, null);
        } else if (Arrays.equals(chunkAckCmd, data)) {
        } else if (Arrays.equals(progressCmd, ByteUtils.copyRange(data, 0, 3))) {
            // The first progress command restarts the handshake after 900 ms.
            if (state == 1) {
                state = 2;
                Scheduler.scheduleDelayed(900, UpgradeManager::startHandshake);
            } else {
                notifyCallback(0, "", 0, null);
            }
        }
    }

    /**
     * Does nothing without a ready client; the shutdown write is timed, not triggered by a reply.
     */
    public static void initConnection() {
        client = BleGattClient.getInstance();
        if (client == null || !client.isReady()) return;
        client.setExtendedListener(receiver);
        client.writeValue(handshakeCmd);
        Scheduler.scheduleDelayed(500, UpgradeManager::sendCloseCmd);
    }

    public static void setUpgradeCallback(UpgradeCallback callback) {
        upgradeCallback = callback;
    }

    /**
     * Splits on colons and parses each part as base 16, keeping the low 8 bits: "0A:ff" gives
     * {0x0A, (byte) 0xFF}. A non-hex part throws NumberFormatException.
     */
    public static byte[] parseHexString(String hexString) {
        String[] hexArray = hexString.split(":");
        byte[] bytes = new byte[hexArray.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexArray[i], 16);
        }
        return bytes;
    }

    /**
     * Patches the array in place and returns it; any failed condition returns the input untouched.
     * Requires a set target address, AppConfig.deviceAddress equal to "0.0.1", all-hex address
     * parts, the marker present and enough bytes after it.
     */
    public static byte[] injectHeader(byte[] bytes) {
        String targetAddress = BleGattClient.targetAddress;
        if (TextUtils.isEmpty(targetAddress)) {
            return bytes;
        }
        if (!"0.0.1".equals(AppConfig.deviceAddress)) {
            return bytes;
        }
        // 解析目标设备地址
        byte[] replacement;
        String[] hexString = targetAddress.split(":");
        replacement = new byte[hexString.length];
        try {
            replacement = parseHexString(targetAddress);
        } catch (Exception ignored) {
            return bytes;
        }

        for (int i = 0; i < hexString.length; i++) {
            try {
                replacement[i] = (byte) Integer.parseInt(hexString[i], 16);
            } catch (Exception ignored) {
                return bytes;
            }
        }
        // 注入目标设备地址到文件
        int startIndex =  ByteUtils.indexOf(bytes, endMarkerCmd);
        if (startIndex < 0) {
            return bytes;
        }
        // Example: a marker at index 10 ends at 15, so startIndex is 16 and a six-part address
        // needs an image of at least 22 bytes.
        startIndex = startIndex + endMarkerCmd.length;
        if (bytes.length < startIndex + replacement.length) {
            return bytes;
        }
        // The address bytes pass through ByteUtil.reverse before overwriting the bytes after the
        // marker.
        ByteUtil.reverse(replacement);
        System.arraycopy(replacement, 0, bytes, 0 + startIndex, replacement.length);
        return bytes;
    }

    /**
     * Guards chunks, which readFileBytes rebuilds with one array per read.
     */
    public static final Object lock = new Object();
    public static List<byte[]> chunks = new LinkedList<>();

    /**
     * Also refills the chunk list with one entry per read of up to 4096 bytes. A read error
     * reports failure (result 0) to the callback and yields an empty image, so nothing is sent.
     */
    public static byte[] readFileBytes() {
        byte[] byteArray = new byte[0];
        File file = new File(filePath);
        byte[] buffer = new byte[4096];
        int bytesRead;
        chunks.clear();
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // The buffer is reused, so each chunk gets its own copy, and a short read appends only
            // bytesRead bytes, keeping stale bytes out of the image.
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                byte[] chunk = new byte[bytesRead];
                if (bytesRead == 4096) {
                    byteArray = ByteUtils.concat(byteArray, buffer);
                    System.arraycopy(buffer, 0, chunk, 0, chunk.length);
                } else {
                    byte[] bytes = ByteUtils.copyRange(buffer, 0, bytesRead);
                    byteArray = ByteUtils.concat(byteArray, bytes);
                    System.arraycopy(buffer, 0, chunk, 0, chunk.length);
                }
                synchronized(lock) {
                    chunks.add(chunk);
                }
            }
        } catch (Exception e) {
            notifyCallback(0, "", 0, null);
            return new byte[0];
        }
        return injectHeader(byteArray);
    }

    public static void reportProgress(int percentage, String filePath, float progress, byte[] data) {
        notifyCallback(percentage, filePath, progress, data);
    }

    public static boolean sending = true;

    /**
     * Little-endian, higher bits dropped: 300 gives {0x2C, 0x01}, 70000 gives {0x70, 0x11}.
     */
    public static byte[] encodeShort(int number) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (number & 0xFF);
        bytes[1] = (byte) (number >> 8 & 0xFF);
        return bytes;
    }

    /**
     * Little-endian over four bytes: 1000 gives {0xE8, 0x03, 0x00, 0x00}.
     */
    public static byte[] encodeInt(int number) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (number & 0xFF);
        bytes[1] = (byte) (number >> 8 & 0xFF);
        bytes[2] = (byte) (number >> 16 & 0xFF);
        bytes[3] = (byte) (number >> 24 & 0xFF);
        return bytes;
    }

    public static byte[] encodeByte(int number) {
        return new byte[]{(byte) (number & 0xFF)};
    }

    public static int getChunkDelay() {
        return chunkDelay;
    }

    public static int getRetryDelay() {
        return retryDelay;
    }

    /**
     * Sums bytes as unsigned values: {0xFF, 0x01} sums to 256, encoded {0x00, 0x01, 0x00, 0x00}.
     */
    public static byte[] checksumBytes(byte[] byteArray) {
        int sum = 0;
        for (byte b : byteArray) {
            sum += b & 0xFF;
        }
        return encodeInt(sum);
    }

    /**
     * Reading the field once avoids a NullPointerException if it is cleared between check and
     * call.
     */
    public static void notifyCallback(int percentage, String filePath, float progress, byte[] data) {
        UpgradeCallback callback = upgradeCallback;
        if (callback != null) {
            callback.onResult(percentage, filePath, progress, data);
        }
    }

    public interface UpgradeCallback {
        void onResult(int percentage, String filePath, float progress, byte[] data);
    }

    /**
     * The thread's field initialisers run at construction, so readFileBytes runs on the calling
     * thread before start; a failed read gives zero packets and only the failure callback.
     */
    public static void uploadFile() {
        BleGattClient client = BleGattClient.getInstance();
        if (client == null) return;
        if (!client.isReady()) return;
        new Thread() {
            public final void pause(long millis) {
                try {
                    Thread.sleep(millis);
                } catch (Exception ignored) {
                    Thread.currentThread().interrupt();
                }
            }

            private final byte[] data = readFileBytes();

            private final int dataLength = data.length;
            private final int packetSize = 128;
            // Ceiling division: 1000 bytes give 7 full packets plus one, 8 in all, the last
            // holding 1000 - 7*128 = 104 bytes.
            private final int chunks = (dataLength / packetSize) + (dataLength % packetSize == 0 ? 0 : 1);

            @Override
            public void run() {
                int uploaded = 0;
                for (int i = 0; i < chunks; i++) {
                    // While sending is false, iterations write nothing and progress does not
                    // advance.
                    if (!sending) continue;
                    uploaded += packetSize;
                    // Counts a full 128 bytes per packet before writing: for 1000 bytes, packet 0
                    // reports 12.8.
                    float progress = (float) uploaded / (float) dataLength * 100;
                    reportProgress(2, "", progress, null);
                    boolean is_end = i == chunks - 1;
                    // every 4096 bytes the packet is sent with the last-chunk header
                    if (uploaded % 4096 != 0) {
                        // Ordinary packets carry header, two-byte index, padCmd and 128 bytes; the
                        // final one uses lastChunkHeadCmd and a one-byte length, so packet 7 of
                        // 1000 bytes is lastChunkHeadCmd, 07 00, 0x68, then 104 bytes.
                        int length = is_end ? dataLength - i * packetSize : packetSize;
                        byte[] packet = ByteUtils.copyRange(data, i * packetSize, length);
                        byte[] packetNumber = encodeShort(i);
                        byte[] cmd = new byte[]{};
                        cmd = ByteUtils.concat(cmd, is_end ? lastChunkHeadCmd : chunkHeadCmd);
                        cmd = ByteUtils.concat(cmd, packetNumber);
                        cmd = ByteUtils.concat(cmd, is_end ? encodeByte(length) : padCmd);
                        cmd = ByteUtils.concat(cmd, packet);
                        client.writeValue(cmd);
                        pause(is_end ? getChunkDelay() : getRetryDelay());
                    } else {
                        byte[] packet = ByteUtils.copyRange(data, i * packetSize, packetSize);
                        byte[] packetNumber = encodeShort(i);
                        byte[] cmd = new byte[]{};
                        cmd = ByteUtils.concat(cmd, lastChunkHeadCmd);
                        cmd = ByteUtils.concat(cmd, packetNumber);
                        cmd = ByteUtils.concat(cmd, padCmd);
                        cmd = ByteUtils.concat(cmd, packet);
                        client.writeValue(cmd);
                        pause(getChunkDelay());
                    }
                    // Length and checksum follow as four little-endian bytes each, right after the
                    // final packet's pause.
                    if (is_end) {
                        byte[] cmd = new byte[]{};
                        cmd = ByteUtils.concat(cmd, lengthCmd);
                        cmd = ByteUtils.concat(cmd, encodeInt(dataLength));
                        cmd = ByteUtils.concat(cmd, checksumBytes(data));
                        client.writeValue(cmd);
                    }
                }
            }
        }.start();
    }

    /**
     * initConnection installs this on the client so replies reach handleResponse.
     */
    public static DataListener receiver = UpgradeManager::handleResponse;
}
