/*
 * Groups static helpers for a Bluetooth box: parsing a firmware report and sending a status query.
 * parseFirmware cuts fixed byte ranges out of a received frame and converts them to strings and a
 * flag. sendZkQuery forwards a flag to the earbud controller reached through EventBus.
 */
package unnamed;

import com.sd.quantum.ble.gaia.data.ZKBoxFirmware;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 *  Zk盒子专属监听
 */
public class ListenerRegistry {

    public static void handleCommand(CommandListener commandListener) {
    }


    public static void handleSink(SinkListener sinkListener) {
    }

    /**
     * 构建ZK固件版本和硬件版本号
     */
    public static ZKBoxFirmware parseFirmware(byte[] bytes) {
        try {
            byte[] recData = bytes;
            // Byte 1 is the command code. The mask gives 0 to 255, because Java bytes are signed.
            int recCode = recData[1] & 0xFF;
            // command code of a firmware report
            if (recCode != 6) {
                return null;
            }
            //状态码
            byte[] stateCodeBytes = ByteUtils.copyRange(bytes, 2, 20);
            //蓝牙MAC
            byte[] macBytes = ByteUtils.copyRange(bytes, 22, 6);
            //固件版本号
            byte[] versionBytes = ByteUtils.copyRange(bytes, 28, 10);
            //hardware version
            byte[] hardware = ByteUtils.copyRange(bytes, 38, 32);
            //是否有升级
            byte[] isUpgrade = ByteUtils.copyRange(bytes, 70, 1);

            //状态码
            String stateCode = ByteUtils.hexToString(ByteUtil.bytes2HexString(stateCodeBytes));
            //蓝牙MAC
            StringBuilder macBuilder = new StringBuilder("");
            for (byte b : macBytes) {
                // Formatting a Byte with %02x prints its unsigned value as two hex digits. A
                // negative byte prints as its unsigned form, for example ab rather than a minus
                // sign.
                macBuilder.append(String.format("%02x:", b));
            }
            // Removes the trailing colon. The result is then uppercased, so six bytes become a
            // string like AB:CD:EF:01:02:03.
            macBuilder.replace(macBuilder.length() - 1, macBuilder.length(), "");
            String mac = macBuilder.toString().toUpperCase();
            String version = ByteUtils.hexToString(ByteUtil.bytes2HexString(versionBytes));
            String hardwareStr = ByteUtils.hexToString(ByteUtil.bytes2HexString(hardware));
            boolean enableUpgrade = (isUpgrade[0] & 0xFF) == 1;
            ZKBoxFirmware zkBoxFirmware = new ZKBoxFirmware(recCode,
                    version, macBytes, mac,
                    stateCode, hardwareStr, enableUpgrade);
            return zkBoxFirmware;
        } catch (Exception ex) {
            // Any exception, including an index error from a report that is too short, ends in
            // this log call and a null result.
            LogHelper.logError(ex);
            return null;
        }
    }

    public static void handleLanguage(LanguageListener languageListener) {
    }

    public static void handlePosition(PositionListener positionListener) {
    }

    public static void handleKey(KeyResultCallback keyCallback2) {
    }

    /**
     * 发送自定义的ZK查询指令
     */
    public static void sendZkQuery(int flag) {
        try {
            // When no controller is present, nothing is sent. Exceptions are logged and not
            // rethrown.
            EarbudController earbudController = EventBus.getQtilManager().getEarbudController();
            if (earbudController != null) {
                earbudController.sendStatusQuery(flag);
            }
        } catch (Exception ex) {
            LogHelper.logError("sendZkQueryCommand:" + ex);
        }
    }

    public static void handleVoiceStatus(VoiceStatusListener voiceStatusListener) {
    }
}
