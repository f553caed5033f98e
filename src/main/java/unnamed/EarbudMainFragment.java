/*
 * Runs the main earbud screen: it builds the view once, subscribes listeners for connection,
 * device info, noise-control, battery and state events, and turns their callbacks into numbered
 * messages on a main-looper handler that updates the UI and the shared static fields of AppConfig.
 * On connect, onConnected picks one of two request paths by ConnectionStatus.budGeneration.
 * Generation 2 uses numbered CommandSender commands, whose replies come back through
 * handleStateEvent. Any other generation uses EventBus request objects, whose replies come back
 * through the typed listeners. Tap handling checks connection and, for audition, record and
 * storage permissions before opening the matching activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.BaseActivity;
import com.sd.quantum.ble.activity.V5AuditionActivity;
import com.sd.quantum.ble.activity.V5AuditionGActivity;
import com.sd.quantum.ble.activity.V5BudsInfoActivity;
import com.sd.quantum.ble.activity.V5CTPGuideActivity;
import com.sd.quantum.ble.activity.V5CtpHowUseActivity;
import com.sd.quantum.ble.activity.V5EqMainActivity;
import com.sd.quantum.ble.activity.V5KeyActivity;
import com.sd.quantum.ble.activity.V5SearchDeviceActivity;
import com.sd.quantum.ble.gaia.data.VoiceType;
import com.sd.quantum.ble.gaia.data.ZKBoxFirmware;
import com.sd.quantum.ble.gaia.data.ZkBattery;
import com.sd.quantum.ble.guide.MyNestedScrollView;
import com.sd.quantum.ble.modelv.zfill.FillResult;
import com.sd.quantum.ble.widget.SlideLayout;
import com.sd.quantum.ble.widget.SlideView;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class EarbudMainFragment extends BleFragment {
    public BaseActivity activity;
    public AncState ancState;
    /**
     * Set by connectionListener and posted as message 0. Tap handlers, permission flows and
     * SpeechToggleController read it to decide whether a device screen may open.
     */
    public boolean connected = false;
    /**
     * True until the first full info request after a connect on the non-generation-2 path. onStop
     * sets it back to true, so every reconnect asks for all device data again instead of only the
     * noise-control status.
     */
    public boolean firstLaunch = true;
    /**
     * Guards the delayed second NORMAL message in acInfoListener. Once cleared it stays false in
     * this code, so at most one delayed repeat is ever queued.
     */
    public boolean ready = true;
    /**
     * Set by startCardVerification so that repeated sync events with cipher state 0 open only one
     * LoadingDialog.
     */
    public boolean cardFilling = false;
    public View rootView = null;
    public ImageView logoView = null;
    public TextView titleView = null;
    public MyNestedScrollView scrollView;
    public SlideLayout slideLayout = null;
    public SlideView slideView = null;
    /**
     * Static, so the last raw bytes from state event 28 outlive this fragment instance and are
     * shared with any other reader of the class.
     */
    public static byte[] ancData = new byte[]{};
    /**
     * Cleared on each accepted tap and restored 500 ms later through Scheduler, which debounces
     * onViewClicked.
     */
    public boolean clickEnabled = true;
    /**
     * Every listener result reaches views and AppConfig through this main-looper handler. The
     * message codes are 0 connection, 1 app version, 2 save card id, 3 title, 4 bud side, 5
     * charging, 6 voice mode, 7 limit, 8 error text, 12 cipher source, 19 battery, 20 box firmware
     * and 21 card verification.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception in a case, such as a cast of msg.obj to the wrong type, is caught and
            // dropped, so that message has no further effect.
            try {
                switch (msg.what) {
                    // The version string is passed on at once, but the sync listener is attached
                    // 750 ms later through registerEarbudListener.
                    case 1:
                        String str = (String) msg.obj;
                        ActivityHolder.onVersionReady(String.valueOf(msg.obj));
                        handler.postDelayed(() -> registerEarbudListener(str), 750);
                        break;
                    // AppConfig.deviceId has already been set by the serial-number or state-event
                    // path before this message is posted. A null context skips the save.
                    case 2:
                        Context context = getContext();
                        if (context != null) {
                            CardHelper.saveCardId(context, AppConfig.deviceId);
                        }
                        break;

                    case 4:
                        // EarSide is converted to ChannelSide through its raw value, so the two
                        // enums must share the same numbering.
                        V5BudsStateController.updateBudSide(ChannelSide.fromValue(((EarSide) msg.obj).value));
                        break;
                    case 5:
                        V5BudsStateController.setCharging((boolean) msg.obj);
                        break;
                    // msg.obj is the connected flag boxed by postConnectionState. On false, the
                    // mode, status, title and the per-device fields of AppConfig are reset so no
                    // earlier device's data is shown.
                    case 0:
                        boolean isConnected = (boolean) msg.obj;
                        V5BudsStateController.setConnected(getActivity(), isConnected);
                        if (isConnected) {
                            onConnected();
                        } else {
                            VoiceModeHelper.setMode(activity, VoiceModeHelper.Mode.DISCONNECT);
                            StatusHelper.setStatus(
                                    EarbudMainFragment.this.getActivity(),
                                    -1
                            );
                            titleView.setText("QuantumBuds");
                            AppConfig.deviceName = "";
                            AppConfig.connectedEarbud = null;
                            AppConfig.boxFirmware = null;
                            AppConfig.deviceId = "";
                            AppConfig.mode = "U";
                        }
                        break;
                    // Sets the title to the variant name or earbud name. A tap on the title later
                    // passes this trimmed text to the filter menu.
                    case 3:
                        String name = (String) msg.obj;
                        titleView.setText(name);
                        break;
                    // Only these four voice types change the mode. Any other value, such as the
                    // DISCONNECT that handleStateEvent sends for unknown effect states, matches no
                    // case and leaves the mode as it is.
                    case 6:
                        VoiceType voiceType = (VoiceType) msg.obj;
                        switch (voiceType) {
                            case NORMAL:
                                VoiceModeHelper.setMode(activity, VoiceModeHelper.Mode.NORMAL);
                                break;
                            case AMBIENT:
                                VoiceModeHelper.setMode(activity, VoiceModeHelper.Mode.AMBIENT);
                                break;
                            case DENOISE:
                                VoiceModeHelper.setMode(activity, VoiceModeHelper.Mode.DENOISE);
                                break;
                            case ENCRYPT:
                                VoiceModeHelper.setMode(activity, VoiceModeHelper.Mode.ENCRYPT);
                                break;
                        }
                        break;
                    // Only arg1 is used. postEffectState puts the sink listener's first argument
                    // in both arg1 and arg2.
                    case 7:
                        AppConfig.limit = msg.arg1;
                        break;
                    // arg1 is the action code from errorListener. Action 1 shows a fixed resource
                    // text, and on generation 2 it also sends command 9 first. Any other action
                    // shows the message string carried in obj.
                    case 8:
                        if (msg.arg1 == 1) {
                            if (ConnectionStatus.budGeneration.get() == 2) {
                                CommandSender.send(9);
                                String showStr = getString(2131756292);
                                showMessage(showStr, false);
                            } else {
                                String showStr = getString(2131756263);
                                showMessage(showStr, false);
                            }
                        } else {
                            showMessage((String) msg.obj, false);
                        }
                        break;
                    // Battery data reaches this case from two paths: batteryListener for the
                    // request path and state event 5 for generation 2.
                    case 19:
                        ZkBattery info = (ZkBattery) msg.obj;
                        V5BudsStateController.updateBatteryLevels(info);
                        LogHelper.logInfo("ON_BATTERY_INFO："+msg.obj);
                        break;
                    // Once box firmware is stored, three delayed command-5 sends follow at 2, 4
                    // and 6 seconds.
                    case 20:
                        BudsHelper.onBoxFirmware();
                        scheduleStatusRequests();
                        break;
                    case 21:
                        startCardVerification();
                        break;
                    // arg1 is the earbud's voice cipher source, stored as its decimal text, for
                    // example 3 becomes "3".
                    case 12:
                        AppMessage.voiceCipherSrc = "" + msg.arg1;
                        break;

                }
            } catch (Exception ignored) {
            }
        }

    };
    /**
     * Set when the system all-files-access screen is opened from requestAudioAccess. onResume
     * reads and clears it to finish the audition launch after the user returns.
     */
    public boolean pendingPermission = false;
    /**
     * Routes volume and sink updates to message 7 through postEffectState.
     */
    public final SinkListener volumeListener = this::postEffectState;
    /**
     * Stores every sync result, null included, in AppConfig.connectedEarbud. On generation 2, a
     * cipher state of 0 triggers card verification through message 21.
     */
    public final SyncListener earbudListener = new SyncListener() {
        @Override
        public void onSync(Earbud info) {
            AppConfig.connectedEarbud = info;
            if (info != null && info.getCipher_state() == 0 && ConnectionStatus.budGeneration.get() == 2) {
                Message.obtain(handler, 21).sendToTarget();
            }

            // The voice cipher source is read in its own try block, so a failure there does not
            // undo the earbud already stored above.
            if (info != null) {
                try {
                    int voiceSrc = info.getVoice_cipher_src();
                    Message.obtain(handler, 12, voiceSrc, voiceSrc).sendToTarget();
                } catch (Exception ignored) {
                }
            }
        }
    };
    /**
     * While the main scroll view moves, speech detection is paused. It is restarted 400 ms after
     * scrolling stops.
     */
    public final MyNestedScrollView.ScrollStopListener scrollListener = new MyNestedScrollView.ScrollStopListener() {
        @Override
        public void onScrollStop() {
            SpeechToggleController.postRestartDetection(400);
        }

        @Override
        public void onScrolling() {
            SpeechToggleController.ready = false;
        }
    };
    /**
     * Set as the CommandSender listener on the generation-2 path of onConnected.
     */
    public final CommandListener commandListener = new FactoryHolder(this);
    /**
     * Passed to the filter menu. Its errors are shown through message 8, with the action as arg1
     * and the text as obj.
     */
    public final ResultListener errorListener = (action, message) -> showErrorMessage(action, message);

    private void showErrorMessage(int action, String message) {
        Message.obtain(handler, 8, action, action, message).sendToTarget();
    }

    /**
     * On the request path, bud position results become message 4. Start and stop update connected
     * and post it as message 0.
     */
    public EmptyEarbudListener connectionListener = new EmptyEarbudListener() {
        @Override
        public void onInfo(EarbudInfo info, Object result, boolean valid) {
            if (info == EarbudInfo.EARBUD_POSITION) {
                Message.obtain(handler, 4, result).sendToTarget();
            }
        }

        @Override
        public void onStart() {
            connected = true;
            postConnectionState();
            LogHelper.logInfo("020:耳机已连接：");
        }

        @Override
        public void onStop() {
            firstLaunch = true;
            connected = false;
            postConnectionState();
            LogHelper.logInfo("021:耳机已断开：");
        }
    };
    /**
     * Maps device-info replies to handler messages. Version and serial also write
     * AppConfig.deviceName and deviceId directly on the calling thread before posting.
     */
    public final DeviceInfoListener deviceInfoListener = new DeviceInfoListener() {
        @Override
        public void onDeviceData(DeviceInfo info, Object value) {
            if (info == DeviceInfo.APPLICATION_VERSION) {
                AppConfig.deviceName = (String) value;
                Message.obtain(handler, 1, value).sendToTarget();
            } else if (info == DeviceInfo.VARIANT_NAME) {
                Message.obtain(handler, 3, value).sendToTarget();
            } else if (info == DeviceInfo.CHARGER_STATUS) {
                // The charger status is compared with PLUGGED by identity, and only the resulting
                // boolean is posted.
                Message.obtain(handler, 5, value == ChargerState.PLUGGED).sendToTarget();
            } else if (info == DeviceInfo.SERIAL_NUMBER) {
                // The raw serial is turned into the device id by KeyUtils.buildKey. If that
                // throws, deviceId keeps its previous value, but message 2 is still posted and
                // saves that value.
                try {
                    String s = String.valueOf(value);
                    AppConfig.deviceId = KeyUtils.buildKey(s);
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
                Message.obtain(handler, 2).sendToTarget();
            }
        }

        @Override
        public void onDeviceError(DeviceInfo info, Reason reason) {
            LogHelper.logError("error: info:" + info + "   reason:" + reason);
        }
    };

    /**
     * Called on the handler thread from message 0. It does nothing unless ConnectionStatus.state
     * is 1. A failure to attach the volume listener is logged and does not stop the requests
     * below.
     */
    public final synchronized void onConnected() {
        if (ConnectionStatus.state == 1) {
            try {
                EarbudController controller = EventBus.getQtilManager().getEarbudController();
                if (controller != null) {
                    controller.setSecondarySink(volumeListener);
                }
            } catch (Exception e) {
                LogHelper.logError(e);
            }

            // Devices other than generation 2 are queried with typed request objects. Their
            // replies come back through deviceInfoListener, connectionListener and acInfoListener.
            if (ConnectionStatus.budGeneration.get() != 2) {
                if (firstLaunch) {
                    firstLaunch = false;
                    requestDeviceInfo(getContext(), DeviceInfo.GAIA_VERSION);
                    requestDeviceInfo(getContext(), DeviceInfo.APPLICATION_VERSION);
                    requestDeviceInfo(getContext(), DeviceInfo.SERIAL_NUMBER);
                    requestDeviceInfo(getContext(), DeviceInfo.VARIANT_NAME);
                    requestDeviceInfo(getContext(), DeviceInfo.CHARGER_STATUS);
                    requestEarbudInfo(getContext(), EarbudInfo.EARBUD_POSITION);
                    requestAcStatus(getContext());
                    requestAcInfo(getContext(), ACInfo.AC_FEATURE_STATE);
                    requestAcInfo(getContext(), ACInfo.MODE);
                    CommandSender.send(7);
                } else {
                    requestAcStatus(getContext());
                }
            } else {
                // The listener is set before any command is sent, so replies to the commands below
                // are not missed.
                CommandSender.setListener(commandListener);
                CommandSender.send(5);
                scheduleStatusRequests();
                CommandSender.send(8);
                CommandSender.send(9);
                CommandSender.send(4);
                CommandSender.send(6);
                CommandSender.send(7);

                CommandSender.send(10);
                CommandSender.send(11);
                CommandSender.send(20);
                CommandSender.send(28);
            }
            StatusHelper.update();
        }
    }

    /**
     * Queues three separate sends of command 5 through Scheduler, at 2000, 4000 and 6000 ms from
     * this call. Calling it twice, for example from onConnected and again from message 20, queues
     * six.
     */
    public final void scheduleStatusRequests() {
        Scheduler.scheduleDelayed(2000, EarbudMainFragment::sendStatusRequestB);
        Scheduler.scheduleDelayed(4000, EarbudMainFragment::sendStatusRequestC);
        Scheduler.scheduleDelayed(6000, EarbudMainFragment::sendStatusRequestA);
    }

    public static void sendStatusRequestC() {
        CommandSender.send(5);
    }

    public static void sendStatusRequestB() {
        CommandSender.send(5);
    }

    public static void sendStatusRequestA() {
        CommandSender.send(5);
    }

    /**
     * Turns noise-control replies into voice-mode messages. A disabled feature state maps to
     * NORMAL. A MODE or GAIN value of 10 maps to AMBIENT while the last feature state is enabled.
     * A value of 1 maps to DENOISE only when the current mode is DENOISE or not yet set.
     */
    public AcInfoListener acInfoListener = new AcInfoListener() {
        @Override
        public void onAcInfoError(ACInfo info, Reason reason) {
        }

        @Override
        public void onAcInfo(ACInfo info, Object result) {
            if (info == ACInfo.AC_FEATURE_STATE) {
                if (result instanceof AncState) {
                    AncState state = (AncState) result;
                    ancState = state;
                    // The feature state is kept in ancState, so later MODE and GAIN replies can
                    // check it. If MODE arrives before any feature state, ancState is null and a
                    // value of 10 does not switch to AMBIENT.
                    if (state.getState() == SwitchState.DISABLED) {
                        Message.obtain(handler, 6, VoiceType.NORMAL).sendToTarget();
                        // A second NORMAL message follows 500 ms later, only the first time this
                        // branch runs.
                        if (ready) {
                            ready = false;
                            handler.postDelayed(this::sendNormalVoice, 500);
                        }
                    }
                }
            } else {
                int st;
                if (info == ACInfo.MODE) {
                    if (result instanceof ModeState) {
                        ModeState state = (ModeState) result;
                        st = state.getMode();
                        // Example: with feature state ENABLED and mode 10, AMBIENT is posted and
                        // the DENOISE check below is skipped.
                        if (st == 10 && ancState != null && ancState.getState() == SwitchState.ENABLED) {
                            Message.obtain(handler, 6, VoiceType.AMBIENT).sendToTarget();
                            return;
                        }

                        if (st == 1 && (VoiceModeHelper.currentType == VoiceType.DENOISE || VoiceModeHelper.currentType == null)) {
                            Message.obtain(handler, 6, VoiceType.DENOISE).sendToTarget();
                        }
                    }
                } else if (info == ACInfo.GAIN && result instanceof GainState) {
                    GainState state = (GainState) result;
                    st = state.getGain();
                    if (st == 10 && ancState != null && ancState.getState() == SwitchState.ENABLED) {
                        Message.obtain(handler, 6, VoiceType.AMBIENT).sendToTarget();
                        return;
                    }

                    if (st == 1 && (VoiceModeHelper.currentType == VoiceType.DENOISE || VoiceModeHelper.currentType == null)) {
                        Message.obtain(handler, 6, VoiceType.DENOISE).sendToTarget();
                    }
                }
            }

        }

        private void sendNormalVoice() {
            Message.obtain(handler, 6, VoiceType.NORMAL).sendToTarget();
        }
    };
    public final BatteryListener batteryListener = new BatteryListener() {
        @Override
        public void onBatteryLevels(Set<BatteryInfo> batteryInfo) {
            // Only LEFT_DEVICE and RIGHT_DEVICE entries are copied. The box level is always posted
            // as 0 on this path, whatever the set contains.
            ZkBattery info = new ZkBattery();
            for (BatteryInfo item : batteryInfo) {
                if (item.getDevice() == EarbudSide.LEFT_DEVICE) {
                    info.setLeftLevel(item.getLevel());
                } else if (item.getDevice() == EarbudSide.RIGHT_DEVICE) {
                    info.setRightLevel(item.getLevel());
                }
            }

            info.setBoxLevel(0);
            Message.obtain(handler, 19, info).sendToTarget();
        }

        @Override
        public void onSupportedBatteries(Set<EarbudSide> set) {
            // A null or empty set sends no BatteryChangeEvent request.
            if (set != null && !set.isEmpty()) {
                BatteryChangeEvent event = new BatteryChangeEvent(set);
                EventBus.getRequestManager().execute(getContext(), event);
            }
        }
    };
    /**
     * State events from the earbud controller go straight to handleStateEvent.
     */
    public final BudCallback stateListener = EarbudMainFragment.this::dispatchStateEvent;

    private void dispatchStateEvent(int act, Object data) {
        handleStateEvent(act, data);
    }

    public void requestAcStatus(Context context) {
        AcStatusRequest request = new AcStatusRequest();
        EventBus.getRequestManager().execute(context, request);
    }

    public void requestAcInfo(Context context, ACInfo acInfo) {
        AcInfoRequest request = new AcInfoRequest(acInfo);
        // The feature-state query carries an AncState of type ANC. Every other ACInfo is requested
        // with no extra data.
        if (acInfo == ACInfo.AC_FEATURE_STATE) {
            request = new AcInfoRequest(acInfo, new AncState(AncFeatureType.ANC));
        }
        EventBus.getRequestManager().execute(context, request);
    }


    public void requestDeviceInfo(Context context, DeviceInfo deviceInfo) {
        DeviceInfoRequest request = new DeviceInfoRequest(deviceInfo);
        EventBus.getRequestManager().execute(context, request);

    }

    public void requestEarbudInfo(Context context, EarbudInfo earbudInfo) {
        EarbudInfoRequest request = new EarbudInfoRequest(earbudInfo);
        EventBus.getRequestManager().execute(context, request);
    }

    /**
     * Drained in order in onResume, with each entry passed to handleStateEvent as command and
     * data.
     */
    public final Queue<Pair<Integer, Object>> pendingEvents = new LinkedList();

    /**
     * Only a is forwarded. It becomes AppConfig.limit in message 7, and b is dropped.
     */
    private void postEffectState(int a, int b) {
        Message.obtain(handler, 7, a, a).sendToTarget();
    }

    private void postConnectionState() {
        Message.obtain(handler, 0, connected).sendToTarget();

    }

    /**
     * Sets equalizer A with arguments 0 and 1. It is used after sync setup here and twice after a
     * successful card verification.
     */
    public static void applyDefaultMode(EarbudController controller) {
        controller.setEqualizerA(0, 1);
    }

    /**
     * Reached 750 ms after the version reply. With no controller, the sync listener and default
     * equalizer are skipped, but BudsHelper is still refreshed.
     */
    public final void registerEarbudListener(String name) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        if (controller != null) {
            controller.setSyncListener(earbudListener);
            handler.postDelayed(() -> applyDefaultMode(controller), 200);
        }

        BudsHelper.refresh(activity);
    }

    private void initBudsStatus() {
        BudsHelper.refresh(getActivity());
    }

    private void enableClicks() {
        clickEnabled = true;
    }

    private void openAuditionGActivity() {
        launchIfConnected(new Intent(activity, V5AuditionGActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();


        try {

            // Re-posts the current connected flag 1.5 s after resume, so message 0 runs
            // onConnected or the reset again with the latest state.
            handler.postDelayed(this::postConnectionState, 1500);
            handler.postDelayed(this::initBudsStatus, 2500);
            VoiceModeHelper.refresh();
            SpeechToggleController.applyServiceState(getActivity(), connected);
            SpeechToggleController.updateSummaryText();
            SpeechToggleController.updateDetailText();

            // Finishes an audition launch that was waiting on the all-files-access screen. If
            // access is now granted, startAudition runs 300 ms later. Otherwise a tip is shown.
            if (pendingPermission) {
                pendingPermission = false;
                boolean granted = BluetoothChecks.hasAllFilesAccess();
                if (granted) {
                    handler.postDelayed(this::startAudition, 300);
                } else {
                    String tip = StringResolver.get(activity, 2131755378, "请打开文件访问权限");
                    showMessage(tip, false);
                }
            }

            // Handle any state events still waiting in the queue
            try {
                // A failing event ends the drain loop. Any events left stay queued for the next
                // resume.
                while (!pendingEvents.isEmpty()) {
                    Pair<Integer, Object> event = pendingEvents.poll();
                    if (event != null) {
                        handleStateEvent(event.first, event.second);
                    }
                }
            } catch (Exception e) {
                LogHelper.logError(e);
            }

        } catch (Exception e) {
            LogHelper.logError("OnResumeError");
            LogHelper.logError(e);
        }
    }

    @Override
    public void onViewClicked(View view, int id) {
        // Ignore further taps for 500 ms
        if (!clickEnabled) {
            return;
        }
        // The flag is cleared before the switch, so even taps on ids with no case block further
        // taps for 500 ms.
        clickEnabled = false;
        Scheduler.scheduleDelayed(500, this::enableClicks);
        switch (id) {
            case R.id.connectStatusCard:
            case R.id.textTitle:
                FilterHelper.showFilterMenu(activity, connected, titleView.getText().toString().trim(),
                        errorListener);
                break;
            case R.id.showChatView:
                startActivity(new Intent(activity, V5SearchDeviceActivity.class));
                break;
            case R.id.setDoubleView:
                launchIfConnected(new Intent(activity, V5KeyActivity.class));
                break;
            case R.id.setPlayView:
                launchIfConnected(new Intent(activity, V5EqMainActivity.class));
                break;
            case R.id.setBatteryView:
                launchIfConnected(new Intent(activity, V5BudsInfoActivity.class));
                break;
            case R.id.setFindView:
                startActivity(new Intent(activity, V5CTPGuideActivity.class));
                break;
            case R.id.headImg:
                startActivity(new Intent(activity, V5CtpHowUseActivity.class));
                break;
            // Both voice buttons show the same dialog. Its callback opens the G audition screen
            // through launchIfConnected, without the permission checks that the audition cards
            // use.
            case R.id.btn_voice_u:
            case R.id.btn_voice_g:
                VoiceTipDialog.show(activity, this::openAuditionGActivity);
                break;
            case R.id.chatGuideSwitch:
                SettingsHelper.setChatGuideOpen(activity, true);
                SpeechToggleController.applyServiceState(getActivity(), connected);
                break;
            case R.id.setAuditionU:
                launchAuditionIfConnected(new Intent(activity, V5AuditionActivity.class));
                break;
            case R.id.setAuditionG:
                launchAuditionIfConnected(new Intent(activity, V5AuditionGActivity.class));
                break;
            case R.id.encryptionInfo:
                EncryptionInfoDialog.showEncryptionInfoDialog(activity);
                break;
        }

    }

    /**
     * Opens the screen only while connected. Otherwise it shows a resource tip, with the built-in
     * text as the fallback.
     */
    public final void launchIfConnected(Intent intent) {
        if (connected) {
            startActivity(intent);
        } else {
            String tip = StringResolver.get(activity, 2131756448, "请先连接耳机");
            showMessage(tip, false);
        }
    }

    /**
     * When connected, the flow goes through the record-permission check and then
     * requestAudioAccess. The activity finally opened is chosen by startAudition from the bud
     * generation, not from the intent passed in.
     */
    public final void launchAuditionIfConnected(Intent intent) {
        if (connected) {
            checkRecordPermission();
        } else {
            String tip = StringResolver.get(activity, 2131756448, "请先连接耳机");
            showMessage(tip, false);
        }
    }

    public final void checkRecordPermission() {
        activity.executeIfRecordGranted(this::handleRecordPermission);
    }

    private void handleRecordPermission(boolean granted) {
        if (granted) {
            requestAudioAccess();
        } else {
            String tip = StringResolver.get(activity, 2131755377, "请打开录音权限");
            showMessage(tip, false);
        }
    }

    /**
     * On API 30 and above, all-files access is checked. If it is missing, the system screen is
     * opened and onResume finishes the launch. Below 30, the storage request result starts the
     * audition at once, and a later grant reaches handleStoragePermission.
     */
    public final void requestAudioAccess() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 30) {
            boolean granted = BluetoothChecks.hasAllFilesAccess();
            if (granted) {
                startAudition();
            } else {
                pendingPermission = true;
                activity.requestAllFilesAccess();
            }
        } else {
            boolean granted = activity.requestStoragePermission(this::handleStoragePermission);
            if (granted) {
                startAudition();
            }
        }
    }

    private void handleStoragePermission(boolean granted) {
        if (granted) {
            startAudition();
        }
    }

    /**
     * Connection is checked again because the permission steps may finish after a disconnect.
     * Generation 2 opens V5AuditionActivity, and every other generation opens V5AuditionGActivity.
     */
    public final void startAudition() {
        if (connected) {
            if (ConnectionStatus.budGeneration.get() == 2) {
                startActivity(new Intent(activity, V5AuditionActivity.class));
            } else {
                startActivity(new Intent(activity, V5AuditionGActivity.class));
            }
        } else {
            String tip = StringResolver.get(activity, 2131756448, "请先连接耳机");
            showMessage(tip, false);
        }
    }

    /**
     * Maps generation-2 state events to handler messages. Events are 8 app name, 5 battery, 9
     * earbud name, 6 side, 7 effect state, 10 serial, 20 box firmware, 33 speech mode and 28 raw
     * noise-control bytes. Data of an unexpected type is dropped for all but 10, 33 and 28.
     */
    public final void handleStateEvent(int act, Object data) {
        LogHelper.logInfo("onStateEvent:" + "command=" + act + "info=" + data);
        if (act == 8) {
            if (data instanceof String) {
                String name = (String) data;
                AppConfig.deviceName = name;
                Message.obtain(handler, 1, name).sendToTarget();
            }
        } else if (act == 5) {
            if (data instanceof ZkBattery) {
                Message.obtain(handler, 19, data).sendToTarget();
            }
        } else if (act == 9) {
            if (data instanceof String) {
                String name = (String) data;
                LogHelper.logInfo("密信测试：获取到耳机名字======" + name);
                Message.obtain(handler, 3, name).sendToTarget();
            }
        } else if (act == 6) {
            // Position 0 is the left bud. Any other integer is taken as the right bud.
            if (data instanceof Integer) {
                int position = (int) data;
                EarSide earSide = position == 0 ? EarSide.LEFT : EarSide.RIGHT;

                Message.obtain(handler, 4, earSide).sendToTarget();
            }
        } else if (act == 7) {
            if (data instanceof Integer) {
                int effectState = (int) data;
                LogHelper.logInfo("密信测试：收到音效状态======" + effectState);
                // Effect states 0 to 3 map to NORMAL, DENOISE, AMBIENT and ENCRYPT. Any other
                // value stays DISCONNECT.
                VoiceType chatVoiceType = VoiceType.DISCONNECT;
                switch (effectState) {
                    case 0:
                        chatVoiceType = VoiceType.NORMAL;
                        break;
                    case 1:
                        chatVoiceType = VoiceType.DENOISE;
                        break;
                    case 2:
                        chatVoiceType = VoiceType.AMBIENT;
                        break;
                    case 3:
                        chatVoiceType = VoiceType.ENCRYPT;
                        break;
                }

                Message.obtain(handler, 6, chatVoiceType).sendToTarget();
            }
        } else if (act == 10) {
            // The earbud controller posts the 4-byte serial as a number: its hex digits are the id.
            if (data instanceof Integer) {
                data = String.format("%08X", (Integer) data);
            }
            if (data instanceof String) {
                AppConfig.deviceId = "QB200" + String.valueOf(data).toLowerCase();
            }
            // Posted even when data is neither Integer nor String. In that case message 2 saves
            // the deviceId already stored.
            Message.obtain(handler, 2).sendToTarget();
        } else if (act == 20) {
            if (data instanceof ZKBoxFirmware) {
                try {
                    AppConfig.boxFirmware = (ZKBoxFirmware) data;
                } catch (Exception ignored) {
                }

                Message.obtain(handler, 20).sendToTarget();
            }
        } else if (act == 33) {
            // The unchecked cast throws for non-Integer data, and handleStateEvent does not catch
            // that exception.
            int value = (int) data;
            SpeechToggleController.onSpeechModeSelected(getActivity(), value);
        } else {
            // A failed cast is logged and leaves ancData at its previous bytes.
            if (act == 28) {
                try {
                    ancData = (byte[]) data;
                } catch (Exception e) {
                    LogHelper.logError("ANC数据类型转换错误");
                    LogHelper.logError(e);
                }
            }
        }

    }

    /**
     * Synchronized, so two message-21 triggers cannot both see cardFilling false and open two
     * dialogs.
     */
    public final synchronized void startCardVerification() {
        if (!cardFilling) {
            cardFilling = true;
            LoadingDialog.show(getContext(), "", "", new AppVerifyListener());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and its taps wired only on the first call. Listener subscriptions,
        // helper init and the DISCONNECT mode below run on every call, including when the cached
        // view is reused.
        if (rootView == null) {
            if (this.activity == null) {
                // The logo comes from the host main screen's layout, not the fragment's.
                activity = (BaseActivity) this.getActivity();
                logoView = activity.findViewById(R.id.v5Logo);
            }

            rootView = inflater.inflate(2131558530, container, false);
            titleView = rootView.findViewById(R.id.textTitle);
            slideLayout = rootView.findViewById(R.id.guideView);
            slideView = rootView.findViewById(R.id.svPageIndicator);
            rootView.findViewById(R.id.connectStatusCard).setOnClickListener(this);
            rootView.findViewById(R.id.showChatView).setOnClickListener(this);
            rootView.findViewById(R.id.setPlayView).setOnClickListener(this);
            rootView.findViewById(R.id.setDoubleView).setOnClickListener(this);
            rootView.findViewById(R.id.setBatteryView).setOnClickListener(this);
            rootView.findViewById(R.id.setAuditionU).setOnClickListener(this);
            rootView.findViewById(R.id.setAuditionG).setOnClickListener(this);
            rootView.findViewById(R.id.headImg).setOnClickListener(this);
            rootView.findViewById(R.id.chatGuideSwitch).setOnClickListener(this);
            rootView.findViewById(R.id.setFindView).setOnClickListener(this);

            rootView.findViewById(R.id.btn_voice_u).setOnClickListener(this);
            rootView.findViewById(R.id.btn_voice_g).setOnClickListener(this);
            rootView.findViewById(R.id.encryptionInfo).setOnClickListener(this);

            titleView.setOnClickListener(this);

            scrollView = rootView.findViewById(R.id.SV_main);

            slideLayout.setOnPageChangeListener(new SlideLayout.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int currentPage, float offset) {
                    slideView.setProgress(offset);
                }
            });
        }

        // Subscribing here pairs with onDestroy, which unsubscribes only when the host screen is
        // gone or finishing.
        scrollView.setOnScrollStopListener(scrollListener);
        EventBus.getPublicationManager().subscribe(acInfoListener);
        EventBus.getPublicationManager().subscribe(connectionListener);
        EventBus.getPublicationManager().subscribe(batteryListener);
        EventBus.getPublicationManager().subscribe(deviceInfoListener);
        EventBus.getPublicationManager().subscribe(stateListener);

        // The helpers are bound before the initial DISCONNECT mode and connection state are
        // applied, so those calls have views to update.
        VoiceModeHelper.init(activity, rootView);
        V5BudsStateController.init(activity, rootView);
        SpeechToggleController.bindViews(activity, rootView, logoView);

        VoiceModeHelper.setMode(activity, VoiceModeHelper.Mode.DISCONNECT);
        StatusHelper.init(activity, rootView);
        BudsHelper.init(activity, rootView);
        V5BudsStateController.setConnected(getActivity(), connected);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The host shows this page again after a tab change, so the listeners stay until the
        // host screen itself finishes.
        if (getActivity() == null || getActivity().isFinishing()) {
            EventBus.getPublicationManager().unsubscribe(acInfoListener);
            EventBus.getPublicationManager().unsubscribe(connectionListener);
            EventBus.getPublicationManager().unsubscribe(batteryListener);
            EventBus.getPublicationManager().unsubscribe(deviceInfoListener);
            EventBus.getPublicationManager().unsubscribe(stateListener);
        }
        super.onDestroy();
    }

    /**
     * Handles the LoadingDialog result of card verification. A final result with code 10 is a
     * success. Other final codes show their message. Progress codes 11 and 12 are shown only when
     * the beta setting is on.
     */
    private class AppVerifyListener implements LoadingDialog.ResultCallback {
        private AppVerifyListener() {
        }

        @Override
        public void onResult(FillResult result) {
            if (result.stop) {
                // Code 10 is the success path. The default equalizer is applied twice, at 200 ms
                // on the handler and at 500 ms on Scheduler, and then command 10 requests the
                // card ID again.
                if (result.code == 10) {
                    showMessage(getString(2131756200), true);
                    EarbudController controller = EventBus.getQtilManager().getEarbudController();
                    if (controller != null) {
                        Scheduler.scheduleDelayed(500, () -> controller.setEqualizerA(0, 1));
                        handler.postDelayed(() -> controller.setEqualizerA(0, 1), 200);
                    }

                    CardController.onVerified();
                    CommandSender.send(10);
                } else {
                    showMessage(result.message, true);
                }

            } else {
                // Non-final results with other codes show nothing. A failure while reading the
                // beta setting is dropped.
                if (result.code == 11 || result.code == 12) {
                    try {
                        if (SettingsHelper.isBetaOpened(getContext())) {
                            showMessage(result.message, true);
                        }
                    } catch (Exception ignored) {
                    }
                }

            }
        }
    }
}
