/*
 * Reports the processor count as Runtime.availableProcessors. Before JELLY_BEAN_MR1 it takes the
 * larger of that and a count of cpuN directories in sysfs. The directory scan briefly allows disk
 * reads under StrictMode and restores the earlier thread policy in finally.
 */
package unnamed;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class CpuCounter {

  /**
   * Returns the number of available processors.
   *
   * @return The number of available processors.
   */
  public static int getProcessorCount() {
    int result = Runtime.getRuntime().availableProcessors();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      int cpuCount = countCpuDirectories();
      // Taking the maximum keeps the runtime value when the listing fails, because the scan then
      // only reports 1.
      result = Math.max(cpuCount, result);
    }
    return result;
  }

  /**
   * Counts the cpuN entries under /sys/devices/system/cpu/, returning at least one.
   */
  public static int countCpuDirectories() {
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
    File[] files = null;
    try {
      File cpu = new File("/sys/devices/system/cpu/");
      final Pattern cpuPattern = Pattern.compile("cpu[0-9]+");
      files = cpu.listFiles(
          new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
              return cpuPattern.matcher(filename).matches();
            }
          });
    } catch (Throwable t) {
      // A failed listing leaves files null. This call only queries the log level and writes
      // nothing.
      Log.isLoggable("GlideRuntimeCompat", Log.ERROR);
    } finally {
      StrictMode.setThreadPolicy(old);
    }
    // A null listing or no matching names gives 0, which is raised to 1, so callers never get
    // zero.
    return Math.max(1, files != null ? files.length : 0);
  }
}
