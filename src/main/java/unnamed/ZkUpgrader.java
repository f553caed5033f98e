/*
 * Runs one firmware upgrade at a time over a link fetched from EventBus, with all state in static
 * fields. startUpgrade reads the file into a queue of 512-byte blocks and builds a header of
 * marker, checksum and little-endian length. sendStartRequest then sends that header as opcode
 * 160. The device answers through protocolCallback: onUpgradeResponse chooses to start, to resume
 * from an offset or to fail. Each onBlockResult of 0 advances progress and sends the next block,
 * until 0xFF ends the upgrade. Outcomes reach the ProgressListener through notifyEvent, and codes
 * 0, 1, 3, 4 and 5 also clear the upgrading flag.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ZkBlockData;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ZkUpgradeRespData;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * ZK升级管理器
 */
public class ZkUpgrader {
    /**
     * Opens the header, ahead of the checksum and file length.
     */
    public static final byte[] START_MARKER = new byte[]{(byte) 0xFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF};
    /**
     * Rebuilt only in startUpgrade; the restart paths for code 33 resend the same header.
     */
    public static byte[] header = new byte[0];
    public static String filePath = "";
    /**
     * Keeps startUpgrade from starting a second run. It is cleared by terminal events, reset, a
     * secondary-offline report and a delayed clear after success.
     */
    public static boolean upgrading = false;
    /**
     * Held while readFileBytes, refillQueue and reset rebuild or clear blockQueue.
     */
    public static final Object queueLock = new Object();
    public static final int BLOCK_SIZE = 512;
    /**
     * Blocks wait here in file order; sendNextBlock removes one per device acknowledgement.
     */
    public final static Queue<ZkBlockData> blockQueue = new LinkedList<>();
    public static byte[] fileData;
    /**
     * Set from FileInputStream.available() in readFileBytes. It is the denominator for progress
     * and the upper bound for a resume offset.
     */
    public static int fileLength = 0;
    /**
     * Byte offset of acknowledged data. It is reset to 0 when the file is re-read, set from the
     * device's resume offset, and raised by BLOCK_SIZE on each block acknowledgement.
     */
    public static int sentOffset = 0;

    public static ZkUpgradeHandler gaiaLink;

    public static final ZkUpgradeCallback protocolCallback = new ZkUpgradeCallback() {
        @Override
        public void onSecondaryOffline() {
            setUpgrading(false);
            notifyEvent(228, AppConstants.deviceOffline, 0, new byte[0]);
            LogHelper.logError("ZK升级:副耳不在线");
        }

        @Override
        public void onResetOffsetResult(int error_code) {
            // Code 33 rebuilds the queue from the file and restarts the handshake. The return
            // value is not stored, so fileData and header keep what startUpgrade built.
            if (error_code == 33) {
                readFileBytes(); // 重新读取数据准备升级
                sendStartRequest(); // 重新发送握手
            } else {
                setUpgrading(false);
                notifyEvent(3, "error:code:" + error_code, 0, new byte[0]);
                LogHelper.logError("ZK_RESET_OFFSET:error_code:" + error_code);
            }
        }

        @Override
        public void onBlockResult(int state) {
            if (state == 0x00) { // 收到数据响应
                // Example: with fileLength 1300, the first acknowledgement gives 100 * 512 / 1300
                // ≈ 39.4. The third gives 1536, about 118.2, which the next line clamps to 100.
                float progress = 100f * (sentOffset += BLOCK_SIZE) / fileLength;
                progress = Math.min(progress, 100); // 确保进度不超过100%
                notifyEvent(2, "progress", progress, new byte[0]);
                // The next block goes out only after this acknowledgement, so at most one block is
                // in flight; an empty queue sends nothing.
                sendBlocks();
            } else if (state == 0xFF) { // 升级结束
                // Code 4 is terminal, so dispatchEvent also clears upgrading at once.
                notifyEvent(4, "progress", 100, new byte[0]);
                LogHelper.logInfo("耳机升级成功======");
                Scheduler.scheduleDelayed(1000, () -> setUpgrading(false));
            } else if (state == 33) {
                readFileBytes(); // 重新读取数据准备升级
                sendStartRequest();
            } else if (state == 1) { // 当前已是最新版本
                // Reported as event 3, which ends the upgrade.
                notifyEvent(3, "error:code:" + state + "文件相同", 0, new byte[0]);
            } else if (state == 32) {
                // 不处理
            } else if (state == 228) { // 副耳不在线
                notifyEvent(3, state + ":" + AppConstants.deviceOffline, 0, new byte[0]);
            } else if (state == 2) {
                notifyEvent(3, "error:code:" + state + "KEYError", 0, new byte[0]);

            } else {
                notifyEvent(3, "error:code:" + state + "KEYError", 0, new byte[0]);
            }
        }

        @Override
        public void onUpgradeResponse(ZkUpgradeRespData rsp) {
            // Only accept value 1 proceeds; anything else ends the upgrade with event 5.
            int code = rsp.getAccept();
            if (code == 1) {
                sentOffset = rsp.getOffset();
                if (sentOffset < 0) { // 偏移量负数
                    notifyEvent(3, "offset is negative number", 0, new byte[0]);
                } else if (sentOffset == 0) { // 不需要断点续传
                    // Offset 0 uses the queue built by readFileBytes unchanged.
                    if (getQueue().isEmpty()) {
                        notifyEvent(3, "data is empty", 0, new byte[0]);
                        return;
                    }
                    sendBlocks();
                } else if (sentOffset >= fileLength) { // 偏移量大于文件长度
                    notifyEvent(3, "offset is bigger than file length", 0, new byte[0]);
                } else { // 断点续传
                    // Example: with fileLength 1300 and offset 1024, the queue is rebuilt as one
                    // 276-byte block addressed at 1024.
                    refillQueue(rsp.getOffset());
                    sendBlocks();
                }
            } else {
                notifyEvent(5, "", 0f, new byte[0]);
            }
        }
    };

