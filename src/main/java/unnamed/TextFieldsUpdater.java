package unnamed;

import android.content.Context;

public class TextFieldsUpdater {

    /**
     * Writes url, path, version and size for the given type to SharePrefs, one call each.
     */
    public static void updateTextFields(Context context, int type, boolean isSelected, String filePath, String url, String version, String size) {
        SharePrefs.setFirmwareUrl(context, type, url);
        SharePrefs.setFirmwarePath(context, type, filePath);
        SharePrefs.setFirmwareVersion(context, type, version);
        SharePrefs.setFirmwareSize(context, type, size);
    }
    
}
