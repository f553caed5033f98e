/*
 * Uploads a file to a box device over BLE using static shared state, with each step after the
 * first triggered by replies from the device. start3 records the path and callback. startUpgrade
 * reads the file into 1024-byte blocks, computes the hash from FileHashUtils.sha256Tail, registers
 * messageListener, writes dataId and sends the OTA command 500 ms later. messageListener then
 * moves the exchange forward: a start feedback sends the start command with the hash, and an
 * upgrade feedback sends blocks from the start or from the device's offset. Each successful
 * transfer result reports progress and sends the next block, until result 255 reports success.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ZkBlockData;
import com.sd.quantum.ble.gaia.data.ZkBoxOTAInfo;
import com.sd.quantum.ble.gaia.data.ZkBoxTransInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * 升级协议实现
 */

public class BoxOtaUpgrader   {
    //=====================对外事件回调=================
    public interface UpgradeCallback {
        /**
         * 升级事件回调
         *
         * @param code     事件码：1-文件为空,2-升级进度,3-升级失败,4-升级成功,6-数据发送异常
         * @param message  事件消息
         * @param progress 升级进度
         * @param data     事件数据
         */
        void onUpgradeEvent(int code, String message, float progress, byte[] data);
    }

    /**
     * Written raw by logDataId, without buildPacket framing, before the OTA command goes out.
     */
    public static final byte[] dataId = new byte[]{
            (byte) 0x00,
            (byte) 0x1D,
            (byte) 0x42,
            (byte) 0x04,
            (byte) 0xCC,
            (byte) 0xAA,
            (byte) 0x55,
            (byte) 0xEE,
            (byte) 0x12,
            (byte) 0x19,
            (byte) 0xE4
    };
    /**
     * Held while blockQueue and its counters are rebuilt (readFileBlocks, resumeFrom) and by stop;
     * sendNextBlock polls the queue without taking it.
     */
    public static final Object lock = new Object();

    /**
     * Two bytes placed between the 0x02 subcommand and the file hash in the start command.
     */
    public static final byte[] FILLER = new byte[]{(byte) 0xFF, (byte) 0xFF};


    /**
     * Set by start3 and opened again each time readFileBlocks runs, including the re-read after
     * transfer result 33.
     */
    public static String filePath = "";

