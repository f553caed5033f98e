/*
 * Plays shared voice files and lists the saved ones. On setup it needs a stored token and account,
 * otherwise it opens the SMS screen and closes; with them it builds the list, plays the file named
 * by the file_path extra, stores it when allowed, and loads saved voices from the LitePal table
 * newest first. Player callbacks become handler messages, so progress, stop and reset update the
 * views on the main thread. The playing flag and playingPosition are shared by the tap listener,
 * the player callbacks and resetPlayer, and stopPlayer runs on pause, back and destroy.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalSharedVoice;
import com.sd.quantum.ble.widget.HandlerLottieView;
import com.sd.quantum.ble.widget.PointBar;
import com.sd.quantum.ble.widget.V5WaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.EventBus;
import unnamed.FileUtils;
import unnamed.IntentFactory;
import unnamed.PlaybackListenerAdapter;
import unnamed.PlayCallback;
import unnamed.SettingsHelper;
import unnamed.StateListener;
import unnamed.VoiceListAdapter;
import unnamed.VoiceFileUtils;
import unnamed.VoicePlayerController;

public class V2IMActivity extends BaseActivity {

    public HandlerLottieView lottieView;
    public ListView listView;
    public PointBar pointBar;
    public V5WaveView waveView;
    public TextView nameView;
    public VoiceListAdapter adapter;  // 适配器
    /**
     * Set by playVoice and playPath and cleared only in resetPlayer; it decides whether a tap
     * stops or starts playback and whether player errors are shown.
     */
    public boolean playing = false;

    /**
     * Bound to the main looper, so status messages update views on the main thread whichever
     * thread posts them. Message 2200 carries the progress in arg1, 2000 runs stopPlayback and
     * 2100 runs resetPlayer; any other code is ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 显示进度
                case 2200:
                    showProgress(msg.arg1);
                    break;
                case 2000:
                    stopPlayback();
                    break;
                case 2100:
                    resetPlayer();
                    break;
            }
        }
    };

    /**
     * Index of the list row being played, or -1 when none; playPath leaves it as it is, so a file
     * opened from the intent has no row.
     */
    public int playingPosition = -1; // 正在播放的位置
    public PlayCallback playerListener = new PlayCallback() {
        @Override
        public void onPlayStatus(int event, int percentage, String data) {
            // Event 6 opens another screen with the event data and skips resetLastActivity and
            // every view update.
            if (event == 6) {
                startActivityWithRecord(V2IMActivity.this, data, false, true);
                return;
            }

            // Every event other than 6 passes through resetLastActivity(true) before it is mapped
            // to a handler message.
            resetLastActivity(true);
            if (event == 1) {
                Message.obtain(handler, 2000).sendToTarget();
            }
            // 重置状态
            else if (event == 2) {
                Message.obtain(handler, 2100).sendToTarget();
            }
            // 进度更新：显示进度
            else if (event == 7) {
                // The percentage goes into both arg1 and arg2, but showProgress reads only arg1;
                // for example 40 sets the bar to 40.
                Message.obtain(handler, 2200, percentage, percentage).sendToTarget();
            }
            // 错误：播放中时显示错误信息
            else if (event == 5) {
                // Errors that arrive after resetPlayer has cleared the flag are dropped without a
                // message.
                if (playing) {
                    showMessage("ERROR:"+data, true);
                }
            }
        }
    };

    /**
     * 收到 onStop 时停止播放
     **/
    public final StateListener stopListener = new PlaybackListenerAdapter() {
        @Override
        public void onStop() {
            stopPlayer();
        }
    };

    /**
     * 显示voice
     **/
    private void showVoiceList(List voiceList) {
        adapter.setData(voiceList);  // 设置声音列表
    }

    /**
     * 加载voice，并显示
     **/
    public final void loadVoiceList(){
        // The query runs on the calling thread and only the adapter update is posted to the UI
        // thread; an empty table gives an empty list.
        List voiceList = LitePal.order("date desc").find(LocalSharedVoice.class);

        runOnUiThread(() -> {
            showVoiceList(voiceList);  // 显示声音列表
        });
    }

    /**
     * 显示进度
     **/
    public final void showProgress(int progress) {
        // The view fields stay null when initViews returned early for a missing login, so each one
        // is checked.
        if (pointBar != null) {
            pointBar.setValue(progress); // 设置进度条值
        }
    }

    public final void stopPlayback() {
        if (waveView != null) {
            waveView.restartAnimation();
        }
        if (lottieView != null) {
            lottieView.resetAnimation();
        }
        if (pointBar != null) {
            pointBar.setValue(0); // 重置进度条
        }
        // Reselects playingPosition in the adapter instead of clearing it, and leaves the playing
        // flag as it is.
        adapter.setSelected(playingPosition);  // 通知适配器更新状态
    }

    /**
     * 重置播放器
     **/
    public final void resetPlayer() {
        // The only place that clears both playing and the selected row; it is reached when the
        // player reports event 2.
        playing = false;
        playingPosition = -1;
        adapter.setSelected(-1);  // 通知适配器更新状态

        if (pointBar != null) {
            pointBar.setValue(0); // 重置进度条
        }
        if (waveView != null) {
            waveView.startAnimation();
        }
        if (lottieView != null) {
            lottieView.playAnimation();
        }
        if (nameView != null) {
            nameView.setText("");  // 清空语音名称
        }
    }

    /**
     * VoiceAdapter 响应点击
     **/
    public final VoiceListAdapter.OperateListener itemClickListener = new VoiceListAdapter.OperateListener() {
        @Override
        public void onPlayFile(int position, LocalSharedVoice item) {
            // While playing, tapping any row, not only the playing one, just stops the player;
            // playing stays true here until resetPlayer clears it.
            if (playing) {
                stopPlayer();  // 已经在播放时停止
            } else {
                playVoice(item, position);  // 开始播放
            }
        }
    };

    /**
     * 播放声音
     **/
    public final void playVoice(LocalSharedVoice item, int position) {
        playing = true;
        playingPosition = position;

        if (nameView != null) {
            nameView.setText(item.getName());  // 显示播放的语音名称
        }

        // playerListener receives every status event for this playback.
        VoicePlayerController.getInstance(V2IMActivity.this).play(item.getPath(), true, playerListener);  // 使用播放器
    }

    /**
     * 停止播放器
     **/
    public final void stopPlayer() {
        VoicePlayerController.getInstance(V2IMActivity.this).stop();
    }

    /**
     * 从intent中加载voice
     **/
    public final void loadFromIntent() {
        // Expects the file_path extra. The file text is read and offered for saving before
        // playback starts, and the list is reloaded afterwards so a voice that was just saved can
        // appear.
        String filePath = this.getIntent().getStringExtra("file_path");

        String fileContent = VoiceFileUtils.readFileText(new File(filePath));
        saveIfNeeded(fileContent, filePath);

        playPath(filePath);  // 播放文件
        loadVoiceList();
    }

    /**
     * 有文件访问权限时保存voice
     **/
    public final void saveIfNeeded(String content, String filePath) {
        // Without all-files access the voice is still played but not stored.
        if (hasAllFilesAccess()) {
            VoiceFileUtils.saveSharedVoice(content, filePath);
        }
    }

    /**
     * 播放声音
     **/
    public final void playPath(String filePath) {
        // Unlike playVoice it does not touch playingPosition, so no row is marked as playing.
        playing = true;

        if (nameView != null) {
            nameView.setText(FileUtils.getFileName(filePath));  // 显示播放的文件名称
        }

        // 使用播放器播放声音文件
        VoicePlayerController.getInstance(this).play(filePath, true, playerListener);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopPlayer(); // 停止播放音频
        // Pairs with the subscribe in initViews; the anonymous listener holds a reference to this
        // activity until it is removed.
        EventBus.getPublicationManager().unsubscribe(stopListener);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Audio is stopped whenever the screen leaves the foreground, so it does not go on behind
        // other screens.
        stopPlayer(); // 停止播放音频
    }

    @Override
    @SuppressLint("MissingPermission")
    public void initViews() {
        super.initViews();

        String sessionToken = SettingsHelper.getAccountToken(this);
        String userAccount = SettingsHelper.getUserAccount(this);
        // Both the token and the account must be non-empty, and TextUtils.isEmpty counts null as
        // empty. Otherwise no layout is set and every view field stays null.
        if (TextUtils.isEmpty(sessionToken) || TextUtils.isEmpty(userAccount)) {
            startActivity(IntentFactory.create(this, V5SmsActivity.class));
            finish();
            return;
        }
        setStatusBarColor2(getColor(R.color.voice_window));
        setContentView(R.layout.activity_im);

        waveView = findViewById(R.id.wave_view);
        lottieView = findViewById(R.id.person_lottie_view);
        nameView = findViewById(R.id.nameView);
        listView = findViewById(R.id.listView);
        pointBar = findViewById(R.id.pointBar);
        findViewById(R.id.returnView).setOnClickListener(this);

        // The listener is removed again in onDestroy.
        EventBus.getPublicationManager().subscribe(stopListener);

        // Starts with an empty list; loadVoiceList fills it once the query returns.
        adapter = new VoiceListAdapter(this, new ArrayList<>());

        listView.setAdapter(adapter);  // 设置适配器
        adapter.setOperateListener(itemClickListener);  // 设置点击监听器

        lottieView.setLoop(true); // 设置循环播放
        lottieView.setAnimationDuration(2200); // 设置动画持续时间

        // Runs last because playback and the list update need the views and the adapter created
        // above.
        loadFromIntent(); // 从Intent加载数据
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.returnView) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super runs first, so the player is stopped even though the screen is already finishing.
        stopPlayer();  // 停止播放器
    }
}
