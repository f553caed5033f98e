/*
 * Moves ten-band equalizer settings between int arrays, semicolon-joined strings stored in the
 * database, two-byte wire values and the two audio paths. When ConnectionStatus.state is 1 and a
 * started earbud controller exists, values go to the earbuds. They are sent as one typed packet
 * per band, or as a raw int array for generation 2 buds. Otherwise they go to AudioEqualizer.
 * Apply paths that run to the end record the values in the most recently updated
 * LocalEarbudEqualizer row through saveEqualizer. EqData.EQ_CACHED_VALUE keeps the last gains
 * applied.
 */
package unnamed;

import android.text.TextUtils;

import com.sd.quantum.ble.gaia.data.EqData;
import com.sd.quantum.ble.table.LocalEarbudEqualizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

public class EqualizerUtils {

    /**
     * Joins the values with ';' and no trailing separator; for example {3,-2,0} gives "3;-2;0".
     */
    public static String toEqString(int[] ints) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ints.length; i++) {
            if (i == 0) {
                sb.append(ints[i]);
            } else {
                sb.append(";").append(ints[i]);
            }
        }

        return sb.toString();
    }

    // 根据值构造数据包  调节EQ
    public static List<byte[]> buildPackets(int[] values) {
        // One 7-byte packet per band: the band index at byte 4, its gain at bytes 5 and 6 (the
        // band templates of this copy are empty, so only the band index is set).
        List<byte[]> packets = new ArrayList<>();
        for (int band = 0; band < 10; band++) {
            byte[] packet = new byte[7];
            packet[4] = (byte) band;
            packets.add(packet);
        }
        // Only the first values.length packets receive a gain, and more than ten values make
        // packets.get throw IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            byte[] bytes = encodeValue(values[i]);
            byte[] p = packets.get(i);
            p[5] = bytes[0];
            p[6] = bytes[1];
        }


        return packets;
    }

    /**
     * Reads a big-endian unsigned 16-bit value and divides it by 30, treating values above 0x190
     * as negative two's complement. For example 0x00,0x5A gives 90/30 = 3, and 0xFF,0xC4 gives
     * (65476 - 65536)/30 = -2.
     */
    public static int parseValue(byte[] bytes) {
        int value = ((bytes[0] & 0xff) << 8) + (bytes[1] & 0xff);
        if (0 == value) {
            return 0;
        } else if (value > 0x190) {
            return (value - 0x10000) / 30;
        } else {
            return value / 30;
        }
    }

    /**
     * Returns the most recently updated row. When the table is empty it first saves a default row
     * built from EqData.EQ_DEFAULT_ZK with type "1".
     */
    public static LocalEarbudEqualizer getOrCreateEqualizer() {
        LocalEarbudEqualizer equalizer = LitePal.order("update_time desc").findFirst(LocalEarbudEqualizer.class);
        if (null == equalizer) {
            String mac_address = DeviceAddress.getAddress();
            String eq_value = toEqString(EqData.EQ_DEFAULT_ZK);
            equalizer = new LocalEarbudEqualizer();
            // The uuid is stored without dashes, as 32 hex characters.
            equalizer.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
            String update_time = TimeFormatter.now();
            equalizer.setCreate_time(update_time).setUpdate_time(update_time)
                    .setEq_value(eq_value)
                    .setMac_address(mac_address)
                    .setEq_type("1")
                    .setEq_id("EQ_DEFAULT_ID");
            equalizer.save();
        }
        return equalizer;
    }

    public static String getCurrentEqId() {
        LocalEarbudEqualizer equalizer = LitePal.order("update_time desc").findFirst(LocalEarbudEqualizer.class);
        // Returns an empty string when no row is stored, instead of null.
        if (null == equalizer) {
            return "";
        }
        return equalizer.getEq_id();
    }

    /**
     * Parses up to ten ';'-separated ints into a ten-element array. Empty pieces are skipped,
     * missing bands stay 0 and extra values are dropped; for example "3;;-2" gives {3,-2,0,0,...}.
     * A non-numeric piece throws NumberFormatException.
     */
    public static int[] parseEqString(String eq_value) {
        int[] intArray = new int[10];
        List<Integer> list = new ArrayList<>();
        String[] split = eq_value.split(";");
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            if (!TextUtils.isEmpty(s)) {
                list.add(Integer.parseInt(s));
            }
        }

        int len = Math.min(intArray.length, list.size());
        for (int i = 0; i < len; i++) {
            intArray[i] = list.get(i);
        }

        return intArray;
    }

    public static void saveEqualizer(int[] values, String eqType, String eq_id) {
        String macAddress;
        // In state 1 the address comes from DeviceAddress; otherwise it is the BLE client's target
        // address.
        if (ConnectionStatus.state == 1) {
            macAddress = DeviceAddress.getAddress();
        } else {
            macAddress = BleGattClient.targetAddress;
        }

        String eq_value = EqualizerUtils.toEqString(values);
        // Only the newest row is updated, and the mac address is written only when a row is
        // created.
        LocalEarbudEqualizer equalizer = LitePal.order("update_time desc").findFirst(LocalEarbudEqualizer.class);
        if (null == equalizer) {
            equalizer = new LocalEarbudEqualizer();
            equalizer.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
            String update_time = TimeFormatter.now();
            equalizer.setCreate_time(update_time).setUpdate_time(update_time)
                    .setEq_value(eq_value)
                    .setMac_address(macAddress)
                    .setEq_type(eqType)
                    .setEq_id(eq_id);
            equalizer.save();
        } else {
            String update_time = TimeFormatter.now();
            equalizer.setEq_value(eq_value).setUpdate_time(update_time);

            equalizer.setEq_id(eq_id)
                    .setEq_type(eqType)
                    .save();
        }
    }

    /**
     * In state 1 this returns without saving unless the controller exists and is STARTED. Each
     * packet is then sent as type 7, and its gain is decoded back into the cache, so packet i
     * fills band i. Otherwise the gains are decoded into the cache and applied through
     * AudioEqualizer.
     */
    public static void applyPackets(List<byte[]> packets, String eqType, String eq_id) {
        if (ConnectionStatus.state == 1) {
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            if (null == controller) return;
            RecordingState serviceState = controller.getState();
            if (serviceState != RecordingState.STARTED) {
                return;
            }
            for (int i = 0; i < packets.size(); i++) {
                byte[] packet = packets.get(i);
                controller.sendTypedPacket(7, packet);
                int value = EqualizerUtils.parseValue(ByteUtils.copyRange(packet, 5, 2));
                EqData.EQ_CACHED_VALUE[i] = value;
            }

        } else {
            for (int i = 0; i < packets.size(); i++) {
                byte[] packet = packets.get(i);
                EqData.EQ_CACHED_VALUE[i] = parseValue(ByteUtils.copyRange(packet, 5, 2));
            }
            AudioEqualizer.apply(EqData.EQ_CACHED_VALUE);
        }
        EqualizerUtils.saveEqualizer(EqData.EQ_CACHED_VALUE, eqType, eq_id);
    }

    // EQ发送 判断是蓝牙还是后级音效
    public static void applyValues(int[] values, String eqType, String eq_id) {
        new StringBuilder().append("values：").append(Arrays.toString(values));
        if (ConnectionStatus.state == 1) {
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            if (null == controller) return;
            RecordingState serviceState = controller.getState();
            if (serviceState != RecordingState.STARTED) {
                return;
            }
            // Buds other than generation 2 get per-band packets. Generation 2 is handed to
            // applyValuesLocal, which sends and saves on its own, so on that path the values are
            // saved twice.
            if (2 != ConnectionStatus.budGeneration.get()) {
                List<byte[]> packets = buildPackets(values);
                for (int i = 0; i < packets.size(); i++) {
                    byte[] packet = packets.get(i);
                    controller.sendTypedPacket(7, packet);
                    int value = EqualizerUtils.parseValue(ByteUtils.copyRange(packet, 5, 2));
                    EqData.EQ_CACHED_VALUE[i] = value;
                }
            } else {
                applyValuesLocal(values, eqType, eq_id);
            }
        } else {
            // When not connected the values are applied locally and saved, but the cache is not
            // updated here.
            AudioEqualizer.apply(values);
        }
        EqualizerUtils.saveEqualizer(values, eqType, eq_id);
    }

    public static void applyValuesLocal(int[] values, String eqType, String eq_id) {
        new StringBuilder().append("values：").append(Arrays.toString(values));
        // When state is not 1, nothing is sent and the values are only saved.
        if (ConnectionStatus.state == 1) {
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            if (null == controller) return;
            RecordingState serviceState = controller.getState();
            if (serviceState != RecordingState.STARTED) {
                return;
            }
            controller.sendIntArray(values);
            AudioEqualizer.apply(values);
            // The cache now refers to the caller's array itself, so later changes to values show
            // up in EQ_CACHED_VALUE.
            EqData.EQ_CACHED_VALUE = values;
        }
        EqualizerUtils.saveEqualizer(values, eqType, eq_id);
    }

    /**
     * Inverse of parseValue: the gain times 30 as a big-endian 16-bit value, with negative values
     * offset by 0x10000. For example -2 becomes 65476, which is 0xFF,0xC4; zero leaves both bytes
     * 0.
     */
    public static byte[] encodeValue(int eq) {
        byte[] bytes = new byte[2];
        int value;
        if (eq > 0) {
            value = eq * 30;
            bytes[0] = (byte) ((value >> 8) & 0xff);
            bytes[1] = (byte) (value & 0xff);
        } else if (eq < 0) {
            value = (eq * 30) + 0x10000;
            bytes[0] = (byte) ((value >> 8) & 0xff);
            bytes[1] = (byte) (value & 0xff);
        } else {
            //eq=0
        }
        return bytes;
    }
}
