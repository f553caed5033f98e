/*
 * Singleton that streams a URL into a target file with one shared OkHttpClient (10 s connect
 * timeout, 30 s read timeout). download enqueues the call; on a successful reply, save copies the
 * body in 8 KB chunks and reports percent progress, and then onSuccess is called. HTTP errors,
 * empty bodies and I/O errors all end in onFailure.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a file on the OkHttp thread, reporting the progress in percent as it
 * changes. A download that breaks off deletes the partial file.
 */
public class FileDownloader {

    private static FileDownloader instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(String url, File target, DownloadCallback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.logError("下载失败：" + url + " " + e);
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response body on every path, including the early
                // failure return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callback.onFailure();
                        return;
                    }
                    save(body, target, callback);
                    callback.onSuccess();
                } catch (IOException e) {
                    // Removes whatever part of the file was already written, so a broken download
                    // does not leave a truncated target behind.
                    target.delete();
                    LogHelper.logError("下载失败：" + url + " " + e);
                    callback.onFailure();
                }
            }
        });
    }

    private static void save(ResponseBody body, File target, DownloadCallback callback) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // contentLength is -1 when the length is unknown, so progress then stays at 0;
                // e.g. a 20,000-byte body read in 8192-byte chunks reports 40, then 81, then 100.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Only changes are reported, so each percent value is sent at most once.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    callback.onProgress(percent);
                }
            }
        }
    }
}
