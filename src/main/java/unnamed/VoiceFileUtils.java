/*
 * Helpers for voice data held as hex text: checking for the header marker, splitting hex data into
 * numbered packets, reading a file into a string, and recording a shared voice file in the LitePal
 * database. saveSharedVoice first checks the header with isGdvHeader, skips paths already
 * recorded, and then fills the stored record from fields that GdvVoiceDataBuilder parses out of
 * the header.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.sd.quantum.ble.model.GdvVoiceData;
import com.sd.quantum.ble.model.GdvVoiceDataBuilder;
import com.sd.quantum.ble.model.ShortResult;
import com.sd.quantum.ble.table.LocalSharedVoice;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.litepal.LitePal;
import com.sd.quantum.ble.sm2.ByteUtil;

public class VoiceFileUtils {
    /**
     * 判断该内容是不是.gdv头信息
     *
     * @param data 数据
     * @return true 是. false 不是
     */
    public static boolean isGdvHeader(String data) {
        String headFlag = "2E676476";
        if (TextUtils.isEmpty(data)) {
            return false;
        }

        // The marker is accepted in all-lower or all-upper case only; mixed case fails, and it
        // must sit at the very start of data.
        if (!data.startsWith(headFlag.toLowerCase())) {
            return data.startsWith(headFlag);
        } else {
            return true;
        }
    }




    /**
     * 拆子包（并且加上索引）
     *
     * @param source 原数据
     * @return list
     */
    public static Queue<VoicePacket> splitToPackets(String source) {
        int perMax = 40;
        // The payload size is 40 bytes by default and 120 when budGeneration equals
        // BluetoothProfile.STATE_CONNECTED.
        if (ConnectionStatus.budGeneration.get() == BluetoothProfile.STATE_CONNECTED) {
            perMax = 120;
        }

        LinkedList<VoicePacket> results = new LinkedList<>();
        if (TextUtils.isEmpty(source)) {
            return results;
        }
        byte[] pure;

        try {
            pure = ByteUtil.hexString2Bytes(source);
        } catch (Exception e) {
            LogHelper.logError(e);
            return results;
        }

        // Data of six bytes or fewer, twelve hex characters, gives an empty queue.
        if (pure == null || pure.length <= 6) {
            return results;
        }

        try {
            // 计算数量，以及区间
            int iPackageCount = pure.length / perMax;
            if (pure.length % perMax != 0) {
                iPackageCount += 1;
            }

            int start = -1;
            int end = -1;
            for (int index = 0; index < iPackageCount; index++) {
                VoicePacket data = new VoicePacket();
                start = index * perMax;
                end = start + perMax;
                // Clamping keeps the last packet from reading past the end of the array.
                end = Math.min(pure.length, end);
                int dataLength = end - start;

                if (dataLength > 0) {
                    // Packet indexes start at 1, not 0.
                    data.index = index + 1;
                    data.payload = ByteUtils.copyRange(pure, start, dataLength);
                    results.add(data);
                }
            }
        } catch (Exception e) {
            // An error is logged, and the packets built before it are still returned.
            LogHelper.logError(e);
        }

        return results;
    }

    /***
     * 构建该文件的签名信息
     *
     * @param context 上下文
     * @param file    文件
     * @return 签名信息
     */
    public static GdvVoiceData buildGdvVoiceData(Context context, File file) {
        // A missing or unreadable file hands an empty string to the builder.
        String rData = readFileText(file);
        return GdvVoiceDataBuilder.buildGdvVoiceData(rData);
    }

    public static String readFileText(File file) {
        if (file.exists()) {
            FileInputStream fS = null;
            try {
                fS = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                int r;
                // Each byte is widened to a char from 0 to 255, so bytes map one-to-one to chars
                // with no charset decoding; a multi-byte UTF-8 character comes out as several
                // chars.
                while ((r = fS.read()) != -1)
                    sb.append((char)r);
                String txt = sb.toString();
                return txt;
            } catch (Exception e) {
                LogHelper.logError(e);
            } finally {
                IoUtils.closeQuietly(fS);
            }
        }
        // Returned both for a missing file and after a read error.
        return "";
    }


    public static ShortResult saveSharedVoice(String header, String voicePath) {
        if (!isGdvHeader(header)) {
            return new ShortResult(false,"文件头不符合格式");
        }

        // Duplicates are found by path among records whose uri_host is third-app; an existing one
        // returns success without writing anything.
        int voiceCount = LitePal.where("uri_host=? and path=?", "third-app", voicePath)
                .count(LocalSharedVoice.class);

        if (voiceCount > 0) {
            return new ShortResult(true,"已存在");
        }

        String filename = FileUtils.getFileName(voicePath);
        // Strips the first slash from the name, if one is there.
        filename = filename.replaceFirst("/", "");
        if (TextUtils.isEmpty(filename)) {
            return new ShortResult(false,"文件名为空");
        }

        // The extension check is case-sensitive, so a name ending in .GDV is rejected.
        if (voicePath.endsWith(".gdv") || voicePath.endsWith(".bin")) {
            final SimpleDateFormat DefaultFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LocalSharedVoice sharedVoice = new LocalSharedVoice();
            // The header hex supplies the limit type, limit count, end time, version and group key
            // id stored below.
            GdvVoiceData signatureData = GdvVoiceDataBuilder.buildGdvVoiceHead(header);
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            String now = DefaultFormatter.format(new Date());

            sharedVoice.setHost_path("third-app");
            sharedVoice.setUri_host("third-app");
            // The record's date and play_time get the same timestamp string.
            sharedVoice.setDate(now);
            sharedVoice.setPlay_time(now);
            sharedVoice.setName(filename);
            sharedVoice.setUuid(uuid);
            sharedVoice.setLimit_type(signatureData.getLimitType());
            sharedVoice.setLimit_count(signatureData.getLimitCount());
            sharedVoice.setEnd_time(signatureData.getLimitTime());
            sharedVoice.setVoice_version(signatureData.getVersion());
            sharedVoice.setPath(voicePath);
            sharedVoice.setGroup_key_id(signatureData.getGroupKeyId());

            sharedVoice.save();

            // A fresh save and an existing entry both report true; the message tells them apart.
            return  new ShortResult(true,"已保存");
        } else {
            return new ShortResult(false,"文件名不符合格式");
        }
    }


}