    public static int sequence = 0;
    public static ProgressListener progressListener = null;

    /**
     * 开始升级
     *
     * @param path
     * @param listener
     */
    public static void startUpgrade(String path, ProgressListener listener) {
        LogHelper.logInfo("升级路径：" + path);
        // Ignored while an upgrade runs; an unreadable or empty file reports event 1 and leaves
        // upgrading false.
        if (upgrading) return;
        upgrading = true;
        filePath = path;
        progressListener = listener;
        fileData = readFileBytes();
        if (fileData == null || fileData.length == 0) {
            upgrading = false;
            notifyEvent(1, "", 0f, new byte[0]);
            return;
        }

        // Sequence restarts at 0 for the handshake. Example header for a 1300-byte file: FF FF FF
        // FF, the checksum bytes, then 14 05 00 00.
        sequence = 0;
        byte[] fileLen = intToBytes(fileData.length);
        byte[] checksum = FileHashUtils.sha256Tail(fileData);

        header = new byte[0];
        header = ByteUtils.concat(header, START_MARKER);
        header = ByteUtils.concat(header, checksum);
        header = ByteUtils.concat(header, fileLen);

        sendStartRequest();
    }

    public static boolean isConnected() {
        // False until sendStartRequest has fetched the handler.
        return gaiaLink != null && gaiaLink.getState() == RecordingState.STARTED;
    }

    /**
     * 从文件读取数据，分块放入发送队列
     */
    public static byte[] readFileBytes() {
        // Clears the queue and cuts the file into 512-byte blocks indexed from 0. The last block
        // keeps only its real bytes. On an exception, an empty image is returned.
        synchronized (queueLock) {
            byte[] data = new byte[0];
            File file = new File(filePath);
            byte[] buffer = new byte[BLOCK_SIZE];
            int bytesRead = 0;
            FileInputStream fis = null;
            blockQueue.clear();
            sentOffset = 0; // 若是重新读取文件的话，需要重置
            try {
                fis = new FileInputStream(file);
                // available() is taken as the file length; data collects every byte read and is
                // returned to the caller.
                fileLength = fis.available();
                int index = 0;
                // buildBlock addresses block index i at i * 512. For example, a 1300-byte file
                // gives blocks of 512, 512 and 276 bytes at 0, 512 and 1024.
                while ((bytesRead = fis.read(buffer)) != -1) {
                    byte[] block = new byte[bytesRead];
                    if (bytesRead == BLOCK_SIZE) {
                        data = ByteUtils.concat(data, buffer);
                        System.arraycopy(buffer, 0, block, 0, bytesRead);
                        blockQueue.add(buildBlock(0, index, block));
                    } else {
                        data = ByteUtils.concat(data, ByteUtils.copyRange(buffer, 0, bytesRead));
                        System.arraycopy(buffer, 0, block, 0, bytesRead);
                        blockQueue.add(buildBlock(0, index, block));
                    }
                    index++;
                }
                fis.close();
            } catch (Exception e) {
                data = new byte[0];
                IoUtils.closeQuietly(fis);
            } finally {
                IoUtils.closeQuietly(fis);
            }
            return data;
        }
    }

