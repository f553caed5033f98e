package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.sd.quantum.ble.gaia.data.ZKBoxFirmware;

public class AppConfig {

    /**
     * Global connection and device state shared by the whole app, with defaults that apply before
     * a device is known.
     */
    public static String mode = "U";

    public static String deviceName = "";

    public static String deviceAddress = "";

    public static String deviceId = "";

    public static int limit = 16;

    public static Earbud connectedEarbud = null;

    public static ZKBoxFirmware boxFirmware = null;

    /** The firmware version text of the earbuds (ZK status 0x08). */
    public static String firmwareVersion = "";

    /** Which earbud is the main one: "L", "R", or "" while unknown. */
    public static String mainBudSide = "";

}
