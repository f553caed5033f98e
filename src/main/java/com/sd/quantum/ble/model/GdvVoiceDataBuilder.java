/*
 * Parses a hex string holding .gdv data into a GdvVoiceData, returning a partly filled object
 * instead of throwing when the input is null, lacks the header or is too short. Both public
 * builders share the same checks and offsets. They differ only in that the full builder also hands
 * the text after offset 60 to VoiceFileUtils.splitToPackets for version 0002. The private helpers
 * convert hex text to numbers or strings through ByteUtil and ByteUtils, logging and returning 0
 * or an empty string on failure.
 */
package com.sd.quantum.ble.model;

import java.util.Queue;

import unnamed.LogHelper;
import unnamed.VoiceFileUtils;
import unnamed.VoicePacket;
import com.sd.quantum.ble.sm2.ByteUtil;
import unnamed.ByteUtils;

public class GdvVoiceDataBuilder {

    /**
     * 解析十六进制的 .gdv 数据：
     * 文件头 '2E676476'（".gdv" 的 UTF-8 编码），随后 4 位版本号。
     * 版本 0001：其后直接为语音包数据。
     * 版本 0002：其后为 32 位组密钥ID、4 位限制类型、4 位使用次数、8 位使用期限，再接语音包数据。
     */
    public static GdvVoiceData buildGdvVoiceData(String source) {
        // Created first so that every early return still yields a non-null result with an empty
        // packet queue.
        GdvVoiceData voiceData = new GdvVoiceData();
        if(source==null){
            return voiceData;
        }
        // Accepts the header in all-upper or all-lower hex only; mixed case is rejected. The
        // stored frame head is always the upper-case form.
        if(!source.startsWith("2E676476")
        && !source.startsWith("2E676476".toLowerCase())){
            return voiceData;
        }
        voiceData.setFrameHead("2E676476");
        // The header is 8 characters and the version 4 more, so input of 8 to 11 characters
        // returns with only the frame head set.
        if(source.length()<12){
            return voiceData;
        }
        String version = source.substring(8,12);
        voiceData.setVersion(version);
        // Any version other than 0001 or 0002 reaches the final return with the version set and no
        // packets parsed.
        if("0001".equals(version)){
            Queue<VoicePacket> voicePackets = VoiceFileUtils.splitToPackets(source.substring(12));
            voiceData.setVoiceData(voicePackets);
            return voiceData;
        }else if("0002".equals(version)){
            // The 0002 layout needs 60 characters: header 8 + version 4 + group key id 32 + limit
            // type 4 + count 4 + time 8. Shorter input keeps the version but no limit fields.
            if(source.length()<60){
                return voiceData;
            }
            // The slices are 12–44 group key id, 44–48 limit type, 48–52 count and 52–60 time. All
            // are kept as hex text, not converted to numbers.
            String groupKeyId = source.substring(12, 44);
            String limitType = source.substring(44, 48);
            String limitCount = source.substring(48, 52);
            String limitTime = source.substring(52, 60);
            voiceData.setGroupKeyId(groupKeyId);
            voiceData.setLimitType(limitType);
            voiceData.setLimitTime(limitTime);
            voiceData.setLimitCount(limitCount);
            Queue<VoicePacket> voicePackets = VoiceFileUtils.splitToPackets(source.substring(60));
            voiceData.setVoiceData(voicePackets);
        }
        return voiceData;
    }

    /**
     * 与 buildGdvVoiceData 相同，但版本 0002 只解析头部字段，不解析语音包数据。
     */
    public static GdvVoiceData buildGdvVoiceHead(String source) {
        GdvVoiceData voiceData = new GdvVoiceData();
        if(source==null){
            return voiceData;
        }
        if(!source.startsWith("2E676476") && !source.startsWith("2E676476".toLowerCase())){
            return voiceData;
        }
        voiceData.setFrameHead("2E676476");
        if(source.length()<12){
            return voiceData;
        }
        String version = source.substring(8,12);
        voiceData.setVersion(version);
        // Version 0001 still splits packets here, as the full builder does; only the 0002 branch
        // skips them.
        if("0001".equals(version)){
            Queue<VoicePacket> voicePackets = VoiceFileUtils.splitToPackets(source.substring(12));
            voiceData.setVoiceData(voicePackets);
            return voiceData;
        }else if("0002".equals(version)){
            if(source.length()<60){
                return voiceData;
            }
            String groupKeyId = source.substring(12, 44);
            String limitType = source.substring(44,48);
            String limitCount = source.substring(48,52);
            String limitTime = source.substring(52,60);
            voiceData.setGroupKeyId(groupKeyId);
            voiceData.setLimitType(limitType);
            voiceData.setLimitTime(limitTime);
            voiceData.setLimitCount(limitCount);
        }
        return voiceData;
    }

    /**
     * Not used by the methods shown here. A null source gives 0 and is logged, so 0 cannot be told
     * apart from a failure.
     */
    private static long translateByteToLong(String source) {
        long value;
        try {
            value = ByteUtils.readLong(ByteUtil.hexString2Bytes(source), 0, 8);
        } catch (Exception e) {
            LogHelper.logError(e);
            value = 0;
        }
        return value;
    }

    /**
     * Decodes the hex, reads four bytes from offset 0 and narrows the result to int. Any exception
     * yields 0 after logging, so a parsed 0 looks the same as a failure.
     */
    private static int translateByteToInt(String source) {
        int value;
        try {
            value = (int) ByteUtils.readLong(ByteUtil.hexString2Bytes(source), 0, 4);
        } catch (Exception e) {
            LogHelper.logError(e);
            value = 0;
        }
        return value;
    }

    /**
     * Decodes hex to bytes and builds a String with the platform default charset. On failure it
     * logs and returns an empty string.
     */
    private static String translateByteToString(String source) {
        String value;
        try {
            value = new String(ByteUtil.hexString2Bytes(source));
        } catch (Exception e) {
            LogHelper.logError(e);
            value = "";
        }
        return value;
    }
}
