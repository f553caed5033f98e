/*
 * Plays encrypted voice files on a connected earbud. A file arrives by a view intent, by a stored
 * record's uuid or by a tap in the shared-voice list; it is read on a background thread and parsed
 * on the UI thread into a version, a group key id and a queue of packets. Secure playback first
 * sends a switch command to the earbud; when the earbud reports the switch, version "0001" starts
 * local playback at once, and other versions first fetch a group key from the server and pass it
 * to the earbud. The earbud then asks for packets through onError, which drains the shared queue
 * in batches while a timer turns the sent count into the progress bar. stopSending resets the
 * counters, clears the queue, sends the earbud back and releases the local player.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.GdvVoiceData;
import com.sd.quantum.ble.model.GdvVoiceDataBuilder;
import com.sd.quantum.ble.model.GroupKeyGetResponseData;
import com.sd.quantum.ble.table.LocalCardAuth;
import com.sd.quantum.ble.table.LocalSharedVoice;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.widget.IMPlayView;
import com.sd.quantum.ble.widget.PointBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

import unnamed.AppConfig;
import unnamed.AudioFocusHelper;
import unnamed.BluetoothHeadsetManager;
import unnamed.CardHelper;
import unnamed.DeviceInfoListener;
import unnamed.DeviceInfoRequest;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.FileUtils;
import unnamed.PlaybackListenerAdapter;
import unnamed.SerialCallback;
import unnamed.SettingsHelper;
import unnamed.StateListener;
import unnamed.ToastUtil;
import unnamed.VersionParser;
import unnamed.VoiceFileUtils;
import unnamed.VoiceListAdapter;
import unnamed.VoicePacket;
import unnamed.ResponseCallback;
import unnamed.Scheduler;

/**
 * Its fields are shared by the UI thread, the progress timer thread, the packet-sending executor
 * and the file-reading threads; the static accessors at the end are how the anonymous and inner
 * classes reach them.
 */
public class IMActivity extends BaseActivity {
    private VoiceListAdapter adapter;
    private ListView lv;
    //标记正在处理文件
    private boolean fileChoosed = false;
    /**
     * True only from startPlayback until stopSending or releasePlayer; stopSending does nothing
     * while it is false.
     */
    private boolean playing = false;
    //待发送语音数据包的总数量
    private int size = 1;
    //已发送的总数量
    private int hasSendSize = 0;
    private EarbudController gaiaLinkClient = null;
    /**
     * Set in onResume and cleared in onPause, onDestroy and onBackPressed; earbud callbacks only
     * start playback or send packets while it is true.
     */
    private boolean isResume = false;

    //标记页面处于播放态还是发送态
    private PlayState playState = PlayState.IDLE;
    /**
     * Taken from the parsed file: "0001" starts playback right after the switch, and any other
     * value goes through fetchGroupKey first.
     */
    private String versionName = "0001";
    private String userName = "";
    /**
     * Group key id from the parsed file, sent to the server in fetchGroupKey.
     */
    private String groupKey = "";
    private MediaPlayer mediaPlayer;

    private IMPlayView playView;
    private PointBar pointBar;
    private Timer timer = null;
    private TimerTask task = null;
    private TextView titleTv;
    /**
     * Length of the local clip in milliseconds, raised to at least 1.
     */
    private int duration = 1;
    /**
     * Replaced as a whole by each parse, drained by the onError executor under sendLock, and
     * cleared by stopSending.
     */
    private Queue<VoicePacket> sendDataList = new LinkedList<>();
    /**
     * Key-transfer status: 0 while waiting, 1 after success, 2 when 2 s pass with no answer, 3 on
     * failure; playback starts only on the move from 0 to 1.
     */
    private static int statusCode;
    /**
     * Guards the playing check in stopSending and the fileChoosed reset in startSecurePlayback.
     */
    private Object lock = new Object();


