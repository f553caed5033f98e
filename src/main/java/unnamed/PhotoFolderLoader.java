/*
 * Queries the media store for JPEG, PNG, JPG and GIF files, newest first, and groups the valid
 * ones into choice lists: one list of every photo first, then one per parent directory. Each row
 * becomes a PhotoEntity added both to the all-photos list and to its folder's list, and
 * isInvalidFile filters out rows whose file is missing or empty.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sd.quantum.ble.imagepicker.PhotoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads folders/albums that contain image files.
 */
public class PhotoFolderLoader {
    // images
    public static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DURATION
    };

    /**
     * Scan for photo folders
     *
     * @return Photo folders data
     */
    public static ArrayList<MediaChoices> scanFolders(Context context) {
        ArrayList<MediaChoices> choices = new ArrayList<>();

        // Always the first entry, even when the query yields nothing or fails.
        MediaChoices allTracks = new MediaChoices(false);
        allTracks.label = context.getString(2131755066);
        choices.add(allTracks);

        // folders map
        HashMap<String, MediaChoices> dirs = new HashMap<String, MediaChoices>();

        Cursor cursor = null;
        try {
            // The sort argument also carries a limit clause after the descending DATE_ADDED order.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                    MediaStore.Images.Media.MIME_TYPE + " in(?, ?, ?, ?)", new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"}, MediaStore.Files.FileColumns.DATE_ADDED + " DESC limit 1");

            boolean showGif = true;

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    if (isInvalidFile(path)) {
                        continue;
                    }

                    if (showGif) {
                        showGif = false;
                    }

                    PhotoEntity p = new PhotoEntity();
                    p.setPath(path);
                    p.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                    p.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                    long duration = 0;
                    // Duration is optional: if the column lookup throws IllegalArgumentException,
                    // the error is logged and duration stays 0.
                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        duration = cursor.getLong(columnIndex);
                    } catch (IllegalArgumentException e) {
                        LogHelper.logError(e);
                    }
                    p.setDuration(duration);

                    allTracks.addKey(path);
                    allTracks.addPhoto(p);

                    // The folder key comes from File.getParentFile, falling back to the text
                    // before the last separator; rows with no parent at all are left out of the
                    // folder lists but stay in the all-photos list.
                    String parent = null;
                    File file = new File(path);
                    File parentFile = file.getParentFile();
                    if (parentFile != null) {
                        parent = parentFile.getAbsolutePath();
                    }
                    if (TextUtils.isEmpty(parent)) {
                        int index = path.lastIndexOf(File.separator);
                        if (index != -1) {
                            parent = path.substring(0, index);
                        }
                    }
                    if (parent == null || TextUtils.isEmpty(parent)) {
                        continue;
                    }
                    MediaChoices mediaChoices = dirs.containsKey(parent) ? dirs.get(parent) : null;
                    if (mediaChoices == null) {
                        // The folder label is the last path segment, e.g. /sdcard/DCIM/a.jpg gives
                        // key /sdcard/DCIM and label DCIM; a root parent gives an empty segment,
                        // shown as "/".
                        String name = parent.substring(parent.lastIndexOf(File.separator) + 1);
                        if (TextUtils.isEmpty(name)) {
                            name = "/";
                        }
                        // A folder list is created once, with the first photo met in it; later
                        // photos with the same parent reuse the map entry.
                        mediaChoices = new MediaChoices(name, path);
                        dirs.put(parent, mediaChoices);
                    }
                    mediaChoices.addKey(path);
                    mediaChoices.addPhoto(p);
                }

                // Folder lists follow HashMap iteration order, not the newest-first query order.
                choices.addAll(dirs.values());

            }
        } catch (Exception e) {
            // Any failure is logged and the list is returned as built so far, which before the
            // folders are appended holds only the all-photos entry; the cursor is closed in every
            // case.
            LogHelper.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return choices;
    }

    /**
     * True for a null or empty path, a missing file or a zero-length file.
     */
    public static boolean isInvalidFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);

        if (!file.exists()) {
            return true;
        } else if (file.length() == 0) {
            return true;
        }

        return false;
    }
}
