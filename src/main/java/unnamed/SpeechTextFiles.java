/*
 * Works on LocalSpeechText rows stored through LitePal. rename checks the new name and refuses one
 * already used by any row. It then renames the file on disk and saves the new name, path and
 * update time, and each outcome maps to an AppConstants code in a RenameResult. prepareShare sets
 * send_to on the row with the given uuid.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalSpeechText;

import org.litepal.LitePal;

import java.io.File;

/**
 * Saved speech-to-text recordings (LocalSpeechText with their wav files): rename, share marking,
 * and the flag telling the list screen to reload after a change made elsewhere.
 */
public class SpeechTextFiles {
    /**
     * Static and public so that any screen can set or read it; the methods here neither set nor
     * clear it.
     */
    public static boolean needsRefresh = false;

    /**
     * newName is the name without ".wav"; the file is renamed in its folder and the row updated.
     */
    public static RenameResult rename(Context context, LocalSpeechText text, String newName) {
        if (TextUtils.isEmpty(newName)) {
            return new RenameResult(false, AppConstants.RENAME_EMPTY_NAME);
        }
        if (!CipherFileUtils.NAME_PATTERN.matcher(newName).matches()) {
            return new RenameResult(false, AppConstants.RENAME_INVALID_NAME);
        }
        String fileName = newName + ".wav";
        // Both sides are lower-cased, so "Talk.wav" counts as taken when "talk.wav" exists. The
        // recording's own row is matched too, so renaming to its current name is refused.
        if (LitePal.where("lower (name) = ?", fileName.toLowerCase()).findFirst(LocalSpeechText.class) != null) {
            return new RenameResult(false, AppConstants.RENAME_NAME_EXISTS);
        }
        String oldPath = text.getPath();
        // The row is saved only after the file rename succeeds, so a failed rename leaves both the
        // file and the row as they were.
        if (TextUtils.isEmpty(oldPath) || !FileUtils.rename(oldPath, fileName)) {
            return new RenameResult(false, AppConstants.RENAME_FAILED);
        }
        // The new path keeps the old folder: /a/b/old.wav renamed to "new" becomes /a/b/new.wav.
        String newPath = new File(new File(oldPath).getParentFile(), fileName).getPath();
        text.setName(fileName).setPath(newPath).setUpdate_time(TimeFormatter.now()).save();
        return new RenameResult(true, AppConstants.RENAME_SUCCEEDED);
    }

    /**
     * Marks the recording as shared.
     */
    public static void prepareShare(String uuid) {
        // An unknown uuid matches no row and is ignored.
        LocalSpeechText text = LitePal.where("uuid = ?", uuid).findFirst(LocalSpeechText.class);
        if (text != null) {
            text.setSend_to(1).save();
        }
    }
}
