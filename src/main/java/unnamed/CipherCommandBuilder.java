/*
 * Builds the encrypted commands of the cipher feature and parses their encrypted answers.
 * buildFramed lays out an inner frame, appends its checksum, encrypts the whole with the fixed key
 * and hands it to CommandBuilder under 0x1d and 0x20 with value 112. buildWithData encrypts a bare
 * payload once and adds no frame. On the way back, unpackPayload decrypts, parseResponseHeader
 * reads short status frames, and parseResponse checks the hash of a full answer and splits it into
 * an OperationResult.
 */
package unnamed;

import java.util.Arrays;

public class CipherCommandBuilder {

    /**
     * Request and response command bytes shared by every message built here.
     */
    private static final int CMD_REQ = 0x1d;
    /**
     * 0x20 equals the id of ChannelType.CIPHER_DISTRIBUTE, as 0x1d equals the vendor id given
     * there.
     */
    private static final int CMD_RES = 0x20;

    /**
     * Same frame as buildFramed with no extra parameters.
     */
    public static ProtocolMessage buildSimple(
            byte[] mac5, int flowNo, int opCode, byte[] reqData
    ) {
        // flowNo becomes the handle byte and mac5 the deviceId.
        return buildFramed(mac5, flowNo, opCode, new byte[0], reqData);
    }

    /**
     * Frame before outer encryption: header length, deviceId, handle, command, extraParams,
     * payload length, encrypted payload, then a hash of all preceding bytes. With a 5-byte
     * deviceId and no extras, the header length is 5 + 1 + 1 + 0 = 7.
     */
    public static ProtocolMessage buildFramed(
            final byte[] deviceId, final int handle, final int command, final byte[] extraParams, final byte[] reqData//待发送数据
    ) {
        // reqData is encrypted here on its own and again inside the whole frame at the end, so the
        // payload goes through SM4 twice.
        final byte[] encryptedPayload = CipherUtils.encrypt(reqData);
        // Only the low byte of command and of handle is kept.
        final byte[] commandName = new byte[]{(byte) command};
        final byte[] header = new byte[]{(byte) handle};
        //头部长度：从设备标识到附加参数结束
        final byte[] headerLen = new byte[]{(byte) (deviceId.length + 1 + 1 + extraParams.length)};
        // Counts the already encrypted payload bytes, not reqData.
        final byte[] dataPayloadLen = new byte[]{(byte) encryptedPayload.length};

        // Starting from an empty array lets each concat append one field in frame order.
        byte[] data = ByteUtils.concat(new byte[0], headerLen);

        data = ByteUtils.concat(data, deviceId);

        data = ByteUtils.concat(data, header);
        data = ByteUtils.concat(data, commandName);

        data = ByteUtils.concat(data, extraParams);
        // PKCS#7 padding makes a 10-byte reqData 16 bytes and a 16-byte one 32, so this length is
        // always a multiple of 16 and has to stay at most 255 to fit its byte.
        data = ByteUtils.concat(data, dataPayloadLen);
        data = ByteUtils.concat(data, encryptedPayload);

        // The hash covers everything from the header length byte through the payload and is
        // appended before the whole frame is encrypted.
        byte[] hash = ChecksumUtils.checksum(data);
        data = ByteUtils.concat(data, hash);

        // The outer encryption also uses the fixed key and covers the checksum as well.
        byte[] encrypt = CipherUtils.encrypt(data);
        return CommandBuilder.buildWithPayload((byte) CMD_REQ, (byte) CMD_RES, 112, encrypt);
    }

    public static ProtocolMessage buildWithCode(int value) {
        // Sends only the value and no payload.
        return CommandBuilder.build((byte) CMD_REQ, (byte) CMD_RES, value);
    }

    public static ProtocolMessage buildWithData(int value, byte[] data) {
        // Unlike buildFramed, data is encrypted once, with no header and no checksum.
        byte[] content = CipherUtils.encrypt(data);
        return CommandBuilder.buildWithPayload((byte) CMD_REQ, (byte) CMD_RES, value, content);
    }

    public static byte[] unpackPayload(byte[] data) {
        // Throws IllegalArgumentException, as CipherUtils.decrypt does, when the input is not
        // whole SM4 blocks or its padding is wrong.
        return CipherUtils.decrypt(data);
    }

    /**
     * Returns null if decryption fails, the frame has 2 bytes or fewer, or byte 0 is not 3.
     * Command 3 needs at least 18 bytes and carries 16 bytes from offset 2; other commands get an
     * empty body.
     */
    public static ByteFrame parseResponseHeader(byte[] input) {
        final byte[] response = unpackPayload(input);
        if (response == null
                || response.length <= 2
                || ByteUtils.readInt(response, 0) != 3
        ) {
            return null;
        }
        final int command = ByteUtils.readInt(response, 1);
        // For example, a 20-byte answer starting 03 03 gives command 3 with bytes 2 to 17, while a
        // 17-byte one returns null.
        if (command == 3) {
            if (response.length >= 18) {
                byte[] target = ByteUtils.copyRange(response, 2, 16);
                return new ByteFrame(command, target);
            } else {
                return null;
            }
        }
        // Any other command yields an empty body, so callers only get the command.
        return new ByteFrame(command, new byte[]{});
    }

