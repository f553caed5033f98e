/*
 * Shows details of the connected earbud or box and offers hidden maintenance actions. initView
 * picks labels and values from ConnectionStatus.state and budGeneration; in mode 1 it subscribes
 * listeners and requests the serial number, which is shown and sent to network lookups that fill
 * the card number view. Static AppConfig state such as the connected earbud and box firmware is
 * read by delayed main-handler posts, device callbacks and a two-second poll started in onResume
 * and stopped in onDestroy. Seven quick taps on the reset entry open a password sheet leading to a
 * channel dialog; the destroy button sends timed device commands whose successful codec reply
 * re-queries the earbud.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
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
import com.sd.quantum.ble.model.ProduceSerialNumber;
import com.sd.quantum.ble.model.unbind.UnBindResponse;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.BleDeviceState;
import unnamed.CardController;
import unnamed.CardHelper;
import unnamed.CodecListener;
import unnamed.ConnectionStatus;
import unnamed.DeviceInfoListener;
import unnamed.DeviceModel;
import unnamed.DialogHelper;
import unnamed.EarbudController;
import unnamed.EmptyEarbudListener;
import unnamed.ErrorText;
import unnamed.LifecycleListener;
import unnamed.LogHelper;
import unnamed.DeviceInfoRequest;
import unnamed.ProduceSerialApi;
import unnamed.EventBus;
import unnamed.MessageIds;
import unnamed.EarbudSnApi;
import unnamed.Scheduler;
import unnamed.SettingsHelper;
import unnamed.NetworkUtils;
import unnamed.CardApi;
import unnamed.RecordingState;
import unnamed.SyncListener;

public class EarbudInfoActivity extends BaseActivity {
    /**
     * Fallback shown in the card number view when the serial lookup returns nothing; initView
     * replaces it with the version_retry string resource, keeping this default if that lookup
     * throws.
     */
    public String emptyResultText = "查询结果为空";
    // 加载自动配网状态到复选框
    public final void loadAutoConnectState() {
        if (autoConnectCheckBox != null) {
            autoConnectCheckBox.setChecked(SettingsHelper.isBudAutoSwitch(this));
        }
    }

    // 反转自动配网状态并更新UI与存储
    public final void toggleAutoConnect() {
        // The next value comes from stored settings, not from the checkbox, so storage and
        // checkbox end up equal even if they had differed.
        boolean next = !SettingsHelper.isBudAutoSwitch(this);
        SettingsHelper.setBudAutoSwitch(this, next);
        if (autoConnectCheckBox != null) {
            autoConnectCheckBox.setChecked(next);
        }
    }

    // 根据设置控制平台信息区域的显示与数值填充
    public final void refreshPlatformSection() {
        // Any exception, such as a null serialPanelView before initView has run, is swallowed and
        // leaves the section as it was.
        try {
            boolean show = SettingsHelper.isBetaOpened(this);
            serialPanelView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                // 根据当前 earbud 信息就绪程度决定是否立刻更新
                Earbud earbudInfo = AppConfig.connectedEarbud;
                // Only cipher_state 1 counts as ready. Otherwise there is exactly one retry after
                // 1 s, and if the data is still unready then, showPlatformInfo fills placeholders
                // rather than scheduling another retry.
                if (earbudInfo != null && earbudInfo.getCipher_state() == 1) {
                    showPlatformInfo();
                } else {
                    // 否则，延迟重试
                    mainHandler.postDelayed(this::showPlatformInfo, 1000);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // 满7次触发密码对话框
    public final synchronized void onHiddenClick() {
        // 开始新一轮计数
        if (!clickLocked) {
            // A false clickLocked means no round is running, either at start, after a completed
            // round, or after the 500 ms timer fired, and the count restarts from zero.
            clickLocked = true;
            clickCount = 0;
        }

        clickCount++;
        // Each click restarts the timer, so taps must come less than 500 ms apart. Example: taps
        // at 0, 400, 800 up to 2400 ms make seven and open the dialog; a 600 ms pause after the
        // third tap lets the timer clear clickLocked, so the fourth tap counts as 1.
        startClickResetTimer();

        // The exact comparison fires once per round; the pending timer is cancelled so it cannot
        // fire after the dialog opens, and the next tap starts a new round from zero.
        if (clickCount == 7) {
            cancelClickResetTimer();
            clickLocked = false; // 允许下一轮
            showPasswordDialog();
        }
    }

    public final void showPasswordDialog() {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BaseBottomSheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bttom_dialog_password_confirm, null);
        View viewCancel = view.findViewById(R.id.viewCancel);
        View viewConfirm = view.findViewById(R.id.viewConfirm);
        passwordEditText = view.findViewById(R.id.edt_password);

        viewCancel.setOnClickListener(this::onDialogCancel);
        viewConfirm.setOnClickListener(this::onPasswordConfirm);

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    private void onDialogCancel(View view) {
        if (bottomSheetDialog != null) bottomSheetDialog.dismiss();
    }

    private void onPasswordConfirm(View view) {
        // The input is trimmed before the exact comparison; a mismatch shows an error toast and
        // leaves the sheet open for another try.
        String p = passwordEditText.getText().toString().trim();
        if (!"20230523".equals(p)) {
            showToast("密码错误", false);
            return;
        }
        // Only a match dismisses the sheet and opens the version channel dialog, whose choice goes
        // to VersionChannelCallback.
        bottomSheetDialog.dismiss();
        DialogHelper.showChannelDialog(EarbudInfoActivity.this, "请选择版本通道", new VersionChannelCallback(this));
    }

    public final void startClickResetTimer() {
        // Cancelling first leaves at most one pending reset; a cancelled Timer cannot accept new
        // tasks, so a fresh Timer and TimerTask are created on every call.
        cancelClickResetTimer();
        resetTimer = new Timer();
        // 500ms 内无新点击则结束本轮计数
        resetTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; it only clears the flag and leaves
                // clickCount for the next click to reset.
                EarbudInfoActivity.this.clickLocked = false;
            }
        };
        resetTimer.schedule(resetTask, 500);
    }

    public final void cancelClickResetTimer() {
        // Both the Timer and its task are cancelled and nulled, so calling this when nothing is
        // scheduled does nothing.
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
        if (resetTask != null) {
            resetTask.cancel();
            resetTask = null;
        }
    }

    public final void sendDeleteCommand() {
        final EarbudController device = EventBus.getQtilManager().getEarbudController();
        // The sequence runs only when a controller exists and reports RecordingState.STARTED;
        // otherwise a not-connected toast is shown and nothing is sent or deleted.
        if (device == null || device.getState() != RecordingState.STARTED) {
            showToast(MessageIds.notConnected, false);
            return;
        }
        // destroyListener receives the codec reply; registerDestroyListener requests it again with
        // the same listener at 720 ms.
        device.requestCodecType(destroyListener);
        // The remote card delete uses the stored account token and AppConfig.deviceId; its
        // callback is empty, so its outcome neither delays nor changes the device steps below.
        CardApi.deleteCard(SettingsHelper.getAccountToken(this), AppConfig.deviceId, new CardApi.Callback() {
            @Override
            public void onResult(final String code, final String message, final UnBindResponse cardDelResponse) {
            }
        });
        // Timeline from this call: 500 ms setEqualizerB(0, 1), 720 ms a second codec request, 1000
        // ms setEqualizerA(0, 1), all on the controller captured above.
        Scheduler.scheduleDelayed(500, () -> sendResetCommand(device));
        Scheduler.scheduleDelayed(720, () -> registerDestroyListener(device));
        Scheduler.scheduleDelayed(1000, () -> sendRebootCommand(device));
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_base_info_v5);
        // This activity listens to every entry; onClick sends viewReset taps to the hidden counter
        // and passes the rest to super.onClick.
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        findViewById(R.id.viewGesture).setOnClickListener(this);
        findViewById(R.id.viewReset).setOnClickListener(this);
        findViewById(R.id.viewSetting).setOnClickListener(this);
        findViewById(R.id.viewTurnOnOff).setOnClickListener(this);
        findViewById(R.id.viewBinding).setOnClickListener(this);
        findViewById(R.id.viewUpgrade).setOnClickListener(this);
        findViewById(R.id.viewAutomaticConnectionToTheServer).setOnClickListener(this);
        serialPanelView = findViewById(R.id.llSerialPanel);
        macAddressView = (TextView) findViewById(R.id.tvMacAddress);
        firstOptionView = findViewById(R.id.firstOption);
        secondOptionView = findViewById(R.id.secondOption);
        destroyButton = (TextView) findViewById(R.id.tvDestroy);
        searchHintView = findViewById(R.id.lineSearchMore);
        searchButtonView = findViewById(R.id.tvSearch);
        upgradeHintView = findViewById(R.id.lineUpgradeBox);
        upgradeZkBoxButtonView = findViewById(R.id.tvUpgradeZkBox);

        budVersionView = (TextView) this.findViewById(R.id.tvBudVer);

        this.upgradeZkBoxButtonView.setOnClickListener(this);
        this.searchButtonView.setOnClickListener(this);
        this.destroyButton.setOnClickListener(this);
        this.modelView = (TextView) this.findViewById(R.id.tvModel);
        this.serialNumberView = (TextView) this.findViewById(R.id.tvSerialNumber);
        this.statusView = (TextView) this.findViewById(R.id.tvStatus);
        this.cardNumberView = (TextView) this.findViewById(R.id.tvCardNumber);
        this.firmwareView = (TextView) this.findViewById(R.id.tvVer);
        this.platformIdView = (TextView) this.findViewById(R.id.tvPlatformId);
        this.platformPortView = (TextView) this.findViewById(R.id.tvPlatformPort);
        this.platformDomainView = (TextView) this.findViewById(R.id.tvPlatformDomain);
        TextView title = (TextView) this.findViewById(R.id.tvTitle);
        this.autoConnectCheckBox = (RadioButton) this.findViewById(R.id.autoConnectCheckBox);

        try {
            this.emptyResultText = getString(R.string.version_retry);
        } catch (Exception e) {
            // ignore
        }

        // 初始化自动配网复选框
        this.loadAutoConnectState();

        // 初始化版本展示
        this.updateVersionViews();

        // Listeners are subscribed only in mode 1, and onDestroy unsubscribes them. The title and
        // option views depend on budGeneration 2 versus any other value. In mode 2 the values come from
        // AppConfig and BleDeviceState instead.
        if (ConnectionStatus.state == 1) {
            this.modelView.setText(DeviceModel.getModelName());
            EventBus.getPublicationManager().subscribe(this.deviceInfoListener);
            EventBus.getPublicationManager().subscribe(this.connectionListener);
            // The listeners are subscribed just before these requests, so their replies reach
            // deviceInfoListener.
            this.requestDeviceInfo(this, DeviceInfo.SERIAL_NUMBER);
            this.requestDeviceInfo(this, DeviceInfo.GAIA_VERSION);
            // Shows the cached AppConfig.deviceName until an APPLICATION_VERSION reply or the
            // connection listener's 2.5 s refresh sets it again.
            this.firmwareView.setText(AppConfig.deviceName);
            if (ConnectionStatus.budGeneration.get() == 2) {
                title.setText("QB-200");
                secondOptionView.setVisibility(View.GONE);
                firstOptionView.setVisibility(View.GONE);
            } else {
                title.setText("QB-100");
                secondOptionView.setVisibility(View.VISIBLE);
                firstOptionView.setVisibility(View.VISIBLE);
            }
            // featureEnabled comes from CardHelper in modes 1 and 2 and stays false otherwise,
            // which selects the status text set below.
            this.featureEnabled = CardHelper.isActivated(this);
        } else if (ConnectionStatus.state == 2) {
            this.modelView.setText(AppConfig.deviceName);
            this.serialNumberView.setText(BleDeviceState.deviceNumber);
            this.firmwareView.setText(AppConfig.deviceAddress);
            this.featureEnabled = CardHelper.isActivated(this);
            title.setText("YC26-E");
            secondOptionView.setVisibility(View.GONE);
            firstOptionView.setVisibility(View.GONE);
        } else {
            title.setText("");
        }
        // Both calls run in every mode; in mode 2 the 500 ms refresh can overwrite the device
        // number shown above with a value taken from AppConfig.deviceId, or with eight zeros when
        // that id is empty.
        this.refreshPlatformSection();
        this.scheduleSerialRefresh();
        this.statusView.setText(this.featureEnabled ? MessageIds.statusEnabled : MessageIds.statusDisabled);
    }

    public final void scheduleSerialRefresh() {
        // Posted through the main-looper handler, so the view is set on the UI thread half a
        // second after initView.
        this.mainHandler.postDelayed(() -> EarbudInfoActivity.this.showSerialNumber(), 500);
    }

    private void showSerialNumber() {
        try {
            // A null or empty deviceId shows eight zeros; an id with neither prefix leaves the
            // view unchanged.
            if (!TextUtils.isEmpty(AppConfig.deviceId)) {
                if (AppConfig.deviceId.startsWith("QB200")) {
                    // replace removes every occurrence, not just the leading one: QB200A1B2
                    // becomes A1B2, and QB200XQB200 becomes X.
                    serialNumberView.setText(AppConfig.deviceId.replace("QB200", ""));

                } else if (AppConfig.deviceId.startsWith("GDBP")) {
                    serialNumberView.setText(AppConfig.deviceId.replace("GDBP", ""));
                }
            } else {
                serialNumberView.setText("00000000");
            }

        } catch (Exception ignored) {
        }
    }

    public final void updateVersionViews() {
        int mode = ConnectionStatus.budGeneration.get();
        // Only budGeneration 2 shows the search and box upgrade entries. The bud version and MAC also
        // need AppConfig.boxFirmware to be present with connected_to_bud set; otherwise they are blanked.
        boolean isMode200 =  mode == 2;
        int visibility = isMode200 ? View.VISIBLE : View.GONE;
        // Each pair changes only when both of its views exist; otherwise both keep the visibility
        // set by the layout.
        if (this.searchHintView != null && this.searchButtonView != null) {
            this.searchButtonView.setVisibility(visibility);
            searchHintView.setVisibility(visibility);
        }

        if (this.upgradeHintView != null && this.upgradeZkBoxButtonView != null) {
            this.upgradeZkBoxButtonView.setVisibility(visibility);
            upgradeHintView.setVisibility(visibility);
        }

        if (this.budVersionView != null) {
            if (AppConfig.boxFirmware != null && isMode200 && AppConfig.boxFirmware.connected_to_bud) {
                this.budVersionView.setText(AppConfig.boxFirmware.version);
            } else {
                this.budVersionView.setText("");
            }
        }

        if (this.macAddressView != null) {
            if (AppConfig.boxFirmware != null && isMode200 && AppConfig.boxFirmware.connected_to_bud) {
                this.macAddressView.setText(AppConfig.boxFirmware.mac_address);
            } else {
                this.macAddressView.setText("");
            }
        }
    }

    public final void requestEarbudInfo() {
        EarbudController device = EventBus.getQtilManager().getEarbudController();
        if (device != null) {
            device.setSyncListener(earbudInfoListener);
            // The listener is set before the query is sent 200 ms later, so the reply reaches
            // earbudInfoListener. That listener stores it in AppConfig.connectedEarbud and refreshes the
            // platform section.
            mainHandler.postDelayed(() -> sendStatusCommand(device), 200);
        }
    }

    public final void showPlatformInfo() {
        // Wrapped in runOnUiThread so both the delayed retry and the sync listener can call it;
        // readiness is checked again here against the current AppConfig.connectedEarbud.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Earbud earbudInfo = AppConfig.connectedEarbud;
                    if (earbudInfo != null && earbudInfo.getCipher_state() == 1) {
                        // domain
                        String domain = AppConfig.connectedEarbud.getPlatform_domain();
                        // A non-empty domain is shown first; otherwise the IP, and a null IP
                        // becomes an empty string.
                        if (!TextUtils.isEmpty(domain)) {
                            platformDomainView.setText(domain);
                        } else {
                            String ip = AppConfig.connectedEarbud.getPlatform_ip() == null ? "" : AppConfig.connectedEarbud.getPlatform_ip();
                            platformDomainView.setText(ip);
                        }

                        // port
                        int port = AppConfig.connectedEarbud.getPlatform_port();
                        platformPortView.setText(String.valueOf(port));

                        // id
                        String id = AppConfig.connectedEarbud.getPlatform_id() != null ? AppConfig.connectedEarbud.getPlatform_id() : "";
                        platformIdView.setText(id);
                    } else {
                        // Placeholders appear when no earbud info is stored or cipher_state is not
                        // 1, including when the one-second retry still finds it unready.
                        platformDomainView.setText("0.0.0.0");
                        platformPortView.setText("0000");
                        platformIdView.setText("0000");
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public final DeviceInfoListener deviceInfoListener = new DeviceInfoListener() {
        @Override
        public void onDeviceData(DeviceInfo i, Object o) {
            // Version replies are applied 100 ms later through the main handler, and the early
            // return keeps them out of the serial branch.
            if (i == DeviceInfo.APPLICATION_VERSION) {
                mainHandler.postDelayed(() -> updateVersion(o), 100);
                return;
            }
            if (i == DeviceInfo.SERIAL_NUMBER) {
                String sn = String.valueOf(o);
                // Only the first eight characters are kept, so 1234567890AB becomes 12345678.
                // Shorter values are shown as they are but are then ignored by fetchSerialNumber,
                // which needs eight characters.
                if (sn.length() >= 8) {
                    sn = sn.substring(0, 8);
                }
                try {
                    // A failed setText is logged, and the lookup below still runs with the
                    // truncated value.
                    serialNumberView.setText(sn);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
                fetchSerialNumber(sn);
            }
        }

        private void updateVersion(Object o) {
            try {
                // A non-string payload throws ClassCastException before the assignment, so the
                // error is logged and AppConfig.deviceName keeps its old value.
                AppConfig.deviceName = (String) o;
                firmwareView.setText(AppConfig.deviceName);
            } catch (Exception e) {
                LogHelper.logError(e);
            }
        }

        @Override
        public void onDeviceError(DeviceInfo i, Reason r) {
        }
    };

    public final void fetchSerialNumber(String sn) {
        // A null or empty value, one shorter than eight characters, or no network returns without
        // sending any request.
        if (sn == null) return;
        if (!TextUtils.isEmpty(sn) && sn.length() >= 8) {
            if (!NetworkUtils.isConnected(this)) {
                return;
            }
            // Both services are queried with the GDBP-prefixed id, for example 12345678 becomes
            // GDBP12345678.
            String serialNo = "GDBP" + sn;
            ProduceSerialApi.query(serialNo, new ProduceSerialApi.Callback() {
                @Override
                public void onError(final String code, final String message) {
                    // View updates from both callbacks are posted with runOnUiThread; an error
                    // shows errorPrefix followed by the returned code.
                    EarbudInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cardNumberView != null) {
                                cardNumberView.setText(MessageIds.errorPrefix + code);
                            }
                        }
                    });
                    LogHelper.logError("根据卡号获取数据序列号解析错误：" + MessageIds.errorPrefix + code);
                }

                @Override
                public void onSuccess(final ProduceSerialNumber serialNumber) {
                    EarbudInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result and an empty id_code both fall back to
                            // emptyResultText.
                            if (serialNumber == null) {
                                cardNumberView.setText(EarbudInfoActivity.this.emptyResultText);
                                return;
                            }
                            String text = serialNumber.getId_code();
                            if (TextUtils.isEmpty(text)) {
                                text = EarbudInfoActivity.this.emptyResultText;
                            }
                            cardNumberView.setText(text);
                        }
                    });
                }
            });
            // V5 序列号
            EarbudSnApi.query(SettingsHelper.getUserAccount(this), serialNo, new EarbudSnApi.Callback() {
                @Override
                public void onError(final String code, final String message) {
                }

                @Override
                public void onSuccess(final String sn) {
                }
            });
        }
    }

    @Override
    public void onViewClick(View v, int viewId) {
        if (viewId == R.id.viewBinding) {
            startActivity(new Intent(this, BindActivity.class));
        } else if (viewId == R.id.viewGesture) {
            startActivity(new Intent(this, V2GestureActivity.class));
        } else if (viewId == R.id.viewAutomaticConnectionToTheServer) {
            // toggle auto connect option and persist
            toggleAutoConnect();
        } else if (viewId == R.id.tvDestroy) {
            sendDeleteCommand();
        } else if (viewId == R.id.tvSearch) {
            startActivity(new Intent(this, V3EarbudSearchActivity.class));
        } else if (viewId == R.id.tvUpgradeZkBox) {
            startActivity(new Intent(this, V5UpgradeZkBoxActivity.class));
        } else if (viewId == R.id.viewUpgrade) {
            // The upgrade target depends on the connection mode and, in mode 1, on budGeneration;
            // in any other mode the tap does nothing.
            if (ConnectionStatus.state == 1) {
                if (ConnectionStatus.budGeneration.get() == 2) {
                    startActivity(new Intent(this, V5UpgradeZkBudActivity.class));
                } else {
                    startActivity(new Intent(this, V5UpgradeGtBudActivity.class));
                }
            } else if (ConnectionStatus.state == 2) {
                startActivity(new Intent(this, V5UpgradeYcBoxActivity.class));
            }

        }
    }

    public LifecycleListener connectionListener = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            // The firmware text is refreshed 2.5 s after the connection starts. It only redisplays
            // AppConfig.deviceName and does not request it.
            mainHandler.postDelayed(() -> postUpdate(), 2500);
        }

        private void postUpdate() {
            EarbudInfoActivity.this.runOnUiThread(() -> updateVersionText());
        }

        private void updateVersionText() {
            try {
                EarbudInfoActivity.this.firmwareView.setText(AppConfig.deviceName);
            } catch (Exception e) {
                LogHelper.logError(e);
            }
        }
    };

    public final SyncListener earbudInfoListener = new SyncListener() {
        @Override
        public void onSync(Earbud earbud) {
            // The reply replaces the shared AppConfig.connectedEarbud, which
            // refreshPlatformSection and showPlatformInfo then read.
            AppConfig.connectedEarbud = earbud;
            refreshPlatformSection();
        }
    };

    public final CodecListener destroyListener = new CodecListener() {
        @Override
        public void onCodec(int code) {
            // Only code 1 counts as success, and any other code is turned into a message by
            // ErrorText. On success, requestEarbudInfo replaces the device's earbud info
            // listener and queries again, so the platform section shows the new state.
            boolean success = (code == 1);
            final String msg = success ? MessageIds.success : ErrorText.messageFor(code);
            showToast(msg, true);
            if (success) {
                EarbudInfoActivity.this.runOnUiThread(this::showDestroySuccess);
                requestEarbudInfo();
                CardController.clear();
            }
        }

        private void showDestroySuccess() {
            destroyButton.setText("销毁成功");
        }
    };

    /**
     * sendStatusCommand and sendRebootCommand make the identical call setEqualizerA(0, 1);
     * sendResetCommand differs only in calling setEqualizerB.
     */
    public static void sendStatusCommand(EarbudController device) {
        device.setEqualizerA(0, 1);
    }

    public static void sendResetCommand(EarbudController device) {
        device.setEqualizerB(0, 1);
    }

    public static void sendRebootCommand(EarbudController device) {
        device.setEqualizerA(0, 1);
    }

    private void registerDestroyListener(EarbudController device) {
        // Runs 720 ms into the destroy sequence, between the 500 ms and 1000 ms commands, to
        // request the codec type a second time.
        device.requestCodecType(destroyListener);
    }

    public void requestDeviceInfo(Context context, DeviceInfo deviceInfo) {
        // Each call builds a fresh request for the given field and runs it through the shared
        // request manager with the supplied context.
        DeviceInfoRequest command = new DeviceInfoRequest(deviceInfo);
        EventBus.getRequestManager().execute(context, command);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; startFirmwarePolling shuts down any earlier executor first, so
        // repeated resumes still leave one polling task.
        startFirmwarePolling();
    }

    @Override
    public void onClick(View v) {
        // viewReset taps go only to the hidden counter and never reach super.onClick; all other
        // views do.
        if (v.getId() == R.id.viewReset) {
            onHiddenClick();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing runs in every mode, including ones that never subscribed; any exception is
        // logged and polling is still stopped afterwards.
        try {
            EventBus.getPublicationManager().unsubscribe(this.deviceInfoListener);
            EventBus.getPublicationManager().unsubscribe(this.connectionListener);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        stopFirmwarePolling();
    }

    public final void startFirmwarePolling() {
        stopFirmwarePolling();
        // A new executor is created each time because a shut-down executor cannot accept tasks.
        firmwarePollExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 2 s, then one every 2 s. Unlike updateVersionViews, this does
        // not check budGeneration.
        firmwarePollExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The executor thread only posts work; the view itself is changed inside
                // runOnUiThread.
                runOnUiThread(() -> updateFirmwareVersion());
            }

            private void updateFirmwareVersion() {
                try {
                    if (budVersionView != null) {
                        if (AppConfig.boxFirmware != null && AppConfig.boxFirmware.connected_to_bud) {
                            budVersionView.setText(AppConfig.boxFirmware.version);
                        } else {
                            budVersionView.setText("");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, 2000, 2000, TimeUnit.MILLISECONDS);
    }

    public final void stopFirmwarePolling() {
        if (firmwarePollExecutor != null) {
            // shutdownNow cancels the periodic task; clearing the field makes later calls do
            // nothing and lets start create a fresh executor.
            firmwarePollExecutor.shutdownNow();
            firmwarePollExecutor = null;
        }
    }

    // UI
    public View serialPanelView;
    public TextView modelView;
    public TextView serialNumberView;
    public TextView statusView;
    public TextView cardNumberView;
    public TextView firmwareView;
    public TextView budVersionView;
    public TextView platformIdView;
    public TextView platformPortView;
    public TextView platformDomainView;
    /**
     * Set in initView for modes 1 and 2; selects the enabled or disabled status text.
     */
    public boolean featureEnabled = false;
    public TextView destroyButton;
    public TextView macAddressView;
    public View firstOptionView;
    public View secondOptionView;
    /**
     * Replaced on each showPasswordDialog call, so the cancel and confirm handlers dismiss
     * whichever sheet was opened last.
     */
    public BottomSheetDialog bottomSheetDialog;
    public EditText passwordEditText;
    public View searchHintView;
    public View upgradeHintView;
    public View upgradeZkBoxButtonView;
    public View searchButtonView;
    /**
     * The pending reset timer and its task; both are replaced on every hidden click and nulled by
     * cancelClickResetTimer.
     */
    public Timer resetTimer;
    public TimerTask resetTask;
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread whatever
     * thread posts it.
     */
    public final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    public RadioButton autoConnectCheckBox;
    // firmware auto refresh
    public ScheduledExecutorService firmwarePollExecutor = null;
    /**
     * Taps in the current hidden-click round, changed only inside the synchronized onHiddenClick.
     */
    public int clickCount = 0;
    /**
     * True while a round is running; cleared by the 500 ms reset task or after the seventh tap.
     */
    public boolean clickLocked = false;
}
