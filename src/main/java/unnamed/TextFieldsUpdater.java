package unnamed;

import android.content.Context;

public class TextFieldsUpdater {

    /**
     * Writes url, path, version and size for the given type to SettingsHelper, one call each.
     */
    public static void updateTextFields(Context context, int type, boolean isSelected, String filePath, String url, String version, String size) {
        SettingsHelper.setFirmwareUrl(context, type, url);
        SettingsHelper.setFirmwareInfo(context, type, filePath);
        SettingsHelper.setFirmwareVersion(context, type, version);
        SettingsHelper.setFirmwareSize(context, type, size);
    }
    
}
