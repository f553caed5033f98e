// Stands in for the earbud's firmware upgrade: the GAIA UPGRADE feature (6) of a QB-100 and the
// vendor ZK_UPGRADE feature (0x21) of a QB-200. Part of the earbud stand-in (FakeEarbud).
package com.sd.quantum.stub.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GAIA UPGRADE: commands 0 connect, 1 disconnect, 2 an upgrade message [op][length 2][data], each
 * answered by an empty response; the earbud's messages go as notification 0 in the same form.
 * It asks for the file 4096 bytes at a time, checks that what it got has the file id of SYNC_REQ
 * (the last 4 bytes of its MD5), then "restarts" on the new firmware: the link drops, and on the
 * next link it goes on with IN_PROGRESS, COMMIT and COMPLETE. A SYNC_REQ for another file while it
 * holds part of one gets ERROR_WARN 0x81.
 * <p>
 * ZK_UPGRADE: command 4 [seq][op][01][00][length][data], answered in the same form. 0xA0 starts:
 * [FFFFFFFF][last 4 bytes of SHA-256][length, little-endian]; answer 0xA0 [offset][block size 512]
 * [accept 1] (offset = what it already holds of that file), or 0xA4 [1] when that file is
 * installed. Blocks come as 0xA1 [offset][size][bytes] then 0xA2 [bytes]...; each whole block gets
 * 0xA4 [0]; after the last, when the length and SHA-256 match, 0xA4 [FF] (otherwise 0xA3 [0x10]);
 * a block out of order gets 0xA3 [33] (the app starts again from what the earbud holds). Once
 * installed, it tells its new version with the status report 0x08 as a CIPHER 0x02 notification.
 * <p>
 * The new version: the text after "FW_VERSION=" in the file, otherwise the current version with its
 * last number raised.
 */
final class UpgradeCommands {

    static final int CHUNK = 4096;

    private final FakeEarbud bud;

    private byte[] fileId;
    private byte[] partialId;
    private byte[] rebootedId;
    private ByteArrayOutputStream upload;
    private int asked;
    private boolean lastSeen;

    private byte[] zkSha, zkInstalled;
    private int zkLength;
    private ByteArrayOutputStream zkImage, zkBlock;
    private int zkBlockSize;

    UpgradeCommands(FakeEarbud bud) {
        this.bud = bud;
    }

    void linkLost() {
        zkBlock = null;
    }

    void gaia(int command, byte[] p) {
        if (command == 0 || command == 1) {
            bud.respond(FakeEarbud.UPGRADE, command, new byte[0]);
        } else if (command == 2 && p.length >= 3 && p.length == 3 + (((p[1] & 0xFF) << 8) | (p[2] & 0xFF))) {
            bud.respond(FakeEarbud.UPGRADE, 2, new byte[0]);
            message(p[0] & 0xFF, Arrays.copyOfRange(p, 3, p.length));
        } else {
            bud.error(FakeEarbud.UPGRADE, command, command == 2 ? 5 : 1);
        }
    }

    private void message(int op, byte[] d) {
        switch (op) {
            case 0x13: // SYNC_REQ [file id 4]
                fileId = Arrays.copyOf(d, 4);
                if (partialId != null && !Arrays.equals(partialId, fileId)) {
                    send(0x11, 0x00, 0x81);
                } else {
                    int resume = Arrays.equals(rebootedId, fileId) ? 3 : 0;
                    send(0x14, resume, fileId[0], fileId[1], fileId[2], fileId[3], 1);
                }
                break;
            case 0x01: // START_REQ -> START_CFM [0][battery mV 2]
                send(0x02, 0, 4000 >> 8, 4000 & 0xFF);
                if (Arrays.equals(rebootedId, fileId)) {
                    send(0x0D); // IN_PROGRESS_IND
                }
                break;
            case 0x15: // START_DATA_REQ
                upload = new ByteArrayOutputStream();
                partialId = fileId;
                lastSeen = false;
                askData();
                break;
            case 0x04: // DATA [last][bytes]
                if (upload == null || lastSeen || d.length < 1) {
                    send(0x11, 0x00, 0x40);
                    break;
                }
                upload.write(d, 1, d.length - 1);
                asked -= d.length - 1;
                lastSeen = d[0] == 1;
                if (!lastSeen && asked <= 0) {
                    askData();
                }
                break;
            case 0x16: // IS_VALIDATION_DONE_REQ
                byte[] image = upload != null ? upload.toByteArray() : new byte[0];
                byte[] md5 = digest("MD5", image);
                if (lastSeen && Arrays.equals(Arrays.copyOfRange(md5, 12, 16), fileId)) {
                    send(0x0B); // TRANSFER_COMPLETE_IND
                } else {
                    FakeEarbud.log("upgrade file does not check out: " + image.length + " bytes");
                    send(0x11, 0x00, 0x40);
                }
                break;
            case 0x0C: // TRANSFER_COMPLETE_RES [0 go on]
                if (d.length > 0 && d[0] == 0 && lastSeen) {
                    bud.version = newVersion(upload.toByteArray(), bud.version);
                    rebootedId = fileId;
                    partialId = null;
                    upload = null;
                    bud.dropLink = true; // it restarts on the new firmware
                } else {
                    abort();
                }
                break;
            case 0x0E: // IN_PROGRESS_RES
                send(0x0F); // COMMIT_REQ
                break;
            case 0x10: // COMMIT_CFM
                rebootedId = null;
                send(0x12); // COMPLETE_IND
                break;
            case 0x07: // ABORT_REQ
                abort();
                send(0x08);
                break;
            case 0x1F: // ERROR_WARN_RES [code 2]
                if (d.length == 2 && (d[1] & 0xFF) == 0x81) {
                    partialId = null;
                    upload = null;
                }
                break;
            default:
                FakeEarbud.log("upgrade message 0x" + Integer.toHexString(op) + " is not answered");
                break;
        }
    }

