/*
 * Runs a foreground Android service that records speech and hands it to SpeechClient, with all
 * session state kept in static fields. startPlain or startEncrypted store the recorder, callback,
 * mode and encrypted flag, wire up the listeners and ask the system to start the service.
 * onStartCommand then posts the notification, records the instance, starts the recorder and
 * SpeechClient, and starts a ticker that advances currentTime by 100 every 100 ms. stopRecording,
 * pauseRecording and reconnect use the instance and recorder, so they rely on a start method and
 * onStartCommand having run first.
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

import com.sd.quantum.ble.activity.V5SttRecordActivity;
import com.sd.quantum.ble.stt.model.QSpeechTextPool;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.sd.quantum.ble.R;

import unnamed.TextItemListener;
import unnamed.ServiceStopper;
import unnamed.SettingsHelper;
import unnamed.SpeechCallback;
import unnamed.SpeechClient;
import unnamed.SpeechRecorder;
import unnamed.TextListener;

public class SpeechRecordServiceV3 extends Service {
    /**
     * Set only in onStartCommand and read by stopRecording, pauseRecording and reconnect.
     */
    public static SpeechRecordServiceV3 instance;
    public static SpeechRecorder recorder;
    public static int currentTime = 0;
    /**
     * Passed to SpeechClient.start when the service starts; startPlain and stopRecording set it to
     * 0, and startEncrypted takes it from the caller.
     */
    public static int mode;
    public static boolean encrypted;
    public static SpeechCallback callback;
    /**
     * At most one ticker runs, because updateTimer shuts down the previous executor before
     * creating another.
     */
    public static ScheduledExecutorService timer;

    public SpeechRecordServiceV3() {
        new SpeechCallback() {
            @Override
            public void onStatus(boolean finish, int index, String result) {
                if (getCallback() != null) {
                    getCallback().onStatus(finish, index, result);
                }
            }
        };
    }

    public static void stopRecording() {
        // Clearing mode is the only thing that sets a stop apart from pauseRecording, which leaves
        // mode as it was.
        mode = 0;
        recorder.stop();
        SpeechClient.stopTransfer();
        // Shuts the ticker down and resets currentTime to 0; the id 3 passed next is the same id
        // given to startForeground.
        updateTimer(false);
        ServiceStopper.stopServiceAndCancel(instance, 3);

    }


    public static void pauseRecording() {
        recorder.stop();
        SpeechClient.stopTransfer();
        updateTimer(false);
        ServiceStopper.stopServiceAndCancel(instance, 3);
    }


    public static void reconnect() {
        try {
            // Takes the later of the pool's end time and the local clock, so the time never moves
            // backward: with an end time of 5000 and a clock of 3200, it becomes 5000.
            currentTime = Math.max(QSpeechTextPool.getEndTime(), currentTime);
            // Passes the adjusted time as the third argument; any exception from the token lookup
            // or the start is caught and dropped.
            SpeechClient.start(SettingsHelper.getAccountToken(instance), callback, currentTime);
        } catch (Exception e) {

        }
    }

    /**
     * 加密录音
     */
    public static void startEncrypted(Context context, SpeechRecorder recorder, TextListener encryptor, TextItemListener side, SpeechCallback callback, int mode) {
        // These fields must be set before startForegroundService, because onStartCommand reads
        // them when the system delivers the start.
        SpeechRecordServiceV3.encrypted = true;
        SpeechRecordServiceV3.mode = mode;
        SpeechRecordServiceV3.callback = callback;
        SpeechRecordServiceV3.recorder = recorder;
        recorder.setTextListener(encryptor);
        SpeechClient.setCallback(side);
        try {
            // startForegroundService exists from API 26; if it throws, the fields stay set but
            // nothing records.
            context.startForegroundService(new Intent(context, SpeechRecordServiceV3.class));
        } catch (Exception e) {

        }
    }


    public static void updateTimer(boolean start) {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
        if (start) {
            timer = Executors.newSingleThreadScheduledExecutor();
            // With an initial delay of 0 the first tick runs at once, so the clock reads 100
            // straight away and about 600 after 500 ms.
            timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    setCurrentTime(getCurrentTime() + 100);
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
        } else {
            // Any stop resets the clock to 0.
            currentTime = 0;
        }
    }


    public static void startPlain(Context context, SpeechRecorder recorder, TextListener encryptor, TextItemListener side, SpeechCallback callback) {
        // Plain sessions always run with mode 0, whatever mode the previous session used.
        SpeechRecordServiceV3.encrypted = false;
        mode = 0;
        SpeechRecordServiceV3.callback = callback;
        SpeechRecordServiceV3.recorder = recorder;
        recorder.setTextListener(encryptor);
        SpeechClient.setCallback(side);
        try {
            context.startForegroundService(new Intent(context, SpeechRecordServiceV3.class));
        } catch (Exception e) {

        }
    }


    public final void createNotificationChannel2() {
        // Channel id 1009 must match the id given to the NotificationCompat.Builder in
        // onStartCommand.
        NotificationChannel channel = new NotificationChannel("1009", "录音服务", NotificationManager.IMPORTANCE_NONE);
        NotificationManager manager = this.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        createNotificationChannel2();

        Intent intent2 = new Intent(this, V5SttRecordActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and
        // FLAG_UPDATE_CURRENT refreshes an existing intent that has request code 0.
        int flagsa = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent2, flagsa);
        Notification notification = new NotificationCompat.Builder(this, "1009").setContentTitle(getString(R.string.app_name)).setContentText("录音中...").setSmallIcon(R.drawable.icon).setContentIntent(pendingIntent).build();
        // Called before any recording work, because the system expects startForeground soon after
        // startForegroundService.
        startForeground(3, notification);


        String accountToken = SettingsHelper.getAccountToken(this);
        instance = this;
        currentTime = 0;
        // The recorder must already have been set by startPlain or startEncrypted; the flag picks
        // which start method is called on it.
        if (!encrypted) {
            recorder.start();
        } else {
            recorder.startEncrypted();
        }
        SpeechClient.start(accountToken, callback, mode);
        // currentTime was zeroed above, so the ticker counts from 0 on every start.
        updateTimer(true);
        // The static fields do not outlive the process, so the system does not restart this service.
        return START_NOT_STICKY;
    }

    public static SpeechCallback getCallback() {
        return callback;
    }

    public static int getCurrentTime() {
        return currentTime;
    }

    public static void setCurrentTime(int currentTime) {
        SpeechRecordServiceV3.currentTime = currentTime;
    }
}