    /**
     * 解析应答数据
     */
    public static OperationResult parseResult(final byte[] input) {
        // Delegates unchanged to parseResponse.
        return parseResponse(input);
    }

    /**
     * Decrypted layout: byte 0 result code, byte 1 headLen, header from byte 2 (4-byte handle, 2
     * bytes, properties), a payload length byte, the payload, then a 4-byte hash. headLen 6 with
     * payload 4 needs 6 + 4 + 7 = 17 bytes.
     */
    public static OperationResult parseResponse(byte[] input) {
        final byte[] msgContentBytes = new byte[]{};
        if (input == null || input.length == 0) {
            // -1 marks a failure found before any field was read, and index is 0 then.
            return newResult(-1, 0, "响应内容为空", null, null, null);
        }
        final byte[] response = unpackPayload(input);
        // More than 10 bytes are required before any field is read.
        if (response == null || response.length <= 10) {
            return newResult(-1, 0, "响应内容解密后长度不够", null, null, null);
        }
        // headLen counts the header bytes from index 2, so the payload length byte sits at 2 +
        // headLen.
        final int headLen = ByteUtils.readInt(response, 1);
        final int resCode = ByteUtils.readInt(response, 0);
        // Read from the last header byte, or 0 when the response is too short to hold it.
        final int index = 1 + headLen < response.length ? ByteUtils.readInt(response, 1 + headLen) : 0;
        //不是操作成功的状态码
        if (resCode != 1) {
            // A code other than 1 returns here, before header or hash are checked, so its text
            // comes only from ErrorText.
            String msg = ErrorText.messageFor(resCode);

            return newResult(resCode, index, msg, null, null, null);
        }
        //头部数据长度有误
        if (headLen < 6) {
            return newResult(resCode, index, "头部数据长度小于6", null, null, null);
        }
        //数据长度不够，内容为空
        if (response.length < 2 + headLen + 1) {
            // This makes sure the payload length byte at 2 + headLen exists before it is read.
            return newResult(resCode, index, "数据长度不够，内容为空", null, null, null);
        }
        //句柄信息
        byte[] byteHandle = ByteUtils.copyRange(response, 2, 4);
        //特征值数据
        byte[] propertyMessage = headLen > 6 ? ByteUtils.copyRange(response, 8, headLen - 6) : msgContentBytes;
        //返回数据负载的数据长度
        int dataPayLen = ByteUtils.readInt(response, 2 + headLen);
        //数据负载与哈希值超出应答长度
        if (dataPayLen < 0 || response.length < headLen + dataPayLen + 7) {
            // The hash covers index 1 through the payload, leaving out the result code byte. For
            // example, headLen 8 with an empty payload needs 15 bytes: bytes 1 to 10 are hashed
            // and the tag is read from 11 to 14.
            return newResult(resCode, index, "数据长度不够，内容为空", null, null, null);
        }
        //返回数据负载
        byte[] dataPayload = ByteUtils.copyRange(response, 2 + headLen + 1, dataPayLen);
        //哈希计算前数据
        byte[] dataHashPrecd = ByteUtils.copyRange(response, 1, headLen + dataPayLen + 2);
        //接收的哈希值
        byte[] dataHash = ByteUtils.copyRange(response, headLen + dataPayLen + 3, 4);
        //计算哈希值
        byte[] targetHash = ChecksumUtils.checksum(dataHashPrecd);
        //进行结果验证
        if (!Arrays.equals(dataHash, targetHash)) {
            new StringBuilder()
                    .append("哈希值不对:")
                    .append("计算哈希内容：").append(ByteUtils.toHexString(dataHashPrecd))
                    .append("\n")
                    .append("哈希值：").append(ByteUtils.toHexString(dataHash))
                    .append("\n")
                    .append("计算哈希：").append(ByteUtils.toHexString(targetHash));

            // A hash mismatch reports result code 0 instead of the received code.
            return newResult(0, index, "哈希值不对", null, null, null);
        }
        // Only this path fills handle, properties and payload; every failure above passes nulls,
        // so callers must check the code before using them. With headLen 8, the properties are
        // bytes 8 and 9.
        return newResult(resCode, index, "操作成功", byteHandle, propertyMessage, dataPayload);
    }

    /**
     * OperationResult takes index before resCode, the reverse of this method's order.
     */
    public static OperationResult newResult(
            int resCode, int index, String msg, byte[] byteHandle,
            byte[] propertyMessage, byte[] dataPayload
    ) {
        // Calling the constructor in this method's own order would swap index and code, so the
        // order is kept here.
        return new OperationResult(index, resCode, msg, byteHandle, propertyMessage, dataPayload);
    }

}
