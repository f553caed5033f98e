package unnamed;

import com.sd.quantum.ble.table.LocalCipherSeed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app knows of the connected earbud's cipher (MeetingCipherSync fills it): which cipher
 * it uses (forWhat "1" default key, "3" a seed, "4" a meeting key, "0" unknown), that seed's uuid,
 * content and name, the 4-byte tag of its key, and the meeting key details (keyInfo).
 */
public class LocalCipherStore {

    public static String seedName = "未知";

    public static String forWhat = "0";
    public static String seedContent = "UNKNOWN@";

    public static String uuid = "";

    public static boolean flag;

    public static byte[] keyBytes = new byte[]{0, 0, 0, 0};

    public static final byte[] zeroBytes = new byte[]{0, 0, 0, 0};

    /** The tag of the default key: all zero, like the default seed (SeedScrambler.findSeedByHash). */
    public static final byte[] defaultKeyBytes = zeroBytes;

    public static final List<LocalCipherSeed> cipherSeeds = new ArrayList<>();

    /** The meeting key of the earbud: its state code, payload, key, group token and group name. */
    public static final Session keyInfo = new Session();

    /**
     * Resets the outer strings and every Session field to their start values. flag, keyBytes and
     * cipherSeeds keep their current values.
     */
    public static void clear() {
        LocalCipherStore.forWhat = "0";
        LocalCipherStore.uuid = "";
        LocalCipherStore.seedContent = "UNKNOWN@";
        LocalCipherStore.seedName = "未知";

        // 清除会话状态
        keyInfo.code = 0;
        // payload and key become empty arrays, not null.
        keyInfo.payload = new byte[0];
        keyInfo.key = new byte[0];
        keyInfo.token = "";
        keyInfo.message = "";
    }

    public static final class Session {

        public int code;

        public byte[] payload;

        public byte[] key;

        public String token;

        public String message;

        /**
         * Resets only token and message. code, payload and key keep their values.
         */
        public void clear() {

            token = "";
            message = "";
        }
    }
}
