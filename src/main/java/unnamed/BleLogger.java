package unnamed;

import com.sd.quantum.ble.sm2.ByteUtil;

public class BleLogger {
  public static boolean enabled = false;

  public static void disable() {
    enabled = false;
  }

  // turns logging on and switches it off again after five seconds
  public static void enableTemporarily() {
    enabled = true;
    // Each call schedules its own disable, so an earlier call's timer can end logging before five
    // seconds pass.
    Scheduler.scheduleDelayed(5000, () -> disable());
  }

  public static void logBytes(String identifier, byte[] data) {
    if (enabled) {
      LogHelper.logInfo(identifier + "    " + ByteUtil.bytes2HexString(data));
    }
  }
}
