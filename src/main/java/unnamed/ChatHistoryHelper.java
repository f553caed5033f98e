/*
 * Writes the user's cover-text choice into SettingsHelper.
 */
package unnamed;

import android.content.Context;

/**
 * Saves the cover text chosen for encrypted chat text: garbled characters, a preset or a
 * server corpus (code and name), or a custom type ("CUSTOM").
 */
public class ChatHistoryHelper {

    public static void saveSelection(Context context, boolean garbled, boolean serverCorpus, String code, String name) {
        SettingsHelper.setTextEncryptShow(context, garbled);
        // The corpus flag, code and name are only written when garbled is false, so choosing
        // garbled text leaves the earlier corpus settings stored.
        if (!garbled) {
            SettingsHelper.setCorpusIsNet(context, serverCorpus);
            SettingsHelper.setQuoteType(context, code);
            SettingsHelper.setQuoteName(context, name);
        }
    }
}