    /**
     * Gate for sendWithRetry: while false, no packet is written. start3 sets it, and stop and the
     * terminal codes in notifyState clear it.
     */
    public static boolean upgrading = false;
    /**
     * File length taken from available() when the file is read; the divisor of the progress
     * percentage.
     */
    public static int totalSize = 0;
    public static byte[] fileData;
    public static byte[] fileCrc;
    /**
     * Acknowledged byte count: grows by 1024 per successful transfer result, or is set to the
     * device's offset on resume.
     */
    public static int sentOffset = 0;
    public static int retryCount = 0;
    /**
     * One-byte counter carried in every packet. It wraps from 255 to 0 and is reset to 0 when
     * blocks are rebuilt or dataId is written.
     */
    public static int sequence = 0;
    /**
     * Blocks waiting to be sent, in file order; each sendNextBlock call removes one.
     */
    public static final Queue<ZkBlockData> blockQueue = new LinkedList<>();
    /**
     * Makes sendStartCommand send once per session; logDataId clears it.
     */
    public static boolean otaStarted = false;
    /** 已发送的块数 */
    public static int pendingCount = 0;
    public static final OtaMessageListener messageListener = new OtaMessageListener() {
        @Override
        public void onMessage(int type, Object data) {
            // Type 1040 needs an Integer payload, 145 a ZkBoxOTAInfo and 144 a ZkBoxTransInfo; any
            // other type, or a payload of the wrong class, is ignored.
            if (type == 146) {//发送ota
                sendOtaCommand();
            } else if (type == 145 && data instanceof ZkBoxOTAInfo) { //feedback
                ZkBoxOTAInfo feedback = (ZkBoxOTAInfo) data;
                if (feedback.type == 1) {//开始
                    sendStartCommand();
                } else if (feedback.type == 2 && feedback.upgrade == 1) {//升级
                    // Offset 0 keeps the queue built by readFileBlocks. A nonzero offset rebuilds
                    // it from fileData starting at that byte before sending.
                    if (feedback.offset == 0) {
                        continueSending();
                    } else {
                        resumeFrom(feedback.offset);
                        continueSending();
                    }
                }
            } else if (type == 144 && data instanceof ZkBoxTransInfo) { //trans
                ZkBoxTransInfo transResult = (ZkBoxTransInfo) data;
                if (transResult.result == 0) {
                    // Counts a full 1024 per acknowledged block, even for a short last block, so
                    // the value is capped at 100; e.g. sentOffset 2048 of totalSize 4096 gives
                    // 50.0.
                    float progress = Math.min((float) (sentOffset += 1024) / totalSize * 100.0F, 100.0F);
                    notifyProgress(2, "progress", progress, new byte[]{});
                    continueSending();
                }
                else if(transResult.result == 1){
                    notifyProgress(3, "error:code:" + transResult.result + "文件相同",0, new byte[]{});
                }

                else if (transResult.result == 33) {//重新读取文件后继续发送
                    // Re-reads the file from the start, resetting the queue, sentOffset, sequence
                    // and pendingCount, then sends the first block again.
                    readFileBlocks();
                    continueSending();
                }


                else  if (transResult.result == 255) {//升级完成
                    notifyProgress(4, "progress", 100, new byte[]{});
                    LogHelper.logInfo("耳机盒升级成功==============");
                }
                else {
                    LogHelper.logInfo("耳机盒升级失败==============" + transResult);
                    // Codes 0x40 and 0x41 are only logged here, not reported to the callback.
                    if(transResult.result != 0x40 && transResult.result != 0x41){
                        notifyProgress(3, "error:code:" + transResult.result + " :Error",0, new byte[]{});
                    }

                }

            }
            else if (type == 1040 && data instanceof Integer) {
                int errorCode = (int) data;
                // Restarts the whole upgrade at most 10 times per start3 call, and only while
                // pendingCount is 0, meaning no block has been sent since the last rebuild.
                if (0x40 == errorCode) {//序列号不对,重现开始发送
                    if (retryCount < 10 && getPendingCount() == 0) {
                        retryCount++;
                        setUpgrading(true);
                        startUpgrade();
                    } else {
                        notifyProgress(3, "error:code:" + errorCode + " :序列号不对",0, new byte[]{});
                    }
                }
                else {
                    notifyProgress(3, "error:code:" + errorCode + " :包数据长度不匹配",0, new byte[]{});
                }

            }
        }
    };


    public static UpgradeCallback callback = null;

    /**
     * Builds one block from up to 1024 file bytes. The header holds the absolute offset (offset +
     * blkId * 1024) and the data length, each 4 bytes little-endian. The first part carries at
     * most 71 data bytes and the rest go in 79-byte slices. Example: 1024 bytes leave 953 after
     * the first 71, giving 12 slices of 79 plus one of 5.
     */
    public static ZkBlockData createBlock(int offset, int blkId, byte[] data) {
        byte[] offBytes = intToBytes(offset + blkId * 1024);
        byte[] sizeBytes = intToBytes(data.length);

        byte[] header = new byte[0];
        header = ByteUtils.concat(header, offBytes);
        header = ByteUtils.concat(header, sizeBytes);

        ZkBlockData block = new ZkBlockData();
        if (data.length <= 71) {
            block.setA1_data(ByteUtils.concat(header, data));
        } else {
            block.setA1_data(ByteUtils.concat(header, ByteUtils.copyRange(data, 0, 71)));
            byte[] remaining = ByteUtils.copyFrom(data, 71);
            int numFullBlocksRemaining = remaining.length / 79;
            int leftSize = remaining.length % 79;
            // A nonzero remainder adds one shorter final slice.
            if (leftSize % 79 != 0) ++numFullBlocksRemaining;
            List listPra = new LinkedList<byte[]>();
            for (int i = 0; i < numFullBlocksRemaining; i++) {
                listPra.add(ByteUtils.copyRange(remaining, i * 79, i < numFullBlocksRemaining - 1 || leftSize == 0 ? 79 : leftSize));
            }
            block.setA2_data_list(listPra);
        }

        return block;
    }

