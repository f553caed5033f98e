package unnamed;

import com.sd.quantum.ble.table.LocalCipherSeed;

import java.util.ArrayList;
import java.util.List;

public class LocalCipherStore {

    public static String unknownLabel = "未知";

    public static String lastValue = "0";
    public static String unknownTag = "UNKNOWN@";

    public static String text = "";

    public static boolean flag;

    public static byte[] keyBytes = new byte[]{0, 0, 0, 0};

    public static final byte[] zeroBytes = new byte[]{0, 0, 0, 0};

    public static final List<LocalCipherSeed> cipherSeeds = new ArrayList<>();

    /**
     * Resets the outer strings and every Session field to their start values. flag, keyBytes and
     * cipherSeeds keep their current values.
     */
    public static void clear() {
        LocalCipherStore.lastValue = "0";
        LocalCipherStore.text = "";
        LocalCipherStore.unknownTag = "UNKNOWN@";
        LocalCipherStore.unknownLabel = "未知";

        // 清除会话状态
        Session.code = 0;
        // payload and key become empty arrays, not null.
        Session.payload = new byte[0];
        Session.key = new byte[0];
        Session.token = "";
        Session.message = "";
    }

    public static final class Session {

        public static int code;

        public static byte[] payload;

        public static byte[] key;

        public static String token;

        public static String message;

        /**
         * Resets only token and message. code, payload and key keep their values.
         */
        public static void clear() {

            Session.token = "";
            Session.message = "";
        }
    }
}