    private void abort() {
        partialId = null;
        rebootedId = null;
        upload = null;
    }

    private void askData() {
        asked = CHUNK;
        send(0x03, 0, 0, CHUNK >> 8, CHUNK & 0xFF, 0, 0, 0, 0); // DATA_BYTES_REQ [bytes 4][skip 4]
    }

    private void send(int op, int... data) {
        byte[] message = new byte[3 + data.length];
        message[0] = (byte) op;
        message[1] = (byte) (data.length >> 8);
        message[2] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            message[3 + i] = (byte) data[i];
        }
        bud.notifyApp(FakeEarbud.UPGRADE, 0, message);
    }

    void zk(int command, byte[] p) {
        if (command != 4 || p.length < 5 || p.length != 5 + (p[4] & 0xFF)) {
            bud.error(FakeEarbud.ZK_UPGRADE, command, command == 4 ? 5 : 1);
            return;
        }
        int seq = p[0] & 0xFF, op = p[1] & 0xFF;
        byte[] d = Arrays.copyOfRange(p, 5, p.length);
        if (op == 0xA0 && d.length == 12) {
            byte[] sha = Arrays.copyOfRange(d, 4, 8);
            int length = le32(d, 8);
            if (Arrays.equals(sha, zkInstalled)) {
                zkReply(seq, 0xA4, 1);
                return;
            }
            if (!Arrays.equals(sha, zkSha) || length != zkLength || zkImage == null) {
                zkSha = sha;
                zkLength = length;
                zkImage = new ByteArrayOutputStream();
            }
            zkBlock = null;
            int offset = zkImage.size();
            zkReply(seq, 0xA0, offset, offset >> 8, offset >> 16, offset >> 24, 0, 2, 0, 0, 1);
        } else if (op == 0xA1 && d.length >= 8 && zkImage != null && le32(d, 0) == zkImage.size()) {
            zkBlock = new ByteArrayOutputStream();
            zkBlockSize = le32(d, 4);
            zkBlock.write(d, 8, d.length - 8);
            zkSlice(seq, op);
        } else if (op == 0xA2 && zkBlock != null) {
            zkBlock.write(d, 0, d.length);
            zkSlice(seq, op);
        } else {
            FakeEarbud.log("ZK upgrade op 0x" + Integer.toHexString(op) + " out of order");
            zkBlock = null;
            zkReply(seq, 0xA3, 33);
        }
    }

    private void zkSlice(int seq, int op) {
        if (zkBlock.size() < zkBlockSize) {
            zkReply(seq, op);
            return;
        }
        byte[] block = zkBlock.toByteArray();
        zkBlock = null;
        if (block.length != zkBlockSize || zkImage.size() + block.length > zkLength) {
            zkReply(seq, 0xA3, 33);
            return;
        }
        zkImage.write(block, 0, block.length);
        zkReply(seq, 0xA4, 0);
        if (zkImage.size() == zkLength) {
            byte[] image = zkImage.toByteArray();
            byte[] sha = digest("SHA-256", image);
            zkImage = null;
            if (Arrays.equals(Arrays.copyOfRange(sha, 28, 32), zkSha)) {
                bud.version = newVersion(image, bud.version);
                zkInstalled = zkSha;
                zkReply(seq, 0xA4, 0xFF);
                // and it reports its new version at once (status report 0x08 as a notification)
                bud.notifyApp(FakeEarbud.CIPHER, 0x02, CipherCommands.sm4(CipherCommands.LINK_KEY, bud.cipher.status(0x08), true));
            } else {
                FakeEarbud.log("ZK upgrade file does not check out");
                zkReply(seq, 0xA3, 0x10);
            }
        }
    }

    private void zkReply(int seq, int op, int... value) {
        byte[] answer = new byte[5 + value.length];
        answer[0] = (byte) seq;
        answer[1] = (byte) op;
        answer[2] = 1;
        answer[4] = (byte) value.length;
        for (int i = 0; i < value.length; i++) {
            answer[5 + i] = (byte) value[i];
        }
        bud.respond(FakeEarbud.ZK_UPGRADE, 4, answer);
    }

    static String newVersion(byte[] image, String current) {
        Matcher tagged = Pattern.compile("FW_VERSION=([\\x21-\\x7E]+)").matcher(new String(image, StandardCharsets.ISO_8859_1));
        if (tagged.find()) {
            return tagged.group(1);
        }
        int cut = current.indexOf('(') >= 0 ? current.indexOf('(') : current.length();
        Matcher number = Pattern.compile("(\\d+)(\\D*)$").matcher(current.substring(0, cut));
        if (!number.find()) {
            return current + ".1";
        }
        return current.substring(0, number.start()) + (Long.parseLong(number.group(1)) + 1) + number.group(2) + current.substring(cut);
    }

    private static int le32(byte[] data, int at) {
        return (data[at] & 0xFF) | ((data[at + 1] & 0xFF) << 8) | ((data[at + 2] & 0xFF) << 16) | ((data[at + 3] & 0xFF) << 24);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