    @SuppressLint("MissingPermission")
    @Override
    public void initViews() {
        super.initViews();
        //检查是否需要跳转到启动页面
        String token = SettingsHelper.getAccountToken(this);
        userName = SettingsHelper.getUserAccount(this);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userName)) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_im);
        playView = (IMPlayView) findViewById(R.id.playBtn);
        titleTv = (TextView) findViewById(R.id.title);
        lv = (ListView) findViewById(R.id.listView);
        pointBar = (PointBar) findViewById(R.id.pointBar);
        findViewById(R.id.back).setOnClickListener(this);
        // Null when no earbud is connected; a reconnect is started, and switchCallback.onStart
        // picks up the controller later.
        gaiaLinkClient = EventBus.getQtilManager().getEarbudController();
        // Both subscriptions are removed in onDestroy.
        EventBus.getPublicationManager().subscribe(switchCallback);
        EventBus.getPublicationManager().subscribe(listener);
        if (null == gaiaLinkClient) {
            BluetoothHeadsetManager.getInstance(this).startReconnect();
        }
        adapter = new VoiceListAdapter(this, new ArrayList<LocalSharedVoice>());
        lv.setAdapter(adapter);

        adapter.setOperateListener(operateListener);
        //检查是否进行了文件打开操作
        checkVoiceFile();
    }
    /**
     * Receives the result of sendPairingInfo from fetchGroupKey.
     */
    private SerialCallback playerListener = new SerialCallback() {
        @Override
        public void onSerialResult(int type, String message) {
            hideLoadingDialog(true);
            // Any type other than 1 is a failure; statusCode 3 stops a later success from starting
            // playback.
            if (1 != type) {
                statusCode = 3;
                showToast(message, true);
            } else {
                // Only the first success while still waiting counts, so a result after the 2 s
                // idle check (statusCode 2) is ignored.
                if (statusCode == 0) {
                    statusCode = 1;
                    if (playState == PlayState.PLAY) {
                        if (isResume) {
                            runOnUiThread(new Runnable() {
                                private void restartPlayback() {
                                    IMActivity.playFromStart(IMActivity.this);
                                }

                                @Override
                                public void run() {
                                    restartPlayback();
                                }
                            });
                        }
                    }
                }
            }
        }
    };
    private Object sendLock = new Object();

    /**
     * Earbud events: the stop and switch reports, connection start, and onError, which carries
     * packet requests.
     */
    private StateListener switchCallback = new PlaybackListenerAdapter() {

        @Override
        public void onStop() {
            super.onStop();
            stopSending();
        }

        @Override
        public void onState(int curSwitch) {
            super.onState(curSwitch);
            // A report of 1 answers the command pair (17, 17) sent by startSecurePlayback; it is
            // acted on only while the page is in PLAY and resumed.
            if (curSwitch == 1) {
                Log.d("IMActivity", "切换Success===" + getPlayState(IMActivity.this));
                if (getPlayState(IMActivity.this) == PlayState.PLAY) {
                    if (isResume) {
                        // Version "0001" plays directly, and any other version first transfers the
                        // group key.
                        if ("0001".equals(getVoiceVersion(IMActivity.this))) {
                            playFromStart(IMActivity.this);
                        } else {
                            requestGroupKey(IMActivity.this);
                        }
                    }
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The controller is fetched again because it may have been null at initViews; the
            // version answer goes to listener, which retries a waiting file.
            gaiaLinkClient = EventBus.getQtilManager().getEarbudController();
            sendClientInfo(IMActivity.this, DeviceInfo.APPLICATION_VERSION);
        }

        @Override
        public void onError(final int count) {
            // count is how many packets the earbud asks for.
            if (isResume && gaiaLinkClient != null) {
                // A new single-thread executor per request, so the sending and sleeps stay off the
                // callback thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // sendLock stops two overlapping requests from polling the queue at the
                        // same time.
                        synchronized (getSendLock(IMActivity.this)) {
                            // 按请求的数量发送，至少发送一包
                            int remain = Math.min(sendDataList.size(), count);
                            // Example: queue 5 and count 8 give 5 packets; queue 0 and count 3
                            // give 1 pass, whose poll returns null and so calls stopSending.
                            remain = remain == 0 ? remain + 1 : remain;
                            for (int i = 0; i < remain; i++) {
                                VoicePacket item = sendDataList.poll();
                                try {
                                    // 3 ms pause before each packet.
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if (null != item) {
                                    gaiaLinkClient.sendDataBlock(item.index, item.payload);
                                    // The progress timer reads this count.
                                    hasSendSize++;
                                } else {

                                    stopSending();
                                }
                                Log.d("IMActivity", "sendDataList.size===" + sendDataList.size());
                                // The batch that empties the queue ends the playback.
                                if (sendDataList.isEmpty()) {
                                    stopSending();
                                }
                            }
                        }
                    }
                });
                // shutdown lets the task already given to it finish.
                executor.shutdown();
            }
        }
    };

    /**
     * Reads the whole file one byte at a time, each byte becoming one char from 0 to 255; a
     * missing file or a read error gives "".
     */
    private String readFileContent(LocalVoiceFile data) {
        FileInputStream fis = null;
        String result = "";
        File file = new File(data.getPath());
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                int ch = 0;
                while ((ch = fis.read()) != -1) {
                    sb.append((char) ch);
                }

                result = sb.toString();

                Log.d("IMActivity", "result==" + result + "    filepath==" + file.getPath());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Picks the file source from the launching intent: share closes the screen, view reads the
     * content URI, and an IM_UUID extra looks up a stored record.
     */
    private void checkVoiceFile() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            finish();
            return;
        }
        final Uri uri = intent.getData();
        // A view intent is read, saved and listed on a background thread, then titled and parsed
        // on the UI thread.
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            new Thread() {
                private void setInfo(final String filepath, final String result) {
                    // The title is the file name with ".gdv" removed, e.g. "a.gdv" becomes "a".
                    String name = FileUtils.getFileName(filepath).replace(".gdv", "");
                    getTitleView(IMActivity.this).setText(name);
                    parseVoiceData(IMActivity.this, result, filepath);
                }

                @Override
                public void run() {
                    showLoading(IMActivity.this, "内容处理中", false, true);
                    final String result = readIntentText(IMActivity.this, intent);
                    final String filepath = uri.getPath();
                    // Only the content and the path reach saveSharedVoice; the URI host is not
                    // used.
                    saveVoice(IMActivity.this, result, uri.getHost(), filepath);
                    // The list is re-queried after the save, so the new file shows up.
                    refreshVoiceList(IMActivity.this);
                    hideLoadingDialog(true);
                    // UI线程 更新名称与操作文件
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setInfo(filepath, result);
                        }
                    });
                }
            }.start();
            return;
        }
        // A stored record is found by uuid; a blank extra or no matching row leaves the screen as
        // it is.
        String uuid = intent.getStringExtra("IM_UUID");
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        LocalVoiceFile data = LitePal.where("uuid = ?", uuid).findFirst(LocalVoiceFile.class);
        if (data == null) {
            return;
        }
        titleTv.setText(data.getName());

        // Reads the file off the UI thread; VoiceFileThread parses on the UI thread.
        new VoiceFileThread(this, data).start();
    }

    /**
     * Runs on the UI thread; it replaces the queue and the counters, then starts secure playback.
     */
    private void parseVoiceData(String context, String filepath) {
        // Refuses a second parse while one is under way.
        if (fileChoosed) {
            showToast("文件播放中", false);
            return;
        }
        fileChoosed = true;
        GdvVoiceData data = GdvVoiceDataBuilder.buildGdvVoiceData(context);
        versionName = data.getVersion();
        groupKey = data.getGroupKeyId();
        sendDataList = data.getVoiceData();
        size = sendDataList.size();
        // An empty file still gives a divisor of 1, so the progress works out to 0% and not a
        // division by zero.
        if (size == 0) {
            size = 1;
        }
        // Cleared before playback starts, so the guard covers only the parse itself.
        fileChoosed = false;
        startSecurePlayback();
    }

    /**
     * Only the content and the path are passed on.
     */
    private void saveVoice(String content, String uuid, String path) {
        VoiceFileUtils.saveSharedVoice(content, path);
    }

    /**
     * Returns "" if the URI cannot be opened or read.
     */
    private String readIntentContent(Intent intent) {
        String result = "";
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(intent.getData());
            // The stream is read until its end, so the whole content is collected.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // Decoded as UTF-8.
            result = new String(bos.toByteArray(), "utf-8");
            Log.d("IMActivity", "文件内容==" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;

    }


    /**
     * Starts the looping local clip from res/raw, sets playing and starts the progress timer; a
     * second call while playing does nothing.
     */
    private void startPlayback() {
        if (playing) {
            return;
        }
        mediaPlayer = MediaPlayer.create(IMActivity.this, R.raw.offline);
        playing = true;
        mediaPlayer.start();
        duration = mediaPlayer.getDuration();
        duration = Math.max(1, duration);
        playView.setState(4);
        mediaPlayer.setLooping(true);
        startProgressTimer();
    }

    /**
     * Cancels any earlier timer first, so only one updates the bar.
     */
    private void startProgressTimer() {
        cancelTimers();
        timer = new Timer();
        task = new TimerTask() {
            private void checkboolean(final int progress) {
                getProgressBar(IMActivity.this).setValue(progress);
            }

            @Override
            public void run() {
                if (getMediaPlayer(IMActivity.this) != null) {
                    // Once more than 100 packets are sent, the shown count runs 100 ahead, capped
                    // at the total. Example: 250 of 1000 gives 350, or 35%; 950 gives 1050, capped
                    // to 1000, or 100%; 50 gives 5%.
                    int progress = getSentCount(IMActivity.this);
                    if (getSentCount(IMActivity.this) > 100) {
                        progress = getSentCount(IMActivity.this) + 100;
                        progress = progress> getVoiceCount(IMActivity.this) ? getVoiceCount(IMActivity.this) : progress;

                    }
                    progress = Math.round(progress / (float) getVoiceCount(IMActivity.this) * 100);
                    final int finalProgress = progress;
                    // PointBar is a view, so it is updated on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkboolean(finalProgress);
                        }
                    });
                }
            }
        };
        // First run after 40 ms, then every 8 ms until cancelTimers.
        timer.schedule(task, 40, 8);
    }

    /**
     * Asks the server for the group key of the file and passes the answer to the earbud as pairing
     * info; the earbud's reply arrives in playerListener.
     */
    private void fetchGroupKey() {
        // A card stored for this user and device is needed; without one only a toast is shown.
        LocalCardAuth card = CardHelper.getCardAuth(userName, AppConfig.deviceId);
        if (card == null) {
            showToast("请先进行耳机入网认证", true);
        } else {
            showLoading(this, "获取密钥中", false, false);

            CardHelper.fetchGroupKey(userName, card.getCard_id(), groupKey,
                    new ResponseCallback<GroupKeyGetResponseData>() {
                        @Override
                        public void onResult(String errorCode, String message, GroupKeyGetResponseData data) {
                            hideLoadingDialog(true);
                            // "2000" with data is the only success; anything else shows the server
                            // message.
                            if ("2000".equals(errorCode) && data != null) {
                                // The controller is looked up again because the connection may
                                // have changed while the request was pending.
                                EarbudController gaiaLinkClient = EventBus.getQtilManager().getEarbudController();
                                if (gaiaLinkClient == null) {
                                    showToast("密钥传输通道不存在", true);
                                } else {
                                    showLoading(IMActivity.this, "密钥传输中", false, true);
                                    // Set to 0 before sending, so both playerListener and the 2 s
                                    // idle check can see that the transfer is pending.
                                    statusCode = 0;
                                    playState = PlayState.PLAY;
                                    gaiaLinkClient.setTextStatusListener(playerListener);
                                    gaiaLinkClient.sendPairingInfo(1,
                                            data.getDec_key_sn(), data.getGroup_key_cipher(), data.getSession_key_hash());
                                    scheduleIdleReset(IMActivity.this);
                                }
                            } else {
                                showToast(message, true);
                            }

                        }
                    });
        }
    }

    /*版本升级版本判断实现*/
    private String newVersion = "1.0.0b12";

    /**
     * Receives the answer to the APPLICATION_VERSION request sent in switchCallback.onStart.
     */
    private final DeviceInfoListener listener = new DeviceInfoListener() {
        @Override
        public void onDeviceData(DeviceInfo data, Object object) {
            // 收到耳机应用版本后，更新是否支持新协议
            if (data == DeviceInfo.APPLICATION_VERSION) {
                String source = (String) object;
                String newVersion = VersionParser.parseVersion(source);
                if (gaiaLinkClient != null) {
                    // The earbud controller has no protocol choice to set from the version
                    // (newVersion against the reference IMActivity.this.newVersion). A file that was parsed while no device was connected is retried here once
                    // the version is known.
                    if (!sendDataList.isEmpty()) {
                        // A file parsed while no earbud was connected still has its queue, so
                        // secure playback is tried again once a controller exists.
                        requestSecurePlayback(IMActivity.this);
                    }
                }
            }
        }

        @Override
        public void onDeviceError(DeviceInfo data, Reason reason) {

        }
    };

    /**
     * Queues a device-info request through the request manager; the answer comes back to listener.
     */
    public void sendClientInfo(Context context, DeviceInfo dataEnum) {
        DeviceInfoRequest request = new DeviceInfoRequest(dataEnum);
        EventBus.getRequestManager().execute(context, request);
    }


    /**
     * Timeout for the key transfer: if playerListener has not answered within 2000 ms (statusCode
     * still 0), the status becomes 2 and the page goes to IDLE.
     */
    private void scheduleIdleCheck() {
        Scheduler.scheduleDelayed(2000, new Runnable() {
            @Override
            public void run() {
                if (statusCode == 0) {
                    statusCode = 2;
                    setPlayState(IMActivity.this, PlayState.IDLE);
                }
            }
        });
    }

    // The rows of VoiceListAdapter have no more or players buttons: only a tap (play) comes here.
    private VoiceListAdapter.OperateListener operateListener = new VoiceListAdapter.OperateListener() {
        public void onShowMore(int position, LocalSharedVoice shareVoice) {
            Log.d("IMActivity", "OperateListener:showMore:position:" + position + "    voice:" + shareVoice);
        }

        public void onShowPlayers(int position, LocalSharedVoice voice) {
            Log.d("IMActivity", "OperateListener:showPlayers:position:" + position + "    voice:" + voice);
        }

        @Override
        public void onPlayFile(int position, LocalSharedVoice voice) {
            Log.d("IMActivity", "OperateListener:PlayFile:position:" + position + "    voice:" + voice);
            // A tap stops the current playback; when nothing is playing, it plays the tapped file.
            if (isPlaying(IMActivity.this)) {
                stopSending();

            } else {
                playVoiceForAdapter(IMActivity.this, voice, position);
            }
        }
    };

    /**
     * The database read runs on the calling thread, which is a background thread in
     * checkVoiceFile; only the adapter update runs on the UI thread.
     */
    private void queryVoiceList() {
        final List<LocalSharedVoice> dataList = LitePal.findAll(LocalSharedVoice.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVoiceList(dataList);
            }
        });
    }

    private void showVoiceList(List<LocalSharedVoice> list) {
        adapter.setData(list);
    }

    /**
     * Highlights the row, then reads and parses the file as checkVoiceFile does; a missing file
     * leaves only the highlight.
     */
    private void playVoiceFile(LocalSharedVoice item, int position) {
        if (adapter != null) {
            adapter.setSelected(position);
        }
        final File file = new File(item.getPath());
        if(file.exists()) {
            new Thread(){
                private void showResult(String content, LocalSharedVoice item) {
                    // Runs on the UI thread, where parseVoiceData changes the shared fields.
                    parseVoiceData(IMActivity.this, content, item.getName());
                }

                @Override
                public void run() {
                    FileInputStream fis = null;
                    try {
                        showLoading(IMActivity.this, "文件处理中", false, true);
                        fis = new FileInputStream(file);
                        StringBuilder sb = new StringBuilder();
                        int ch = 0;
                        while((ch = fis.read()) != -1){
                            sb.append((char) ch);
                        }
                        // The loading dialog is hidden on success, on error and again in finally.
                        hideLoadingDialog(true);
                        final String result = sb.toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult(result, item);
                            }
                        });
                    } catch (Exception e) {
                        hideLoadingDialog(true);
                        e.printStackTrace();
                    } finally {
                        hideLoadingDialog(true);
                        if(fis!=null){
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    // 后台读取语音文件内容，读取完成后在主线程解析播放
    class VoiceFileThread extends Thread {

        /**
         * The record whose path is read; its path is also passed to parseVoiceData.
         */
        private LocalVoiceFile data;
        private IMActivity activity;

        public VoiceFileThread(IMActivity activity, LocalVoiceFile data) {
            this.activity = activity;
            this.data = data;
        }
        /**
         * Carries the read text from the background thread to the UI thread.
         */
        private  class OpenFileRunnable implements Runnable {

            private VoiceFileThread thread;
            private String result;

            public OpenFileRunnable(VoiceFileThread thread, String result) {
                this.thread = thread;
                this.result = result;
            }
            private void openParsedFile(final String result, final VoiceFileThread thread) {
                IMActivity.parseVoiceData(thread.activity, result, thread.data.getPath());
            }

            @Override
            public void run() {
                openParsedFile(result,thread);
            }
        }
        @Override
        public void run() {
            // Reads the file on this thread and parses it on the UI thread, so the shared playback
            // fields change only there.
            showLoading(activity,"内容处理中",false,true);
            String result = readVoiceFile(activity,data);
            hideLoadingDialog(true);
            activity.runOnUiThread(new OpenFileRunnable(this,result));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered on this listener.
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing first keeps earbud callbacks from reaching a destroyed screen.
        EventBus.getPublicationManager().unsubscribe(switchCallback);
        EventBus.getPublicationManager().unsubscribe(listener);
        stopSending();
        isResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen stops playback and finishes whenever it leaves the foreground, so nothing
        // keeps sending in the background.
        stopSending();
        isResume = false;
        finish();
    }

    /**
     * Prepares the earbud for an encrypted file: it refuses during a call, falls back to the local
     * clip without a controller, or sends the switch command after a short wait.
     */
    private void startSecurePlayback() {
        if (getSystemService(AudioManager.class).getMode() == AudioManager.MODE_IN_CALL) {
            ToastUtil.show(this, "通话过程中不可以播放加密录音");
            return;
        }
        // Without a controller only the local clip plays while waiting; listener starts this
        // method again when the device version arrives.
        if (gaiaLinkClient == null) {
            startPlayback();
            showToast("请等待蓝牙耳机自动连接", false);
            synchronized (lock) {
                fileChoosed = false;
            }

        } else {
            // When another app holds audio focus, the focus is taken back and the switch waits
            // 1500 ms instead of 20 ms.
            boolean isVa = AudioFocusHelper.isFocusHeldElsewhere(this);
            int wait = 20;
            if (isVa) {
                wait = 1500;
                boolean value = AudioFocusHelper.setAudioFocus(this, null, true);
                // setIdle runs after 750 ms, before the delayed switch command at 1500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIdle();
                    }
                }, 750);
                // A failed focus change returns before the switch command is posted; the setIdle
                // already posted still runs.
                if (!value) {
                    showToast("切换播放器失败", false);
                    return;
                }
            }
            new Handler().postDelayed(new Runnable() {
                private void warnIfNotSent() {
                    if (IMActivity.getPlayState(IMActivity.this) == IMActivity.PlayState.PLAY && !IMActivity.isPlaying(IMActivity.this)) {
                        if (isResume) {
                            showToast("向蓝牙耳机发送切换为加密指令，通信超时", true);
                        }
                    }
                }

                @Override
                public void run() {
                    hideLoadingDialog(true);
                    // The sent count restarts at 0 for the new file before the earbud can ask for
                    // packets.
                    setSentCount(IMActivity.this, 0);
                    setPlayState(IMActivity.this, PlayState.PLAY);
                    gaiaLinkClient.sendCommandPair(17, 17);
                    // If the page is still in PLAY with nothing playing after 3.5 s, the switch is
                    // reported as timed out, but only while resumed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            warnIfNotSent();
                        }
                    }, 3500);
                }
            }, wait);
        }
    }

    /**
     * Only posted when gaiaLinkClient was non-null in startSecurePlayback.
     */
    private void setIdle() {
        playState = PlayState.IDLE;
        gaiaLinkClient.sendCommandPair(16, 17);
    }

    /**
     * Ends a playback: the state changes happen on the UI thread, and then the local player is
     * released through requestStop.
     */
    private void stopSending() {
        synchronized (lock) {

            // Clearing playing inside the lock means that of several concurrent callers (the
            // onError executor, the tap handler, the lifecycle methods), only the first posts the
            // reset.
            if (playing) {
                playing = false;
                runOnUiThread(new Runnable() {
                    private void setStateIdle() {
                        setPlayState(IMActivity.this, PlayState.IDLE);
                    }

                    @Override
                    public void run() {
                        // Back to the defaults of a page with no file: divisor 1, nothing sent,
                        // queue empty.
                        setVoiceCount(IMActivity.this, 1);
                        setSentCount(IMActivity.this, 0);
                        setFileBusy(IMActivity.this, false);
                        getSendQueue(IMActivity.this).clear();
                        if (gaiaLinkClient != null) {
                            gaiaLinkClient.sendCommandPair(16, 17);
                        }
                        // STOP lasts 1 s and then falls back to IDLE.
                        setPlayState(IMActivity.this, PlayState.STOP);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setStateIdle();
                            }
                        }, 1000);
                        requestStop(IMActivity.this);
                    }
                });


            }
        }
    }

    /**
     * Cancels the timer and its task; both are set to null, so a second call does nothing.
     */
    private void cancelTimers() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    private void resetProgress() {
        pointBar.setValue(0);
    }

    /**
     * Runs on the UI thread: clears the row highlight and the play view, then releases the player
     * if there is one.
     */
    private void releasePlayer() {
        adapter.setSelected(-1);
        playView.setState(1);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }
        // The bar is reset 500 ms later, and the audio focus is released after 1200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetProgress();
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSpeakerMode();
            }
        }, 1200);
    }

    /**
     * Cancels the timers on the calling thread first, so no more progress updates get queued, then
     * releases the player on the UI thread.
     */
    private void stopPlayer() {
        cancelTimers();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releasePlayer();
            }
        });
    }

    private void setSpeakerMode() {
        AudioFocusHelper.setAudioFocus(IMActivity.this, null, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops playback as well, even when the back press finishes the screen.
        stopSending();
        isResume = false;

    }

    /**
     * Static forwarders let the anonymous and inner classes call private methods and reach private
     * fields.
     */
    public static void requestStop(final IMActivity activity) {
        activity.stopPlayer();
    }

    public static void requestStopSending(final IMActivity activity) {
        activity.stopSending();
    }

    public static void requestGroupKey(final IMActivity activity) {
        activity.fetchGroupKey();
    }

    public static void requestSecurePlayback(final IMActivity activity) {
        activity.startSecurePlayback();
    }

    public static void scheduleIdleReset(final IMActivity activity) {
        activity.scheduleIdleCheck();
    }

    public static void playFromStart(final IMActivity activity) {
        activity.startPlayback();
    }

    public static void playVoiceForAdapter(final IMActivity activity, final LocalSharedVoice voiceItem, final int position) {
        activity.playVoiceFile(voiceItem, position);
    }

    public static void refreshVoiceList(final IMActivity activity) {
        activity.queryVoiceList();
    }

    public static void parseVoiceData(final IMActivity activity, final String result, final String filepath) {
        activity.parseVoiceData(result, filepath);
    }

    public static TextView getTitleView(final IMActivity activity) {
        return activity.titleTv;
    }

    public static String readIntentText(final IMActivity activity, final Intent intent) {
        return activity.readIntentContent(intent);
    }

    public static void saveVoice(final IMActivity activity, final String data, final String id, final String fileName) {
        activity.saveVoice(data, id, fileName);
    }

    public static String readVoiceFile(final IMActivity activity, final LocalVoiceFile item) {
        return activity.readFileContent(item);
    }

    /**
     * Returns the value that was passed in.
     */
    public static boolean setFileBusy(final IMActivity activity, final boolean fileChoosed) {
        activity.fileChoosed = fileChoosed;
        return fileChoosed;
    }

    public static Queue getSendQueue(final IMActivity activity) {
        return activity.sendDataList;
    }

    public static PlayState getPlayState(final IMActivity activity) {
        return activity.playState;
    }

    public static PlayState setPlayState(final IMActivity activity, final PlayState playState) {
        activity.playState = playState;
        return playState;
    }

    public static boolean isPlaying(final IMActivity activity) {
        return activity.playing;
    }

    public static Object getSendLock(final IMActivity activity) {
        return activity.sendLock;
    }

    public static int getVoiceCount(final IMActivity activity) {
        return activity.size;
    }

    public static int setVoiceCount(final IMActivity activity, final int count) {
        activity.size = count;
        return count;
    }

    public static String getVoiceVersion(final IMActivity activity) {
        return activity.versionName;
    }

    public static int getSentCount(final IMActivity activity) {
        return activity.hasSendSize;
    }

    public static int setSentCount(final IMActivity activity, final int count) {
        activity.hasSendSize = count;
        return count;
    }

    /**
     * Returns the count before the increment: 5 becomes 6 and the call returns 5.
     */
    public static int incrementSentCount(final IMActivity activity) {
        return activity.hasSendSize++;
    }

    public static SerialCallback getPlayerListener(final IMActivity activity) {
        return activity.playerListener;
    }

    public static MediaPlayer getMediaPlayer(final IMActivity activity) {
        return activity.mediaPlayer;
    }

    public static PointBar getProgressBar(final IMActivity activity) {
        return activity.pointBar;
    }

    public static int getStatusCode() {
        return statusCode;
    }

    public static int setStatusCode(final int code) {
        statusCode = code;
        return code;
    }

    /**
     * PLAY from the switch command until a stop, STOP for 1 s after stopSending, and IDLE
     * otherwise.
     */
    public enum PlayState {PLAY, STOP, IDLE;
    PlayState() {
    }}
}
