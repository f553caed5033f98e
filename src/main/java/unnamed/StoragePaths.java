/*
 * Fixed external-storage directories for PCM and WAV audio, resolved once when the class loads,
 * each ending with a slash.
 */
package unnamed;

import android.os.Environment;

public class StoragePaths {


    public static final String PCM_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.sd.quantum.ble/stt_pcm/";
    public static final String WAV_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.sd.quantum.ble/stt_wav/";


}
