/*
 * Runs one file download as a foreground service. startDownload stores the target file, URL and
 * callback in static fields and starts the service; onStartCommand shows a notification on channel
 * 1007, hands those fields to FileDownloader and keeps the service instance so cancelNotification
 * can stop it and remove notification 2. Only the latest request's fields are used, and they are
 * shared by every caller.
 */
package com.sd.quantum.ble.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sd.quantum.ble.activity.V5MainActivity;

import java.io.File;

import com.sd.quantum.ble.R;

import unnamed.DownloadCallback;
import unnamed.FileDownloader;
import androidx.core.app.NotificationCompat;
import unnamed.ServiceStopper;

public class DownloadService extends Service {
    public static File targetFile;
    public static String downloadUrl;
    public static DownloadCallback callback;
    public static Service service;

    /**
     * A second call before the service starts overwrites the first request; a start failure is
     * swallowed and the callback is not told.
     */
    public static void startDownload(Context context, File target, String url, DownloadCallback callbackInstance) {
        targetFile = target;
        downloadUrl = url;
        callback = callbackInstance;
        try {
            Intent intent = new Intent(context, DownloadService.class);
            context.startForegroundService(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void ensureNotificationChannel() {
        NotificationChannel ch = new NotificationChannel("1007", "安全通讯", NotificationManager.IMPORTANCE_NONE);
        getSystemService(NotificationManager.class).createNotificationChannel(ch);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureNotificationChannel();
        Intent open = new Intent(this, V5MainActivity.class);
        PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noti = new NotificationCompat.Builder(this, "1007")
                .setContentTitle(getString(R.string.app_name)).setContentText("文件下载中...")
                .setSmallIcon( com.sd.quantum.ble.R.drawable.smi).build();
        // Starting foreground right away is required after startForegroundService; id 2 must match
        // the one passed in cancelNotification.
        startForeground(2, noti);
        FileDownloader.getInstance().download(downloadUrl, targetFile, callback);
        service = this;
        // The static fields do not outlive the process, so the system does not restart this service.
        return START_NOT_STICKY;
    }

    public static void cancelNotification() {
        // Uses the instance saved in onStartCommand, so before the first start it passes null.
        ServiceStopper.stopServiceAndCancel(service, 2);
    }
}
