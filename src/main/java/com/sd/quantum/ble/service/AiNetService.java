package com.sd.quantum.ble.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sd.quantum.ble.activity.V5DeepSeekActivity;
import com.sd.quantum.ble.modelv.ai.v3.request.AiMessage;

import java.util.List;

import com.sd.quantum.ble.R;

import unnamed.AiSocketClient;
import androidx.core.app.NotificationCompat;
import unnamed.ServiceStopper;

/**
 * Foreground service that runs one AI chat request. Its inputs come through static fields set by
 * launch, because the start intent carries no extras.
 */
public class AiNetService extends Service {
    public static Context context;
    public static String account;
    public static String sessionKey;
    public static List<AiMessage> messages;
    public static boolean inferenceEnabled;
    public static AiSocketClient.AiCallback callback;
    public static Service service;

    /**
     * Stores the request in static fields before starting the service, so onStartCommand reads
     * whatever the latest call set. A second launch before the first start replaces the first
     * request, and a failed start is reported to the callback as an interrupted answer (196).
     */
    public static void launch(Context context, String account, String sessionKey, List<AiMessage> messages, boolean inferenceEnabled, AiSocketClient.AiCallback callback) {
        AiNetService.context = context;
        AiNetService.account = account;
        AiNetService.sessionKey = sessionKey;
        AiNetService.messages = messages;
        AiNetService.inferenceEnabled = inferenceEnabled;
        AiNetService.callback = callback;
        try {
            Intent intent = new Intent(context, AiNetService.class);
            context.startForegroundService(intent);
        } catch (Exception ex) {
            callback.onStatus(196);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void ensureNotificationChannel() {
        NotificationChannel ch = new NotificationChannel("1006", "安全通讯", NotificationManager.IMPORTANCE_NONE);
        getSystemService(NotificationManager.class).createNotificationChannel(ch);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureNotificationChannel();
        Intent open = new Intent(this, V5DeepSeekActivity.class);
        PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noti = new NotificationCompat.Builder(this, "1006")
                .setContentTitle(getString(R.string.app_name)).setContentText("对话中...")
                .setSmallIcon( com.sd.quantum.ble.R.drawable.smi).build();
        // startForeground must be called soon after startForegroundService, so it runs before the
        // chat call. Id 1 is also the id cancelNotification stops.
        startForeground(1, noti);

        AiSocketClient.sendRequest(account, sessionKey, messages, inferenceEnabled, callback);

        // Set only after the chat has been started, so calling cancelNotification before the first
        // onStartCommand passes null.
        service = this;

        // With START_NOT_STICKY the system does not recreate the service, so the chat is not run
        // again from the static fields.
        return START_NOT_STICKY;
    }

    public static void cancelNotification() {
        ServiceStopper.stopServiceAndCancel(service, 1);
    }
}
