/*
 * Scans the device's shared media index on a background thread for MP3, MP4-audio and FLAC
 * entries, newest first, and keeps only rows whose file exists on disk and is not empty. The rows
 * are sorted into MediaChoices buckets: a leading "all audio" bucket, then one bucket per parent
 * directory. startLoad runs doInBackground on the thread pool. onPostExecute then hands the list
 * to the callback on the main thread. If cancelLoad stops the task first, onCancelled reports
 * onCancel instead and clears the callback. The task keeps the application context rather than the
 * context it was given.
 */
package com.sd.quantum.ble.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sd.quantum.ble.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.MediaChoices;

public class AudioLoadTask<Params, Result> extends AsyncTask<Params, Void, ArrayList<MediaChoices>>
{

    /**
     * Columns fetched for each row. TITLE and SIZE are looked up with getColumnIndexOrThrow. If
     * either is dropped from this array, the first row throws, the outer catch ends the scan, and
     * only the "all" bucket is returned.
     */
    public final String[] projection = new String[]{
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.MIME_TYPE,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DATE_ADDED,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.DURATION,
    };

    /**
     * Passed only to the constructor of the leading "all audio" bucket.
     */
    public boolean showAllItem;

    public Context context;

    /**
     * Returns true for a null or empty path, a path with no file behind it, or a zero-length file.
     * This drops index rows whose file was deleted or left empty.
     */
    public static boolean isInvalidFile(String photoPath)
    {
        if (TextUtils.isEmpty(photoPath))
        {
            return true;
        }

        File file = new File(photoPath);
        if ( !file.exists() || (file.length() == 0))
        {
            return true;
        }

        return false;
    }

    /**
     * After a run, AsyncTask invokes either onResult or onCancel on the main thread, never both.
     */
    public interface AudioLoadCallback<Result>
    {
        void onCancel();

        void onResult(Result result);
    }

    public AudioLoadCallback<ArrayList<MediaChoices>> callback;

    public AudioLoadTask(AudioLoadCallback<ArrayList<MediaChoices>> callback, Context context,
                         boolean showAllItem)
    {
        this.callback = callback;
        // The context must be non-null; getApplicationContext is called on it right away.
        this.context = context.getApplicationContext();
        this.showAllItem = showAllItem;
    }

    /**
     * Does nothing once the task has finished. cancel(true) may interrupt the worker thread, and
     * AsyncTask then calls onCancelled in place of onPostExecute.
     */
    public void cancelLoad()
    {
        if (getStatus() != Status.FINISHED)
        {
            cancel(true);
        }
    }

    @Override
    public ArrayList<MediaChoices> doInBackground(Params... voids)
    {
        // Index 0 of the returned list always holds the "all" bucket, even when the query matches
        // nothing or throws, so callers can read get(0) whenever the list is delivered.
        ArrayList<MediaChoices> folders = new ArrayList<>();

        MediaChoices allAudios = new MediaChoices(showAllItem);
        allAudios.label = context.getString(R.string.label_audio);

        folders.add(allAudios);

        // Keyed by the full parent path, so two directories that share a last name, such as
        // /a/Music and /b/Music, stay separate buckets. HashMap order decides the order of the
        // folder buckets in the result.
        Map<String, MediaChoices> folderMap = new HashMap<>();

        Cursor cursor = null;
        // Queries the general Files table and narrows it with a MIME filter instead of using the
        // audio-only table.
        Uri contentUri = MediaStore.Files.getContentUri("external");
        try
        {
            cursor = context.getContentResolver().query(
                contentUri, projection,
                "mime_type in(?,?,?)",
                new String[]{"audio/mpeg", "audio/mp4", "audio/flac"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.getCount() > 0)
            {
                boolean firstPath = true;
                while (cursor.moveToNext())
                {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    if (isInvalidFile(path))
                    {
                        continue;
                    }

                    if (firstPath)
                    {
                        firstPath = false;
                    }

                    PhotoEntity image = new PhotoEntity();
                    image.setPath(path);
                    image.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                    image.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

                    // Stays 0 if the DURATION column cannot be read. Such a row is left out of the
                    // "all" list but still joins its folder bucket.
                    long duration = 0L;
                    try
                    {
                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    }
                    catch (Exception e)
                    {
                        // 缺少时长列时保持 0
                    }
                    image.setDuration(duration);

                    // 只有时长不为 0 的音频进入“全部”列表
                    if (duration != 0)
                    {
                        allAudios.addKey(path);
                        allAudios.addPhoto(image);
                    }

                    // Derives the folder key, for example "/sdcard/Music/a.mp3" becomes
                    // "/sdcard/Music". If getParentFile gives null, the text before the last
                    // separator is used instead. A path with no separator has index -1, leaves
                    // folderPath null, and the row is skipped below.
                    File parent = new File(path).getParentFile();
                    String folderPath = (parent != null ? parent.getAbsolutePath() : null);
                    if (TextUtils.isEmpty(folderPath))
                    {
                        int index = path.lastIndexOf(File.separator);
                        if (index != -1)
                        {
                            folderPath = path.substring(0, index);
                        }
                    }

                    // A skipped row may already be in the "all" bucket; it just belongs to no
                    // folder.
                    if (TextUtils.isEmpty(folderPath) || folderPath == null)
                    {
                        continue;
                    }

                    MediaChoices folder;
                    if (folderMap.containsKey(folderPath))
                    {
                        folder = folderMap.get(folderPath);
                    }
                    else
                    {
                        // The last path segment becomes the display name. For a file at "/x.mp3"
                        // the folder path is "/", the substring after index 0 is empty, and the
                        // name falls back to "/".
                        String folderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);

                        if (TextUtils.isEmpty(folderName))
                        {
                            folderName = "/";
                        }

                        // The new bucket gets the path of the first row seen for it, which is that
                        // folder's newest file because of the DESC ordering.
                        folder = new MediaChoices(folderName, path);

                        folderMap.put(folderPath, folder);
                    }

                    folder.addKey(path);
                    folder.addPhoto(image);
                }

                // Folder buckets are appended only after the cursor is fully read, so they follow
                // the "all" bucket.
                folders.addAll(folderMap.values());
            }
        }
        catch (Exception e)
        {
            return folders;
        }
        finally
        {
            // Runs on every exit path, including the early return from the catch.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return folders;
    }

    @Override
    public void onPostExecute(ArrayList<MediaChoices> result)
    {
        super.onPostExecute(result);

        if (callback != null)
        {
            callback.onResult(result);
        }
    }

    /**
     * 开始异步读取音频
     */
    public AudioLoadTask startLoad()
    {
        // executeOnExecutor uses the parallel pool, so this load does not queue behind other
        // AsyncTasks on the default serial executor. An AsyncTask can run only once, so a second
        // startLoad on the same instance throws.
        if (Build.VERSION.SDK_INT >= 11)
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            this.execute();
        }
        return this;
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
        if (callback != null)
        {
            callback.onCancel();
        }
        // Dropping the reference after cancellation keeps the task from holding the caller's
        // callback any longer.
        callback = null;
    }
}