    /**
     * Blocks are indexed from 0, but buildBlock adds oldOffset, so each queued block keeps its
     * absolute file offset.
     */
    public static void refillQueue(int oldOffset) {
        synchronized (queueLock) {
            blockQueue.clear();
            sentOffset = oldOffset;
            byte[] data = ByteUtils.copyFrom(fileData, oldOffset);
            // Ceiling division: 276 remaining bytes give 0 full blocks plus one, and the last
            // block takes the remainder.
            int blockCount = data.length / BLOCK_SIZE;
            int remainder = data.length % BLOCK_SIZE;
            if (remainder != 0) {
                blockCount++;
            }
            byte[] block;
            for (int i = 0; i < blockCount; i++) {
                if (i < blockCount - 1) {
                    block = ByteUtils.copyRange(data, i * BLOCK_SIZE, BLOCK_SIZE);
                    blockQueue.add(buildBlock(sentOffset, i, block));
                } else {
                    int size = (remainder != 0) ? remainder : BLOCK_SIZE;
                    block = ByteUtils.copyRange(data, i * BLOCK_SIZE, size);
                    blockQueue.add(buildBlock(sentOffset, i, block));
                }
            }
        }
    }

    /**
     * Returns the live queue, not a copy.
     */
    public static Queue getQueue() {
        return blockQueue;
    }

    public static void setUpgrading(boolean upgrading) {
        ZkUpgrader.upgrading = upgrading;
    }

    public interface ProgressListener {
        void onEvent(int code, String message, float progress, byte[] data);
    }

    public static void notifyEvent(int code, String desc, float progress, byte[] data) {
        dispatchEvent(code, desc, progress, data);
    }

    public static void dispatchEvent(int code, String message, float progress, byte[] data) {
        // Codes 0, 1, 3, 4 and 5 are final outcomes and clear upgrading; progress event 2 does
        // not.
        if (code == 3 || code == 4 || code == 0 || code == 1 || code == 5) {
            upgrading = false;
            LogHelper.logInfo("升级：Event：code：" + code + "  message:" + message);
        }
        if (progressListener != null) {
            progressListener.onEvent(code, message, progress, data);
        }
    }

