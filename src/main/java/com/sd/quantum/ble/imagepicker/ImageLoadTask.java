/*
 * Loads JPEG, PNG, JPG-labelled and GIF entries larger than 512 bytes from the device's shared
 * media index on a background thread, newest first. It skips any row whose file is missing or
 * empty. The images are grouped into MediaChoices buckets: a leading "all images" bucket followed
 * by one bucket per parent directory. startLoad runs the scan on the thread pool and onPostExecute
 * delivers the list to the callback on the main thread. If cancelLoad wins, onCancelled reports
 * onCancel and drops the callback. Query errors are logged through LogHelper rather than rethrown.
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

import unnamed.LogHelper;
import unnamed.MediaChoices;

public class ImageLoadTask<Params, Result> extends AsyncTask<Params, Void, ArrayList<MediaChoices>>
{

    /**
     * TITLE and SIZE are read with getColumnIndexOrThrow. Removing either from this projection
     * makes the first row throw, and the scan returns only the "all" bucket.
     */
    public final String[] projection = new String[]{
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.TITLE,
        MediaStore.Images.Media.DURATION,
    };

    public boolean showAllItem;

    public Context context;

    /**
     * True for an empty or null path, a file that no longer exists, or a zero-byte file. Such rows
     * are skipped before any bucket sees them.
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
     * AsyncTask delivers either onResult or onCancel on the main thread after a run.
     */
    public interface ImageLoadCallback<Result>
    {
        void onCancel();

        void onResult(Result result);
    }

    public ImageLoadCallback<ArrayList<MediaChoices>> callback;

    public ImageLoadTask(ImageLoadCallback<ArrayList<MediaChoices>> callback, Context context, boolean showAllItem)
    {
        this.callback = callback;
        // Requires a non-null context; only its application context is stored.
        this.context = context.getApplicationContext();
        this.showAllItem = showAllItem;
    }

    /**
     * Skipped after completion. Otherwise cancel(true) may interrupt the worker, and onCancelled
     * runs instead of onPostExecute.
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
        // The "all" bucket is added before the query, so element 0 is present on every return
        // path, including an empty cursor or an exception.
        ArrayList<MediaChoices> folders = new ArrayList<>();

        MediaChoices allImages = new MediaChoices(showAllItem);
        allImages.label = context.getString(R.string.label_image);

        folders.add(allImages);

        // One bucket per absolute parent path; iteration order of this HashMap sets the order of
        // the folder buckets.
        Map<String, MediaChoices> folderMap = new HashMap<>();

        Cursor cursor = null;
        Uri contentUri = MediaStore.Files.getContentUri("external");
        try
        {
            // The size filter is bound as the string "512", so images of 512 bytes or fewer never
            // reach the loop.
            cursor = context.getContentResolver().query(
                contentUri, projection,
                "mime_type in(?, ?, ?, ?) and _size > ? ",
                new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif",
                    512 + ""},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.getCount() > 0)
            {
                boolean firstPath = true;
                while (cursor.moveToNext())
                {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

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
                    image.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
                    image.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                    // Keeps 0 when the DURATION column is absent. Unlike the audio loader, the
                    // duration does not decide membership in the "all" bucket here.
                    long duration = 0L;
                    try
                    {
                        duration = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION));
                    }
                    catch(IllegalArgumentException ie)
                    {
                        // Only IllegalArgumentException from the column lookup is absorbed here.
                        // Other errors reach the outer catch and end the scan.
                        LogHelper.logError(ie);
                    }
                    image.setDuration(duration);

                    // Every valid image joins the "all" bucket, even one that ends up in no folder
                    // below.
                    allImages.addKey(path);
                    allImages.addPhoto(image);

                    // For example "/sdcard/DCIM/Camera/p.jpg" gives "/sdcard/DCIM/Camera". If
                    // there is no parent, the part before the last separator is used. With no
                    // separator at all, the path stays null and the row is not grouped.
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
                        // Uses the final path segment as the name, for example "Camera". A root
                        // folder path "/" yields an empty segment, so "/" is used instead.
                        String folderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);

                        if (TextUtils.isEmpty(folderName))
                        {
                            folderName = "/";
                        }

                        // Seeded with the first path seen for that folder, which is its newest
                        // image given the DESC order.
                        folder = new MediaChoices(folderName, path);

                        folderMap.put(folderPath, folder);
                    }

                    folder.addKey(path);
                    folder.addPhoto(image);
                }

                // Folder buckets are added only after the whole cursor has been read.
                folders.addAll(folderMap.values());
            } // Cursor Has Records
        }
        catch (Exception e)
        {
            // After logging, the caller gets the "all" bucket holding whatever was read before the
            // failure, but no folder buckets.
            LogHelper.logError(e);
            return folders;
        }
        finally
        {
            // Closes the cursor whether the scan finished, returned early, or threw.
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
     * 开始异步读取图片
     */
    public ImageLoadTask startLoad()
    {
        // Runs on the parallel thread pool rather than the default serial executor. Calling this
        // twice on one instance throws, because an AsyncTask executes once.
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
        // Cleared after reporting, so the task no longer references the caller's callback.
        callback = null;
    }
}
