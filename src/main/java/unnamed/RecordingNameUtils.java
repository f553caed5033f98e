/*
 * Picks a .wav name that no LocalSpeechText row already uses, querying LitePal by exact name. An
 * empty custom name, or one that sanitizes to empty, falls back to a minute-second timestamp. A
 * taken custom name gets the timestamp appended, and a taken candidate then gets _1, _2 and so on.
 */
package unnamed;

import android.text.TextUtils;

import com.sd.quantum.ble.table.LocalSpeechText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.LitePal;

public class RecordingNameUtils {

    public static String uniqueNameWithSuffix(String base) {
        // Tries suffixes 1 through 9999. If every one is taken, _10001 is returned without being
        // checked.
        for (int i = 1; i < 10000; i++) {
            String check = base + "_" + i + ".wav";
            LocalSpeechText exist = LitePal.where("name = ?", check).findFirst(LocalSpeechText.class);
            if (exist == null) return check;
        }
        return base + "_10001.wav";
    }
    public static String buildFileName(String customName) {
        if (TextUtils.isEmpty(customName)) {
            String base = timestampName();
            LocalSpeechText exist = LitePal.where("name = ?", base + ".wav").findFirst(LocalSpeechText.class);
            return exist == null ? base + ".wav" : uniqueNameWithSuffix(base);
        }
        String baseName = NameSanitizer.sanitize(customName);
        if (TextUtils.isEmpty(baseName)) {
            String base = timestampName();
            LocalSpeechText exist = LitePal.where("name = ?", base + ".wav").findFirst(LocalSpeechText.class);
            return exist == null ? base + ".wav" : uniqueNameWithSuffix(base);
        }
        LocalSpeechText existExact = LitePal.where("name = ?", baseName + ".wav").findFirst(LocalSpeechText.class);
        if (existExact == null) return baseName + ".wav";
        String withTime = baseName + timestampName();
        LocalSpeechText existWithTime = LitePal.where("name = ?", withTime + ".wav").findFirst(LocalSpeechText.class);
        return existWithTime == null ? withTime + ".wav" : uniqueNameWithSuffix(withTime);
    }

    public static String timestampName() {
        // "mmss" keeps only minutes and seconds; e.g. 14:05:07 gives "0507", so the same value
        // recurs every hour.
        SimpleDateFormat sdf = new SimpleDateFormat("mmss");
        return sdf.format(new Date());
    }
}
