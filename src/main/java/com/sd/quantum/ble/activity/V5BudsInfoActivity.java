/*
 * Shows details of the connected earbuds and their charging case, and offers upgrade, search,
 * binding, case unpairing and auto-connect actions. initViews wires the views and fills the model,
 * serial and version text according to ConnectionStatus.state and budGeneration. It also
 * subscribes deviceInfoListener and startListener and sends asynchronous device-info requests;
 * onDestroy unsubscribes both listeners. While the screen is resumed, a background executor
 * compares stored latest firmware versions with the current ones every 2 seconds and posts panel
 * changes to the UI thread. Shared values live in static AppConfig fields, which the earbud sync
 * listener and device-info callbacks overwrite. A hidden seven-tap gesture on the settings view
 * opens a password dialog that unlocks beta mode, the channel picker or a debug page.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.CardApi;
import unnamed.CardController;
import unnamed.CardHelper;
import unnamed.CodecListener;
import unnamed.EmptyEarbudListener;
import unnamed.ConnectionStatus;
import unnamed.DebugPage;
import unnamed.DeviceInfoListener;
import unnamed.DeviceInfoRequest;
import unnamed.DeviceModel;
import unnamed.DialogHelper;
import unnamed.EarbudController;
import unnamed.EarbudMainFragment;
import unnamed.ErrorText;
import unnamed.EventBus;
import unnamed.LifecycleListener;
import unnamed.LogHelper;
import unnamed.RecordingState;
import unnamed.Scheduler;
import unnamed.BleDeviceState;
import unnamed.SettingsHelper;
import unnamed.SyncListener;
import unnamed.VersionParser;
import unnamed.ByteUtils;

public class V5BudsInfoActivity extends BaseActivity {
    public TextView destroyButton, platformIdText, platformPortText, platformDomainText, statusText;
    public TextView modelText, serialNumberText, ancDataText;
    public View searchButton, earbudInfoPanel;
    public View versionPanel, firmwarePanel;
    public RadioButton autoConnectBox;
    public TextView zboxMacText, appVersionView;
    public View zboxContainer, zboxUpgradeButton;
    public TextView firmwareVersionText;
    /**
     * Taps counted in the current burst on the settings view; it is reset to zero when a new burst
     * starts.
     */
    public int tapCount = 0;
    /**
     * True while a tap burst is in progress; the 500 ms timer clears it, so the next tap after a
     * pause starts counting again from zero.
     */
    public boolean tapLocked = false;
    public Timer clickTimer;
    public TimerTask clickTimerTask;
    /**
     * Delayed view work is posted here so it runs on the main looper's thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public BottomSheetDialog passwordDialog;
    public EditText passwordInput;

    /**
     * Stores each synced earbud record in AppConfig and redraws the platform fields;
     * registerEarbudListener installs it.
     */
    public final SyncListener earbudListener = new SyncListener() {
        @Override
        public void onSync(Earbud earbudInfo) {
            AppConfig.connectedEarbud = earbudInfo;
            updateEarbudState();
        }
    };

    /**
     * The earbud info panel is visible only while beta mode is open. If no earbud is known or its
     * cipher state is not 1, the redraw is delayed one second so a sync in between can supply
     * data; showPlatformInfo still falls back to zero placeholders if the state is not 1 by then.
     * Exceptions are swallowed.
     */
    public final void updateEarbudState() {
        try {
            boolean ancOn = SettingsHelper.isBetaOpened(this);
            earbudInfoPanel.setVisibility(ancOn ? View.VISIBLE : View.GONE);
            if (ancOn) {
                if (AppConfig.connectedEarbud == null || AppConfig.connectedEarbud.getCipher_state() != 1) {
                    mainHandler.postDelayed(this::showPlatformInfo, 1000);
                } else {
                    showPlatformInfo();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With no controller this does nothing. The start command follows 200 ms after the sync
     * listener is set.
     */
    public final void registerEarbudListener() {
        EarbudController earbudBle = EventBus.getQtilManager().getEarbudController();
        if (earbudBle != null) {
            earbudBle.setSyncListener(earbudListener);

            mainHandler.postDelayed(() -> sendStartCommand(earbudBle), 200);
        }
    }

    /**
     * Sends setEqualizerA with arguments 0 and 1; sendDelayedStartCommand issues the same call for
     * the unpair sequence.
     */
    public static void sendStartCommand(EarbudController earbudBle) {
        earbudBle.setEqualizerA(0, 1);
    }

    /**
     * The serial text is derived from AppConfig.deviceId 500 ms after view setup.
     */
    public final void scheduleSerialUpdate() {
        mainHandler.postDelayed(this::updateSerialNumberText, 500);
    }

    /**
     * In beta mode the ANC bytes are shown at once and again one second later.
     */
    public final void scheduleAncDisplay() {
        if (SettingsHelper.isBetaOpened(this)) {
            showAncData();
            mainHandler.postDelayed(this::showAncData, 1000);
        }
    }

    public final void updateCheckBox() {
        if (autoConnectBox != null) {
            autoConnectBox.setChecked(SettingsHelper.isBudAutoSwitch(this));
        }
    }

    /**
     * Case views and texts are shown only for bud generation 2. Each view is null-checked on its
     * own, so one missing view leaves the others updated. The MAC address appears only when the
     * case firmware reports it is connected to the buds.
     */
    public final void updateZboxInfo() {
        boolean connected = ConnectionStatus.budGeneration.get() == 2;
        int visibility = connected ? View.VISIBLE : View.GONE;
        if (zboxContainer != null && zboxUpgradeButton != null) {
            zboxUpgradeButton.setVisibility(visibility);
            zboxContainer.setVisibility(visibility);
        }
        if (firmwareVersionText != null) {
            if (AppConfig.boxFirmware != null && connected) {
                firmwareVersionText.setText(AppConfig.boxFirmware.version);
            } else {
                firmwareVersionText.setText("");
            }
        }
        if (zboxMacText != null) {
            if (AppConfig.boxFirmware != null && connected && AppConfig.boxFirmware.connected_to_bud) {
                zboxMacText.setText(AppConfig.boxFirmware.mac_address);
            } else {
                zboxMacText.setText("");
            }
        }
    }

    @Override
    public void onOtherClick(View view, int viewId) {
        switch (viewId) {
            case R.id.zbox2_unpair_icon -> {
                destroyZbox();
            }

            case R.id.search_earbud -> {
                startActivity(new Intent(this, V3EarbudSearchActivity.class));
            }
            // Picks the upgrade screen by ConnectionStatus.state and budGeneration. Type 2 only logs an error,
            // and other types do nothing.
            case R.id.mine -> {
                int type = ConnectionStatus.state;
                if (type == 1) {
                    // Generation 2 buds open the Z upgrade screen; any other generation opens the
                    // G screen.
                    if (ConnectionStatus.budGeneration.get() == 2) {
                        startActivity(new Intent(this, V5UpgradeZBudActivity.class));
                    } else {
                        startActivity(new Intent(this, V5UpgradeGBudActivity.class));
                    }
                } else if (type == 2) {
                    LogHelper.error("EarbudInfoActivity" + "YC耳机，未适配");
                }
            }

            case R.id.updateZBox -> {
                startActivity(new Intent(this, V5UpgradeZBoxActivity.class));
            }

            case R.id.auto_connect -> {
                toggleAutoConnect();
            }

            case R.id.scan_code -> {
                startActivity(new Intent(this, V5BindActivity.class));
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(getColor(R.color.cl_d));
        setContentView(R.layout.activity_v5_buds_info);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.scan_code).setOnClickListener(this);
        findViewById(R.id.mine).setOnClickListener(this);
        findViewById(R.id.auto_connect).setOnClickListener(this);

        earbudInfoPanel = findViewById(R.id.earbud_info_panel);
        zboxMacText = findViewById(R.id.zbox_mac);
        destroyButton = findViewById(R.id.zbox2_unpair_icon);
        searchButton = findViewById(R.id.search_earbud);
        zboxContainer = findViewById(R.id.zbox2_info);
        zboxUpgradeButton = findViewById(R.id.updateZBox);
        firmwareVersionText = findViewById(R.id.firmware_version);
        zboxUpgradeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        destroyButton.setOnClickListener(this);
        modelText = findViewById(R.id.buds_model);
        serialNumberText = findViewById(R.id.buds_serial);
        statusText = findViewById(R.id.buds_status);
        appVersionView = findViewById(R.id.buds_version);
        versionPanel = findViewById(R.id.earbud_version_panel);
        firmwarePanel = findViewById(R.id.firmware_panel);
        platformIdText = findViewById(R.id.platform_id);
        platformPortText = findViewById(R.id.platform_port);
        platformDomainText = findViewById(R.id.platform_address);
        ancDataText = findViewById(R.id.anc_data);
        TextView model2 = findViewById(R.id.buds_model2);
        autoConnectBox = findViewById(R.id.checkbox);
        updateCheckBox();
        updateZboxInfo();

        // State 1 reads details over the GAIA connection: the model name from DeviceModel, then
        // serial and GAIA-version requests that deviceInfoListener answers later. State 2 uses
        // values already held by BleDeviceState and AppConfig. Any other state only blanks the
        // second model label.
        int type = ConnectionStatus.state;
        if (type == 1) {
            modelText.setText(DeviceModel.getModelName());
            EventBus.getPublicationManager().subscribe(deviceInfoListener);
            EventBus.getPublicationManager().subscribe(startListener);
            requestDeviceInfo(this, DeviceInfo.SERIAL_NUMBER);
            requestDeviceInfo(this, DeviceInfo.GAIA_VERSION);
            appVersionView.setText(AppConfig.deviceName);
            // The earbud search button is offered only for generation 2.
            if (ConnectionStatus.budGeneration.get() == 2) {
                model2.setText("QB-200");
                searchButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
                model2.setText("QB-100");
            }
        } else if (type == 2) {
            modelText.setText(AppConfig.deviceName);
            serialNumberText.setText(BleDeviceState.deviceNumber);
            appVersionView.setText(AppConfig.deviceAddress);
            model2.setText("YC26-E");
        } else {
            model2.setText("");
        }
        // These refreshes run once here; startPolling, called from onResume, repeats the firmware
        // checks.
        updateEarbudState();
        scheduleSerialUpdate();
        scheduleAncDisplay();
        refreshZboxFirmware();
        refreshFirmwareVersion();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps on the settings view feed the hidden gesture instead of the base click handling.
        if (id == R.id.setting) {
            onTitleTapped();
            return;
        }
        super.onClick(view);
    }

    // Seven taps, each within 500 ms of the previous one, open the password dialog.
    public final synchronized void onTitleTapped() {
        // A tap after the lock has expired starts a new burst. Example: taps at 0, 300 and 900 ms
        // give a count of 2 at 300 ms; the lock clears at 800 ms, so the 900 ms tap resets the
        // count and leaves it at 1.
        if (!tapLocked) {
            tapLocked = true;
            tapCount = 0;
        }
        tapCount++;
        // Each tap restarts the 500 ms timer, so only a gap longer than that ends the burst.
        startTapTimer();
        if (tapCount == 7) {
            cancelTapTimer();
            // Clearing the lock makes the next tap begin a fresh burst.
            tapLocked = false;
            showPasswordDialog();
        }
    }

    /**
     * Replaces any pending timer, so at most one expiry is scheduled. The task runs on the Timer's
     * own thread and only clears tapLocked.
     */
    public final void startTapTimer() {
        cancelTapTimer();
        clickTimer = new Timer();
        clickTimerTask = new TimerTask() {
            @Override
            public void run() {
                tapLocked = false;
            }
        };
        clickTimer.schedule(clickTimerTask, 500);
    }

    /**
     * Fields that are already null are skipped, so calling this with nothing scheduled has no
     * effect.
     */
    public final void cancelTapTimer() {
        if (clickTimer != null) {
            clickTimer.cancel();
            clickTimer = null;
        }
        if (clickTimerTask != null) {
            clickTimerTask.cancel();
            clickTimerTask = null;
        }
    }

    /**
     * A new dialog is built on every unlock; the fields hold the latest one for
     * dismissPasswordDialog and onPasswordConfirm.
     */
    public final void showPasswordDialog() {
        passwordDialog = new BottomSheetDialog(this, R.style.s2);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pwd, null);
        passwordInput = dialogView.findViewById(R.id.et_pwd);
        dialogView.findViewById(R.id.cancel).setOnClickListener(this::dismissPasswordDialog);
        dialogView.findViewById(R.id.confirm).setOnClickListener(this::onPasswordConfirm);
        passwordDialog.setContentView(dialogView);
        passwordDialog.show();
    }

    private void dismissPasswordDialog(View v) {
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }

    private void onPasswordConfirm(View v) {
        String input = passwordInput.getText().toString().trim();
        // Input is trimmed before comparison. Either channel password dismisses the dialog, turns
        // beta mode on and opens the channel chooser. Either debug password opens the debug page.
        // Anything else shows a wrong-password message and leaves the dialog open.
        if (!"CHANNEL_PASSWORD_1".equals(input) && !"CHANNEL_PASSWORD_2".equals(input)) {
            if ("DEBUG_PASSWORD_1".equals(input) || "DEBUG_PASSWORD_2".equals(input)) {
                passwordDialog.dismiss();
                DebugPage.open(this);
            } else {
                showMessage("密码错误", false);
            }
        } else {
            passwordDialog.dismiss();
            SettingsHelper.setBetaOpened(this, true);
            DialogHelper.showChannelDialog(this, "请选择版本通道", new VersionChannelCallback(this));
        }
    }

    /**
     * Inverts the stored auto-switch flag and mirrors the new value in the checkbox.
     */
    public final void toggleAutoConnect() {
        boolean newState = !SettingsHelper.isBudAutoSwitch(this);
        SettingsHelper.setBudAutoSwitch(this, newState);
        if (autoConnectBox != null) {
            autoConnectBox.setChecked(newState);
        }
    }

    /**
     * Receives the result of requestCodecType during case unpairing. Code 1 means success; any
     * other code is mapped to an error text. On success the button label changes on the UI thread,
     * the earbud sync listener is registered again and CardController is cleared.
     */
    public final CodecListener deviceStateListener = new CodecListener() {
        @Override
        public void onCodec(int errorCode) {
            boolean success = errorCode == 1;
            String message = success ? AppConstants.successText : ErrorText.messageFor(errorCode);
            showMessage(message, true);
            if (success) {
                runOnUiThread(() -> destroyButton.setText("销毁成功"));
                registerEarbudListener();
                CardController.clear();
            }
        }
    };

    private void registerStateListener(EarbudController earbudBle) {
        earbudBle.requestCodecType(deviceStateListener);
    }

    /**
     * Requires a controller in the STARTED state. It then requests the codec type and asks the
     * card API to delete the card for AppConfig.deviceId with the stored account token. Through
     * Scheduler it sends equalizer B after 500, a second codec request after 720 and equalizer A
     * after 1000, all counted from this call.
     */
    public final void destroyZbox() {
        EarbudController earbudBle = EventBus.getQtilManager().getEarbudController();
        if (earbudBle == null || earbudBle.getState() != RecordingState.STARTED) {
            showMessage(AppConstants.notConnectedText, false);
            return;
        }
        earbudBle.requestCodecType(deviceStateListener);
        CardApi.deleteCard(SettingsHelper.getAccountToken(this), AppConfig.deviceId, (userId, code, response) -> new StringBuilder().append("resp:").append(response));
        Scheduler.scheduleDelayed(500, () -> sendVersionCommand(earbudBle));
        Scheduler.scheduleDelayed(720, () -> registerStateListener(earbudBle));
        Scheduler.scheduleDelayed(1000, () -> sendDelayedStartCommand(earbudBle));
    }

    /**
     * Sends setEqualizerB with arguments 0 and 1 as the first delayed step of the unpair sequence.
     */
    public static void sendVersionCommand(EarbudController earbudBle) {
        earbudBle.setEqualizerB(0, 1);
    }

    public static void sendDelayedStartCommand(EarbudController earbudBle) {
        earbudBle.setEqualizerA(0, 1);
    }

    /**
     * An empty ID shows eight zeros. A QB200 or GDBP tag is removed, for example QB200 followed by
     * 12345678 shows 12345678; replace removes every occurrence of the tag, not only the leading
     * one. An ID with any other prefix leaves the text unchanged.
     */
    private void updateSerialNumberText() {
        try {
            if (TextUtils.isEmpty(AppConfig.deviceId)) {
                serialNumberText.setText("00000000");
            } else if (AppConfig.deviceId.startsWith("QB200")) {
                serialNumberText.setText(AppConfig.deviceId.replace("QB200", ""));
            } else if (AppConfig.deviceId.startsWith("GDBP")) {
                serialNumberText.setText(AppConfig.deviceId.replace("GDBP", ""));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts the ANC bytes held by EarbudMainFragment to hex and strips the 0x markers before
     * display; failures are logged.
     */
    public final void showAncData() {
        try {
            String ancData = ByteUtils.toHexString(EarbudMainFragment.ancData);
            ancData = ancData.replace("0x", "");
            ancDataText.setText("ANC数据：" + ancData);
        } catch (Exception e) {
            LogHelper.error(e);
        }
    }

    /**
     * This and the next two setters run on the UI thread through runOnUiThread wrappers; a failure
     * is logged instead of thrown.
     */
    private void setFirmwarePanel(boolean visible, String text) {
        try {
            firmwarePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            firmwareVersionText.setText(text);
        } catch (Exception e) {
            LogHelper.error(e);
        }
    }

    private void setVersionPanel(boolean visible, String text) {
        try {
            versionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            appVersionView.setText(text);
        } catch (Exception e) {
            LogHelper.error(e);
        }
    }

    private void setZboxPanelVisibility(int visibility) {
        try {
            zboxUpgradeButton.setVisibility(visibility);
            zboxContainer.setVisibility(visibility);
        } catch (Exception e) {
            LogHelper.error(e);
        }
    }

    /**
     * Removes the listeners subscribed in initViews and shuts down the firmware polling executor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getPublicationManager().unsubscribe(deviceInfoListener);
            EventBus.getPublicationManager().unsubscribe(startListener);
        } catch (Exception e) {
            LogHelper.error(e);
        }
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPolling();

        // The activation status is read again on every resume.
        statusText.setText(CardHelper.isActivated(this) ? AppConstants.activatedText : AppConstants.notActivatedText);
    }

    /**
     * Single-thread executor for the 2-second firmware refresh; it is null while nothing is
     * polling.
     */
    public ScheduledExecutorService pollExecutor = null;

    // Refreshes the firmware state every 2 seconds.
    public final void startPolling() {
        // Stopping first means repeated resumes never leave two executors running.
        stopPolling();
        pollExecutor = Executors.newSingleThreadScheduledExecutor();
        pollExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; view changes go through runOnUiThread wrappers.
                refreshFirmwareVersion();
                if (ConnectionStatus.budGeneration.get() == 2) {
                    setZboxPanelVisibilityLater(View.VISIBLE);
                    refreshZboxFirmware();
                } else {
                    setZboxPanelVisibilityLater(View.GONE);
                }
            }
        }, 2000, 2000, TimeUnit.MILLISECONDS);
    }

    public final void stopPolling() {
        if (pollExecutor != null) {
            // shutdownNow interrupts a refresh already running and cancels the pending ones.
            pollExecutor.shutdownNow();
            pollExecutor = null;
        }
    }

    /**
     * Chooses the latest-version slot from generation and build tags. Generation 2 uses 5 for an
     * f2hw2 build and 1 otherwise. Other generations use 4 for an anacc build and 0 otherwise. The
     * panel shows only when isNewerVersion reports true.
     */
    public final void refreshFirmwareVersion() {
        try {
            int type = ConnectionStatus.state;
            if (type == 1) {
                // Without a device name nothing is compared, and the version panel keeps its
                // previous state.
                if (TextUtils.isEmpty(AppConfig.deviceName)) {
                    return;
                }
                String latestVersion = null;
                boolean isAnacc = AppConfig.deviceName.contains("(anacc)");

                if (ConnectionStatus.budGeneration.get() == 2) {
                    if (AppConfig.deviceName.contains("(f2hw2)")) {
                        latestVersion = SettingsHelper.getFirmwareVersion(this, 5);
                    } else {
                        latestVersion = SettingsHelper.getFirmwareVersion(this, 1);
                    }
                } else {
                    if (isAnacc) {
                        latestVersion = SettingsHelper.getFirmwareVersion(this, 4);
                    } else {
                        latestVersion = SettingsHelper.getFirmwareVersion(this, 0);
                    }
                }

                if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(AppConfig.deviceName)) {
                    return;
                }
                // The stored latest version and AppConfig.deviceName are both reduced by
                // parseVersion before comparison. An exception at any step ends the refresh
                // silently.
                String latest = VersionParser.parseVersion(latestVersion);
                String currentVersion = VersionParser.parseVersion(AppConfig.deviceName);
                boolean success = AppSignatureChecker.isNewerVersion(currentVersion, latest);
                showEarbudVersion(success, AppConfig.deviceName);
            }
        } catch (Exception ignored) {
        }
    }

    public final void showEarbudVersion(boolean show, String version) {
        runOnUiThread(() -> setVersionPanel(show, version));
    }

    public final void showZboxVersion(boolean show, String version) {
        runOnUiThread(() -> setFirmwarePanel(show, version));
    }

    /**
     * An f2hw2 case build is checked against slot 6, any other build against slot 2. Null case
     * firmware hides the panel with empty text; an empty version returns and leaves the panel as
     * it was. Unlike refreshFirmwareVersion, this method does not check ConnectionStatus.state.
     */
    public void refreshZboxFirmware() {
        if (AppConfig.boxFirmware != null) {
            String currentVersion = AppConfig.boxFirmware.version;
            if (TextUtils.isEmpty(currentVersion)) {
                return;
            }
            String latestVersion = null;
            if (currentVersion.contains("(f2hw2)")) {
                latestVersion = SettingsHelper.getFirmwareVersion(this, 6);
            } else {
                latestVersion = SettingsHelper.getFirmwareVersion(this, 2);
            }
            if (!TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(AppConfig.boxFirmware.version)) {
                String latest = VersionParser.parseVersion(latestVersion);
                boolean success = AppSignatureChecker.isNewerVersion(VersionParser.parseVersion(AppConfig.boxFirmware.version), latest);
                showZboxVersion(success, currentVersion);
            }
            // Logs the case connection flag and version on every call that has case firmware.
            LogHelper.info("EarbudInfoActivity" + "耳机仓是否连接：" + AppConfig.boxFirmware.connected_to_bud + "耳机仓当前版本：" + AppConfig.boxFirmware.version);
        } else {
            showZboxVersion(false, "");
        }
    }

    /**
     * The request goes through the shared request manager; the reply arrives at deviceInfoListener
     * once it is subscribed.
     */
    public void requestDeviceInfo(Context context, DeviceInfo deviceInfo) {
        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest(deviceInfo);
        EventBus.getRequestManager().execute(context, deviceInfoRequest);
    }

    public final DeviceInfoListener deviceInfoListener = new DeviceInfoListener() {

        @Override
        public void onDeviceError(DeviceInfo deviceInfo, Reason reason) {
        }

        @Override
        public void onDeviceData(DeviceInfo deviceInfo, Object info) {
            // The application version is applied 100 ms later through the main handler. A serial
            // number is cut to its first eight characters, so ABCDEFGHIJ becomes ABCDEFGH; shorter
            // values are shown whole.
            if (deviceInfo == DeviceInfo.APPLICATION_VERSION) {
                mainHandler.postDelayed(() -> setVersionText(info), 100);
            } else if (deviceInfo == DeviceInfo.SERIAL_NUMBER) {
                String serial = String.valueOf(info);
                if (serial.length() >= 8) {
                    serial = serial.substring(0, 8);
                }
                try {
                    serialNumberText.setText(serial);
                } catch (Exception e) {
                    LogHelper.error(e);
                }
            }
        }

        private void setVersionText(Object obj) {
            try {
                // The version replaces AppConfig.deviceName, which refreshFirmwareVersion parses.
                // A value that is not a String fails the cast and is only logged.
                String version = (String) obj;
                AppConfig.deviceName = version;
                appVersionView.setText(AppConfig.deviceName);
            } catch (Exception e) {
                LogHelper.error(e);
            }
        }
    };

    /**
     * On start it waits 2.5 seconds, then shows the stored device name again on the UI thread.
     */
    public LifecycleListener startListener = new EmptyEarbudListener() {

        @Override
        public void onStart() {
            mainHandler.postDelayed(() -> postRefreshDeviceName(), 2500);
        }

        private void postRefreshDeviceName() {
            runOnUiThread(this::refreshDeviceName);
        }

        private void refreshDeviceName() {
            try {
                appVersionView.setText(AppConfig.deviceName);
            } catch (Exception e) {
                LogHelper.error(e);
            }
        }
    };

    /**
     * With cipher state 1 it shows the domain, or the IP when the domain is empty, followed by the
     * port and ID, with null shown as empty text. Any other state or a missing earbud shows zero
     * placeholders.
     */
    public final void showPlatformInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.connectedEarbud != null && AppConfig.connectedEarbud.getCipher_state() == 1) {
                        String domain = AppConfig.connectedEarbud.getPlatform_domain();
                        if (!TextUtils.isEmpty(domain)) {
                            platformDomainText.setText(domain);
                        } else {
                            String address = AppConfig.connectedEarbud.getPlatform_ip() == null ? "" : AppConfig.connectedEarbud.getPlatform_ip();
                            platformDomainText.setText(address);
                        }
                        int port = AppConfig.connectedEarbud.getPlatform_port();
                        platformPortText.setText(String.valueOf(port));
                        String id = AppConfig.connectedEarbud.getPlatform_id() == null ? "" : AppConfig.connectedEarbud.getPlatform_id();
                        platformIdText.setText(id);
                    } else {
                        platformDomainText.setText("0.0.0.0");
                        platformPortText.setText("0000");
                        platformIdText.setText("0000");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public final void setZboxPanelVisibilityLater(int v) {
        runOnUiThread(() -> setZboxPanelVisibility(v));
    }
}