    /**
     * Clears only the flag and the queue; sentOffset, header and the listener are kept.
     */
    public static void reset() {
        try {
            synchronized (queueLock) {
                upgrading = false;
                blockQueue.clear();
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /**
     * 字节数组转整数（小端序）
     */
    public static int bytesToInt(byte[] array) {
        // Little-endian: {0x14, 0x05, 0x00, 0x00} gives 1300; null or any length other than 4
        // gives 0.
        if (array == null || array.length != 4) {
            return 0;
        }
        return (array[0] & 0xFF) | ((array[1] & 0xFF) << 8) |
                ((array[2] & 0xFF) << 16) | ((array[3] & 0xFF) << 24);
    }

    /**
     * Inverse of bytesToInt: 1300 becomes 14 05 00 00, low byte first.
     */
    public static byte[] intToBytes(int size) {
        return new byte[]{
                (byte) (size & 0xFF),
                (byte) ((size >> 8) & 0xFF),
                (byte) ((size >> 16) & 0xFF),
                (byte) ((size >> 24) & 0xFF)
        };
    }

    /**
     * Packs one block into an A1 part holding a 4-byte offset, a 4-byte length and up to 225 data
     * bytes, followed by A2 parts of up to 233 bytes. Example for 512 bytes: A1 holds 8 + 225 =
     * 233 bytes, and the other 287 split into A2 parts of 233 and 54. A block of 225 bytes or less
     * has only A1, and its A2 list stays unset.
     */
    public static ZkBlockData buildBlock(int offset, int sliceIndex, byte[] block) {
        // offset:(sliceIndex:0)=0
        // offset:(sliceIndex:1)=BLOCK_SIZE
        offset = offset + sliceIndex * BLOCK_SIZE;
        byte[] offsetBytes = intToBytes(offset);
        byte[] sizeBytes = intToBytes(block.length);
        ZkBlockData slice = new ZkBlockData();
        int A1_BlockSize = 225;
        int A2_BlockSize = 233;
        byte[] data = ByteUtils.concat(new byte[0], offsetBytes);
        data = ByteUtils.concat(data, sizeBytes);
        if (block.length <= A1_BlockSize) {
            data = ByteUtils.concat(data, block);
            slice.setA1_data(data);
        } else {
            byte[] A1_Slice = ByteUtils.copyRange(block, 0, A1_BlockSize); // 225
            data = ByteUtils.concat(data, A1_Slice);
            slice.setA1_data(data);

            block = ByteUtils.copyFrom(block, A1_BlockSize);
            int A2Size = block.length / A2_BlockSize;
            if (block.length % A2_BlockSize != 0) {
                A2Size++;
            }
            int lastBlockSize = block.length % A2_BlockSize;
            List<byte[]> A2_Slices = new LinkedList<>();
            for (int i = 0; i < A2Size; i++) {
                if (i < A2Size - 1) {
                    A2_Slices.add(ByteUtils.copyRange(block, i * A2_BlockSize, A2_BlockSize));
                } else {
                    int size = (lastBlockSize != 0) ? lastBlockSize : A2_BlockSize;
                    A2_Slices.add(ByteUtils.copyRange(block, i * A2_BlockSize, size));
                }
            }
            slice.setA2_data_list(A2_Slices);
        }
        return slice;
    }

    public static void sleepQuietly(int intervalMs) {
        try {
            Thread.sleep(intervalMs);
        } catch (Exception e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends the A1 part as opcode 161, then each A2 part as opcode 162 with a 12 ms pause before
     * each. The calling thread is blocked for those pauses.
     */
    public static void sendNextBlock() {
        if (blockQueue.isEmpty()) return;
        ZkBlockData slice = blockQueue.poll();
        if (slice != null) {
            // 写第一片
            sendPacket(161, slice.getA1_data());
            List<byte[]> slices = slice.getA2_data_list();
            if (slices != null && !slices.isEmpty()) {
                for (int i = 0; i < slices.size(); i++) {
                    sleepQuietly(12);
                    sendPacket(162, slices.get(i));
                }
            }
        }
    }

    /**
     * Sends only one block; the rest follow one at a time from onBlockResult.
     */
    public static void sendBlocks() {
        sendNextBlock();
    }

    /**
     * Frame: sequence, opcode, 1, 0, the payload length as one byte, then the payload; a 233-byte
     * A1 payload gives length byte 0xE9. Being synchronized keeps frames and sequence numbers in
     * order across threads. The sequence counts 0 to 15 and wraps.
     */
    public static synchronized void sendPacket(int OPCODE, byte[] payload) {
        if (isConnected()) {
            byte[] data = new byte[0];
            data = ByteUtils.append(data, (byte) sequence);
            data = ByteUtils.append(data, (byte) OPCODE);
            data = ByteUtils.append(data, (byte) 1);
            data = ByteUtils.append(data, (byte) 0);
            data = ByteUtils.append(data, (byte) payload.length);
            data = ByteUtils.concat(data, payload);
            gaiaLink.sendCommand(data);
            sequence = (++sequence) % 16;
        } else {
            // Without a connection, event 0 ends the upgrade.
            notifyEvent(0, AppConstants.notConnected, 0, new byte[0]);
        }
    }

    public static void sendStartRequest() {
        BleLogger.enableTemporarily();
        // The handler is fetched again on every start. The callback is registered before the
        // header goes out, so the device's reply reaches it.
        gaiaLink = EventBus.getQtilManager().getUpgradeHandler();
        if (isConnected()) {
            LogHelper.logInfo("ZkUpgrade：sendStartRequest");
            gaiaLink.setListener(protocolCallback);
            sendPacket(160, header);
        } else {
            notifyEvent(0, AppConstants.notConnected, 0, new byte[0]);
        }
    }
}