    /**
     * Prefixes the payload with the command byte and the current sequence byte, then wraps it with
     * CommandBuilder. Sequence is advanced by sendWithRetry, not here.
     */
    public static synchronized byte[] buildPacket(int cmd, byte[] payload) {
        byte[] hdr = new byte[0];
        hdr = ByteUtils.append(hdr, (byte) cmd);
        hdr = ByteUtils.append(hdr, (byte) sequence);
        byte[] dat = ByteUtils.concat(hdr, payload);
        return CommandBuilder.buildWithPayload(0x1D, 0x21, 4, dat).toBytes();
    }

    /**
     * Reads only the low two bytes, little-endian; returns 0 unless the array has exactly 4 bytes.
     */
    public static int bytesToShort(byte[] arr) {
        if (arr == null || arr.length != 4) return 0;
        return (arr[0] & 0xFF) + ((arr[1] & 0xFF) << 8) ;
    }

    /**
     * Little-endian inverse of intToBytes; returns 0 for null or for any length other than 4.
     */
    public static int bytesToInt(byte[] arr) {
        if (arr == null || arr.length != 4) return 0;
        return (arr[0] & 0xFF) + ((arr[1] & 0xFF) << 8) + ((arr[2] & 0xFF) << 16) + ((arr[3] & 0xFF) << 24);
    }

