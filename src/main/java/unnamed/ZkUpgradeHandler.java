/*
 * Handles the ZK_UPGRADE channel for a Transport. sendCommand frames raw bytes as command 0x04,
 * and both notifications and responses for command 0x04 are parsed into calls on one optional
 * ZkUpgradeCallback. Opcode 0xA0 produces a ZkUpgradeRespData with offset, chunk size and accept
 * value, and 0xA3 reports an error code through onResetOffsetResult. Responses also carry 0xA4
 * progress and 0xE4 secondary-offline events. The listener field is shared by both parse paths and
 * may be null, in which case parsed results are dropped. The error, failure, start and stop hooks
 * do nothing.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ZkUpgradeRespData;

public class ZkUpgradeHandler extends NotificationRegistration {

    public ZkUpgradeCallback listener = null;

    public ZkUpgradeHandler(Transport device) {
        super(ChannelType.ZK_UPGRADE, device);
    }

    @Override
    public void onError(ErrorPacket connection, CommandPacket for_command) {
        switch (connection.getStatus()) {
            case FEATURE_SPECIFIC:
                break;
        }
    }

    @Override
    public void onFailed(Packet connection, Reason reason) {
    }

    @Override
    public void onNotification(BinaryMessage binaryMessage) {
        // Only command 0x04 is handled, and other packets are ignored.
        if (binaryMessage.getCommand() == 0x04) {
            byte[] data = binaryMessage.getBytes();
            if (data == null || data.length < 1) {
                return;
            }
            int op = ByteUtils.readInt(data, 0);
            if (op == 0xA0) {
                //收到响应
                ZkUpgradeRespData response = new ZkUpgradeRespData();
                // The notification layout is byte 0 opcode, bytes 1-4 offset, bytes 5-8 chunk size
                // and byte 9 accept, so 10 bytes are needed. A shorter 0xA0 still reaches the
                // listener, marked with result code 0.
                if (data.length >= 10) {
                    response.setResult_code(1);
                    byte[] offset = ByteUtils.copyRange(data, 1, 4);
                    response.setOffset(ZkUpgrader.bytesToInt(offset));
                    byte[] chunkSize = ByteUtils.copyRange(data, 5, 4);
                    response.setChunk_size(ZkUpgrader.bytesToInt(chunkSize));
                    response.setAccept(data[9] & 0xFF);
                } else {
                    response.setResult_code(0);
                }
                if (listener != null) {
                    listener.onUpgradeResponse(response);
                }
            } else if (op == 0xA3) {
                //Error消息
                if (data.length >= 2) {
                    int errorCode = data[1] & 0xFF;
                    if (listener != null) {
                        listener.onResetOffsetResult(errorCode);
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(DataMessage dataMessage, CommandPacket commandPacket) {
        if (dataMessage.getCommand() == 0x04) {

            byte[] data = dataMessage.getPayload();

            if (data == null || data.length < 5) {
                return;
            }

            // The payload layout has the type at byte 1, the value length at byte 4 and the value
            // from byte 5. Both are masked to 0-255 so that values such as 0xE4 do not compare as
            // negative.
            int mType = data[1] & 0xff;//需要转换成无符号
            int mValueLen = data[4] & 0xff;

            // 0xE4 is handled before the length check, so the 5-byte header is all it needs.
            if (mType == 0xe4) {
                if (listener != null) {
                    listener.onSecondaryOffline();
                }
            } else {

                // Drops payloads whose declared value length runs past the end. For example, a
                // length byte of 9 needs at least 14 bytes.
                if (data.length < 5 + mValueLen) {
                    return;
                }
                //CMD_OTA_REQUEST = 0xA0,(同时也是响应的data里头的opcode)
                if (mType == 0xA0) {
                    // Offset sits at bytes 5-8, chunk size at 9-12 and accept at 13, so 14 bytes
                    // are needed. A shorter payload is reported as code 1000 through
                    // onResetOffsetResult and logged.
                    if (data.length >= 14) {
                        ZkUpgradeRespData response = new ZkUpgradeRespData();
                        response.setResult_code(1);
                        byte[] offset = ByteUtils.copyRange(data, 5, 4);
                        response.setOffset(ZkUpgrader.bytesToInt(offset));
                        byte[] chunkSize = ByteUtils.copyRange(data, 9, 4);
                        response.setChunk_size(ZkUpgrader.bytesToInt(chunkSize));
                        response.setAccept(data[13] & 0xFF);
                        if (listener != null) {
                            listener.onUpgradeResponse(response);
                        }
                    } else {
                        //数据长度不足
                        if (listener != null) {
                            listener.onResetOffsetResult(1000);
                        }
                        LogHelper.logWarn("CMD_OTA_REQUEST数据长度不足：" + data.length);
                    }
                } else if (mType == 0xA3) {
                    //错误
                    int error = data[5] & 0xFF;
                    if (listener != null) {
                        listener.onResetOffsetResult(error);
                    }
                } else if (mType == 0xA4) {
                    // 0xA3 errors and 0xA4 progress both take their single value from byte 5, the
                    // first value byte, read unsigned.
                    int progress = data[5] & 0xFF;
                    if (listener != null) {
                        listener.onBlockResult(progress);
                    }
                }
            }
        }
    }

    public void sendCommand(byte[] commandData) {
        // Uses command 0x04, the same number that both receive paths check for.
        send(CommandBuilder.buildWithPayload(
                getVendorId(),
                getFeatureId(),
                (byte) 0x04,
                commandData
        ));
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setListener(ZkUpgradeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public long getTimeout() {
        return super.getTimeout();
    }

    @Override
    public void onStopped() {

    }


}
