/*
 * Scans the media store on a background thread for video files and groups them into album entries
 * for a picker. doInBackground queries five video MIME types, drops rows whose file is missing or
 * empty, and adds videos with a nonzero duration to a leading all-videos entry. It also files
 * every surviving row under an entry for its parent folder. onPostExecute passes the list to the
 * callback on the main thread, while a cancelled task calls onCancel instead and then drops the
 * callback. start runs the task on the shared thread pool rather than the serial executor.
 */
package com.sd.quantum.ble.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.MediaChoices;

/**
 * The result list always begins with the all-videos entry, followed by one entry per folder in
 * HashMap order, which is unsorted.
 */
public class VideoLoadTask<Params, Result> extends AsyncTask<Params,Void,ArrayList<MediaChoices>>{

    private LoadCallback<ArrayList<MediaChoices>>callback;
    private Context context;
    /**
     * Columns read for each row; DATA supplies the path used for the existence check and for
     * folder grouping.
     */
    private final String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DURATION};

    /**
     * Passed unchanged to the all-videos entry's constructor.
     */
    private boolean showAllFolder;
    public VideoLoadTask(LoadCallback<ArrayList<MediaChoices>> callback,Context context,boolean showAll){
        this.callback=callback;
        // Keeps only the application context, so the background work holds no reference to the
        // caller's Activity.
        this.context=context.getApplicationContext();
        this.showAllFolder=showAll;
    }

    public interface LoadCallback<Result>{
        void onResult(Result result);
        void onCancel();
    }

    /**
     * A finished task is left alone. Any other task is cancelled with interruption, and the
     * callback then gets onCancel instead of onResult.
     */
    public void cancelTask(){
        if (getStatus() != AsyncTask.Status.FINISHED) {
            cancel(true);
        }
    }

    @Override
    public ArrayList<MediaChoices> doInBackground(Params... params) {
        ArrayList<MediaChoices> result = new ArrayList();
        MediaChoices allVideo = new MediaChoices(showAllFolder);
        allVideo.label = context.getString(2131755067);
        result.add(allVideo);
        HashMap<String, MediaChoices> folderSet = new HashMap<>();
        Cursor cursor = null;
        try{
            // Only the five listed MIME types are matched, newest first, so each folder's first
            // path is its most recent video.
            cursor =context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    projection,
                    "mime_type in(?,?,?,?,?)",
                    new String[]{"video/mp4","video/avi","video/x-msvideo","video/x-ms-wmv","video/3gpp"},
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            // An empty or null cursor leaves only the all-videos entry in the result.
            if(cursor!=null&&cursor.getCount()>0){
               boolean first=true;
               while (cursor.moveToNext()){
                   //过滤掉不存在的图片
                   String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                   // A skipped row appears in neither the all-videos entry nor any folder entry.
                   if (isInvalidPath(path)) {
                       continue;
                   }
                   if (first) {
                       first = false;
                   }
                   PhotoEntity photoEntity = new PhotoEntity();
                   photoEntity.setPath(path);
                   photoEntity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                   photoEntity.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                   long duration=0;
                   // Read in its own try so that a failure leaves the duration at 0 instead of
                   // ending the whole scan in the outer catch.
                   try{
                       duration=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                   }catch (Exception e){

                   }
                   photoEntity.setDuration(duration);
                   // Only videos with a nonzero duration join the all-videos entry, while folder
                   // entries below take them regardless, so a folder can list videos that the
                   // all-videos entry lacks.
                   if(duration!=0) {
                       allVideo.addKey(path);
                       allVideo.addPhoto(photoEntity);
                   }
                   //获取文件所在文件夹
                   File photoFile = new File(path);
                   // getParentFile returns null for a bare name such as a.mp4. The path is then
                   // cut at its last separator, and with none, the row is skipped. For example,
                   // /sdcard/DCIM/a.mp4 gives /sdcard/DCIM.
                   File folderFile = photoFile.getParentFile();
                   String folderPath = null;
                   if(folderFile!=null) {
                       folderPath = folderFile.getAbsolutePath();
                   }
                   if(TextUtils.isEmpty(folderPath)){
                       int lastSeparator = path.lastIndexOf(File.separator);
                       if(lastSeparator!=-1){
                           folderPath=path.substring(0,lastSeparator);
                       }
                   }
                   if(TextUtils.isEmpty(folderPath)||folderPath==null){
                       continue;
                   }
                   MediaChoices folder = null;
                   if(folderSet.containsKey(folderPath)){
                       folder = folderSet.get(folderPath);
                   }else{
                       // The label is the last path segment, so /storage/emulated/0/Movies gives
                       // Movies; the root / leaves an empty segment and is labelled /.
                       String folderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
                       if(TextUtils.isEmpty(folderName)){
                           folderName = "/";
                       }
                       // Entries are keyed by full folder path, so two folders with the same last
                       // segment stay separate but share a label.
                       folder = new MediaChoices(folderName,path);
                       folderSet.put(folderPath, folder);
                   }
                   folder.addKey(path);
                   folder.addPhoto(photoEntity);
               }
               // Adds only the folder entries; allVideo was placed first earlier.
               result.addAll(folderSet.values());
            }
        }catch (Exception e){

        }finally {
            // Closing in finally frees the cursor even after an exception. An exception during the
            // loop skips addAll, so the result holds only the all-videos entry.
            if(cursor!=null){
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(ArrayList<MediaChoices> mediaChoices) {
        super.onPostExecute(mediaChoices);
        if(callback!=null){
            callback.onResult(mediaChoices);
        }
    }

    public VideoLoadTask start() {
        if (Build.VERSION.SDK_INT >= 11) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }

        // Returns the task so the caller can keep it for cancelTask.
        return this;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if(callback!=null) {
            callback.onCancel();
        }
        // Cleared after onCancel so the task no longer holds the callback.
        callback=null;
    }

    /**
     * True for a null or empty path, a path that does not exist, or a zero-length file.
     */
    public static boolean isInvalidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        } else {
            File file = new File(path);
            return !file.exists() || file.length() == 0L;
        }
    }
}
