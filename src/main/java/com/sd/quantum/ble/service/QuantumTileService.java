/*
 * Provides a Quick Settings tile that routes the earbud microphone through the connected earbud
 * controller. When the tile starts listening it subscribes listeners for the controller start and
 * the device version, shows the last known level, and either connects over Bluetooth or attaches a
 * sink to the existing controller. Sink updates are posted as message 7 to the main thread, where
 * a level of 18 marks the tile active. A tap sends level 16 or 18 depending on the current tile
 * state, at most once every two seconds.
 */
package com.sd.quantum.ble.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AudioFocusHelper;
import unnamed.BleConnector;
import unnamed.DeviceAddress;
import unnamed.EmptyEarbudListener;
import unnamed.RecordingState;
import unnamed.DeviceInfoListener;
import unnamed.DeviceInfoRequest;
import unnamed.EventBus;
import unnamed.EarbudController;
import unnamed.LogHelper;
import unnamed.SinkListener;

public class QuantumTileService extends TileService {
    public EmptyEarbudListener startCallback;
    /**
     * Installed on the earbud controller as its tertiary sink; each update is posted to uiHandler.
     */
    public final SinkListener updateCallback;
    public final DeviceInfoListener versionListener;
    public Tile tile;
    public Handler uiHandler;
    /**
     * Throttle flag: toggle clears it and a delayed task sets it again two seconds later, so taps
     * in between are ignored.
     */
    public boolean canToggle = true;

    {
        new ArrayList<>();
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 7) {
                    updateTileState(msg.arg1);
                }
            }
        };
        // When the controller starts, the sink is attached and the application version is
        // requested, so tile updates begin even if the controller was not ready in
        // onStartListening.
        startCallback = new EmptyEarbudListener() {
            @Override
            public void onStart() {
                EarbudController client = EventBus.getQtilManager().getEarbudController();
                if (client != null) client.setTertiarySink(updateCallback);
                sendVersion(QuantumTileService.this, DeviceInfo.APPLICATION_VERSION);
            }
        };
        versionListener = new DeviceInfoListener() {
            @Override
            public void onDeviceError(DeviceInfo key, Reason reason) {
            }

            @Override
            public void onDeviceData(DeviceInfo key, Object value) {
                if (key == DeviceInfo.APPLICATION_VERSION) {
                    try {
                        // The reply value is stored as the device name; a value that is not a
                        // String is logged and the old name kept.
                        AppConfig.deviceName = (String) value;
                    } catch (Exception ex) {
                        LogHelper.error(ex);
                    }
                }
            }
        };
        updateCallback = (key, value) -> {
            postUpdate(key, value);
        };
    }

    private void postUpdate(int key, int value) {
        // arg1 and arg2 both carry key, so updateTileState receives key as its level.
        Message msg = Message.obtain(uiHandler, 7, key, key);
        msg.sendToTarget();
    }

    private void resetThrottle() {
        canToggle = true;
    }

    public final void toggle(int level) {
        if (!canToggle) return;
        canToggle = false;
        // The throttle is set even when no command is sent below, so a tap without a started
        // controller still blocks the next two seconds.
        new Handler().postDelayed(this::resetThrottle, 2000);
        EarbudController client = EventBus.getQtilManager().getEarbudController();
        // Commands go out only while the controller reports STARTED; otherwise the tap has no
        // effect.
        if (client != null && client.getState() == RecordingState.STARTED) {
            // Level 18 (the earbud microphone) routes the microphone to the earbuds where Bluetooth
            // SCO is available. Any other level routes it back.
            if (level == 18) {
                if (((AudioManager) getSystemService(AUDIO_SERVICE)).isBluetoothScoAvailableOffCall())
                    AudioFocusHelper.startRecordAudio(this);
            } else AudioFocusHelper.stopRecordAudio(this);
            client.sendCommand80(level, 17, 1);
        }
    }

    public void sendVersion(Context context, DeviceInfo info) {
        DeviceInfoRequest request = new DeviceInfoRequest(info);
        EventBus.getRequestManager().execute(context, request);
    }

    public final void updateTileState(int volumeLevel) {
        if (tile == null) return;
        // Only level 18 shows as active; any other value, such as 16, shows inactive.
        int stateValue = volumeLevel == 18 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        tile.setState(stateValue);
        tile.updateTile();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onClick() {
        super.onClick();
        if (tile != null) {
            // The next level is chosen from the tile state: active sends 16, anything else sends
            // 18.
            if (tile.getState() == Tile.STATE_ACTIVE) {
                toggle(16);
            } else {
                toggle(18);
            }
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        tile = getQsTile();
        EventBus.getPublicationManager().subscribe(startCallback);
        EventBus.getPublicationManager().subscribe(versionListener);
        // AppConfig.limit supplies the initial state until the sink reports a value.
        updateTileState(AppConfig.limit);
        if (TextUtils.isEmpty(DeviceAddress.getConnectedAddress())) {//检测蓝牙连接，如果未连接，连接蓝牙
            // After connecting, the sink is attached by startCallback once the controller starts.
            BleConnector.connect(this, null);
        } else {
            EarbudController client = EventBus.getQtilManager().getEarbudController();
            if (client != null) client.setTertiarySink(updateCallback);
        }

    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }
}
