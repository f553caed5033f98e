/*
 * Reads, deletes and renames a seed's recordings through LitePal, choosing the LocalVoiceFile or
 * LocalWavFile table by the VoiceData type that listByCipher sets. Callers list first, then pass a
 * returned VoiceData back to delete or rename, which find the row again by its uuid.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.modelv.VoiceData;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings made with one seed: encrypted ones (LocalVoiceFile, type "gdv") and plain ones
 * (LocalWavFile, type "wav"), found by the seed content they were recorded with.
 */
public class VoiceRecords {

    /**
     * Encrypted rows come first, then plain ones; a content with no match in either table gives an
     * empty list, never null.
     */
    public static List<VoiceData> listByCipher(String content) {
        List<VoiceData> list = new ArrayList<>();
        for (LocalVoiceFile f : LitePal.where("cipher_content = ?", content).find(LocalVoiceFile.class)) {
            list.add(new VoiceData().setUuid(f.getUuid()).setName(f.getName()).setPath(f.getPath()).setSend_to(f.getSend_to()).setType("gdv"));
        }
        for (LocalWavFile f : LitePal.where("cipher_content = ?", content).find(LocalWavFile.class)) {
            list.add(new VoiceData().setUuid(f.getUuid()).setName(f.getName()).setPath(f.getPath()).setSend_to(f.getSend_to()).setType("wav"));
        }
        return list;
    }

    /** Removes the file and its row. */
    public static void delete(VoiceData voice) {
        FileUtils.deleteFile(voice.getPath());
        // Any type other than "gdv" is taken as a WAV row; the file on disk is removed before its
        // row.
        LitePal.deleteAll("gdv".equals(voice.getType()) ? LocalVoiceFile.class : LocalWavFile.class, "uuid = ?", voice.getUuid());
    }

    public static RenameResult rename(Context context, VoiceData voice, String name) {
        Class<?> table = "gdv".equals(voice.getType()) ? LocalVoiceFile.class : LocalWavFile.class;
        // LitePal's findFirst returns null when no row has this uuid, and that null is handed on
        // to renameFile as it is.
        Object row = LitePal.where("uuid = ?", voice.getUuid()).findFirst(table);
        return CipherFileUtils.renameFile(context, row, name, voice.getType());
    }
}