    public static void sleepQuietly(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception exc) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }


    public static void startUpgrade() {
        fileData = readFileBlocks();
        // A missing or unreadable file makes readFileBlocks return an empty array, so this reports
        // code 1 and stops.
        if (fileData == null || fileData.length == 0) {
            upgrading = false;
            notifyState(1, "", 0, new byte[]{});
            return;
        }
        int fileSize = fileData.length;
        byte[] fileSizeBytes = intToBytes(fileSize);
        fileCrc = FileHashUtils.sha256Tail(fileData);

        // The listener is registered before the dataId write and the delayed OTA command, so the
        // device's replies reach it.
        BleGattManager.setOtaMessageListener(messageListener);
        logDataId();
        Scheduler.scheduleDelayed(500, BoxOtaUpgrader::sendOtaCommand);

    }


    /**
     * Reads the file in 1024-byte chunks and queues one block per chunk with offset blockId *
     * 1024, resetting the counters first. On a read error it returns the bytes read so far.
     */
    public static byte[] readFileBlocks() {
        synchronized (lock) {
            byte[] fileData = new byte[0];
            File mediaFile = new File(filePath);
            byte[] buffer = new byte[1024];

            blockQueue.clear();
            sentOffset = 0;
            sequence = 0;
            pendingCount = 0;


            FileInputStream inStream = null;
            int len;
            int blockId = 0;
            try {
                inStream = new FileInputStream(mediaFile);
                totalSize = inStream.available();
                while ((len = inStream.read(buffer)) != -1) {
                    byte[] currentBlock = new byte[len];
                    // A short read copies only len bytes, so stale buffer contents never enter
                    // fileData.
                    if (len == buffer.length) {
                        fileData = ByteUtils.concat(fileData, buffer);
                        System.arraycopy(buffer, 0, currentBlock, 0, len);
                        blockQueue.add(createBlock(0, blockId++, currentBlock));
                    } else {
                        fileData = ByteUtils.concat(fileData, ByteUtils.copyRange(buffer, 0, len));
                        System.arraycopy(buffer, 0, currentBlock, 0, len);
                        blockQueue.add(createBlock(0, blockId++, currentBlock));
                    }
                }
                inStream.close();
            } catch (Exception e) {
                // 读取失败时返回已读取的数据
            } finally {
                IoUtils.closeQuietly(inStream);
            }
            return fileData;
        }
    }

    /**
     * Re-slices fileData from offset into 1024-byte blocks, passing offset as the base so headers
     * carry absolute positions. Example: a 3000-byte file with offset 1024 leaves 1976 bytes,
     * giving a 1024-byte block at 1024 and a 952-byte block at 2048. Needs fileData from
     * startUpgrade.
     */
    public static void resumeFrom(int offset) {
        synchronized (BoxOtaUpgrader.lock) {
            blockQueue.clear();
            sentOffset = offset;
            sequence = 0;
            pendingCount = 0;
            byte[] remaining = ByteUtils.copyFrom(fileData, offset);
            int numFullBlocksRemaining = remaining.length / 1024;
            int leftSize = remaining.length % 1024;
            if (leftSize != 0) ++numFullBlocksRemaining;
            for (int i = 0; i < numFullBlocksRemaining; i++) {
                if (i < numFullBlocksRemaining - 1) {
                    byte[] block = ByteUtils.copyRange(remaining, i * 1024, 1024);
                    blockQueue.add(createBlock(sentOffset, i, block));
                } else {
                    byte[] block = ByteUtils.copyRange(remaining, i * 1024, leftSize == 0 ? 1024 : leftSize);
                    blockQueue.add(createBlock(sentOffset, i, block));
                }
            }
        }
    }




    /** 通知升级状态 */
    public static void notifyState(int code, String message, float progress,
            byte[] data) {
        // Codes 1, 3, 4 and 6 end the session: clearing upgrading stops sendWithRetry from writing
        // and lets start3 run again.
        if (code == 3 || code == 4 || code == 1 || code == 6) {
            upgrading = false;
            LogHelper.logInfo("升级："
                    + "Event：" + "code：" + code + "  message:" + message);
            String detail = "value:" + "升级：" + "Event：" +
                    "code：" + code + "  message:" + message + "data:" +
                    ByteUtil.bytes2HexString(data);
        }
        if (callback != null) {
            callback.onUpgradeEvent(code, message,progress, data);
        } else {
            LogHelper.logInfo("mCallback == null" );
        }
    }

    /** 通知升级状态 */
    public static void notifyProgress(int code, String message, float progress,
            byte[] data) {
        notifyState(code, message, progress, data);
    }

    /** 发送下一个块 */
    public static void continueSending() {
        sendNextBlock();
    }


    public static int getPendingCount() {
        return pendingCount;
    }

    public static void setUpgrading(boolean upgrading) {
        BoxOtaUpgrader.upgrading = upgrading;
    }

    public static Queue getBlockQueue() {
        return blockQueue;
    }

    public static void setPendingCount(int pendingCount) {
        BoxOtaUpgrader.pendingCount = pendingCount;
    }

    /** 发送数据块 */
    public static void sendWithRetry(byte[] data) {
        // Once upgrading is false, nothing is written. A failed write is retried up to 5 times,
        // 100 ms apart, before code 6 is reported. Sequence advances after every call that gets
        // past this check, even a failed one; e.g. 255 becomes 0.
        if (!upgrading) {
            return;
        }
        boolean writeInitiated = BleGattManager.writeData(data);
        int retryCount = 0;
        while (!writeInitiated) {
            String logContent = "发送结果：" + writeInitiated + "  数据：" + ByteUtil.bytes2HexString(data);
            if (retryCount < 5) {
                retryCount++;
                sleep(100);
                writeInitiated = BleGattManager.writeData(data);
            } else {
                LogHelper.logError("数据发送失败   " + logContent);
                notifyState(6, "数据发送异常", 0, data);
                break;
            }
        }
        sequence = ((++sequence) % 0x100);
    }

    public static void sleep(int time) {
        sleepQuietly(time);
    }

    /**
     * Little-endian: 1024 becomes 00 04 00 00.
     */
    public static byte[] intToBytes(int value) {
        byte[] arr = new byte[4];
        arr[0] = (byte) (value & 0xFF);
        arr[1] = (byte) ((value >> 8) & 0xFF);
        arr[2] = (byte) ((value >> 16) & 0xFF);
        arr[3] = (byte) ((value >> 24) & 0xFF);
        return arr;
    }


    public static void logDataId() {
        String log = "发送数据ID:" + ByteUtil.bytes2HexString(dataId);
        // Resetting sequence and otaStarted lets a restarted session send the start command again,
        // with sequence counting from 0.
        sequence = 0;
        otaStarted = false;
        BleGattManager.writeData(dataId);
    }

    //发送ota升级命令
    public static synchronized void sendOtaCommand() {
        // Command 0x91 with subcommand 0x01, sent 500 ms after startUpgrade and again whenever
        // message type 146 arrives.
        byte[] payload = new byte[]{(byte) 0x01};
        byte[] data = buildPacket(0x91, payload);
        String log = "发送数据OTA:" +
                ByteUtil.bytes2HexString(data);
        sendWithRetry(data);
    }

    //发送块数据
    public static void sendNextBlock() {
        // Each call starts a new thread that sends one block: the 0xA0 header packet, then each
        // continuation as 0x20, 10 ms apart. pendingCount grows only after the whole block is
        // written. An empty queue sends nothing, and the next block waits for the device's
        // transfer result.
        new Thread() {
            @Override
            public void run() {
                if (!getBlockQueue().isEmpty()) {
                    ZkBlockData block = (ZkBlockData) getBlockQueue().poll();
                    if (block == null) {
                        return;
                    }
                    byte[] data = buildPacket(0xA0, block.getA1_data());
                    sendWithRetry(data);
                    int size = block.getA1_data().length;
                    List<byte[]> a2List = block.getA2_data_list();
                    if (a2List != null && !a2List.isEmpty()) {
                        for (int i = 0; i < a2List.size(); i++) {
                            BoxOtaUpgrader.sleep(10);
                            byte[] pac = buildPacket(0x20, a2List.get(i));
                            sendWithRetry(pac);
                            size += a2List.get(i).length;
                        }
                    }

                    setPendingCount(getPendingCount() + 1);
                }
            }
        }.start();
    }

    /** 将当前文件和要发送的块信息发送到耳机盒 */
    public static synchronized void sendStartCommand() {
        // Command 0x91 with payload 0x02, then FILLER, then fileCrc.
        if (otaStarted) {
            return;
        }
        otaStarted = true;
        byte[] fileLengthBytes = new byte[]{(byte) 0x02};
        fileLengthBytes = ByteUtils.concat(fileLengthBytes, FILLER);
        fileLengthBytes = ByteUtils.concat(fileLengthBytes, fileCrc);
        byte[] data = buildPacket(0x91, fileLengthBytes);
        sendWithRetry(data);
    }

    public static void start3(String filePath, UpgradeCallback callback) {
        // Ignored while an upgrade is active. retryCount is reset, so the limit on 0x40 retries
        // applies per call.
        if (upgrading) {
            return;
        }
        upgrading = true;
        retryCount = 0;
        BoxOtaUpgrader.filePath = filePath;


        BoxOtaUpgrader.callback = callback;
        startUpgrade();
    }

    public static void stop() {
        try {
            synchronized (lock) {
                // Clearing upgrading first makes any later sendWithRetry call return without
                // writing.
                upgrading = false;
                blockQueue.clear();
                BleGattManager.disconnectGatt();
            }
        } catch (Exception ex) {
            LogHelper.logError(ex);
        }
    }
}
