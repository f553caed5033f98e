/*
 * Static controller for a screen with a service switch, a sliding panel and two pairs of speech
 * and text options. bindViews must run first: it stores the activity, looks up every view,
 * installs the shared click listener and service-state listener, and fills in the current
 * settings. Clicks are ignored until ready turns true, which happens on a delay after the icon
 * animation. toggleService and setPanelVisible start or stop ClipboardService, keep its static
 * flags in step, and push mode 1 or 0 to the earbud controller. After a panel change, a
 * main-thread callback reruns the icon animation and the readiness delay.
 */
package unnamed;

import android.app.Activity;
import android.app.BackgroundServiceStartNotAllowedException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.sd.quantum.ble.service.ClipboardService;
import com.sd.quantum.ble.widget.Switch;

public class SpeechToggleController {

    /**
     * Set by bindViews. Nearly every method reads it, so calling them earlier fails on null.
     */
    public static Activity activity;
    /**
     * Shown when a toggle would switch off both options of a pair; bindViews replaces this default
     * with a string resource.
     */
    public static String messageText = "必须选择语音或文本";
    public static View optionA;
    public static View optionB;
    public static TextView summaryText;
    public static TextView detailText;
    public static ImageView iconView;
    /**
     * Gate for clickListener: false during icon animations, set true by delayed callbacks.
     */
    public static boolean ready;
    /**
     * Bound to the main looper, so delayed callbacks posted here run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final ToggleListener stateListener = connected -> onServiceStateChanged(connected);

    /**
     * Debounce flag for toggleService, cleared on a tap and restored 500 ms later.
     */
    public static boolean canRequest = true;

    /**
     * Last visibility applied by setPanelVisible; used to skip repeated calls and to choose the
     * mode in refreshSpeechMode.
     */
    public static boolean panelShown = false;

    public static Switch toggleSwitch;
    public static View panelView;

    public static View leftPanel;
    public static View rightPanel;
    public static TextView focusTarget;

    public static ImageView tintIcon;
    public static TextView statusText;
    public static View backgroundView;

    public static Drawable onDrawable;
    public static Drawable offDrawable;
    public static int onColor;
    public static int offColor;

    public static View topLeftOption;
    public static View topRightOption;
    public static View bottomLeftOption;
    public static View bottomRightOption;

    public static ImageView topLeftIcon;
    public static ImageView topRightIcon;
    public static ImageView bottomLeftIcon;
    public static ImageView bottomRightIcon;

    public static TextView topLeftLabel;
    public static TextView topRightLabel;
    public static TextView bottomLeftLabel;
    public static TextView bottomRightLabel;

    /**
     * Ignores the reported flag and re-reads the static service flags instead.
     */
    public static void onServiceStateChanged(boolean connected) {
        syncServiceState();
    }

    public static void enableSwitching() {
        canRequest = true;
    }

    /**
     * Only a newly shown panel triggers the icon animation again.
     */
    public static void delayedRefresh(boolean connected) {
        if (connected) {
            postRestartDetection(200);
        }
    }

    public static void markReady() {
        ready = true;
    }

    /**
     * Clicks stay blocked for 200 ms while the icon animates.
     */
    public static void restartDetection() {
        IconAnimator.animate(activity, iconView);
        ready = false;

        Scheduler.scheduleDelayed(200, () -> markReady());
    }

    /**
     * The left panel appears only while the service runs and the chat-guide setting is off;
     * otherwise the right panel shows. The setting is read through the stored activity, not ctx.
     */
    public static void updatePanelVisibility(Activity ctx, boolean serviceRunning) {
        boolean hasChatGuide = SettingsHelper.isChatGuideOpen(activity);
        boolean showLeft = !hasChatGuide && serviceRunning;

        int leftVisibility = showLeft ? View.VISIBLE : View.GONE;
        int rightVisibility = showLeft ? View.GONE : View.VISIBLE;

        // The visibilities are applied only when both panels were found, but focusTarget is still
        // focused when showLeft is true.
        if (leftPanel != null && rightPanel != null) {
            leftPanel.setVisibility(leftVisibility);
            rightPanel.setVisibility(rightVisibility);
        }

        if (showLeft) {
            focusTarget.requestFocus();
        }
    }

    public static void updateSummaryText() {
        // Also stores the name in CorpusNameResolver.currentChineseTitle.
        String text = CorpusNameResolver.currentChineseTitle = CorpusNameResolver.getCorpusName(activity);
        summaryText.setText(text);
    }

    /**
     * The panel counts as visible when either ClipboardService.stopped or the select-to-speak
     * service flag is true.
     */
    public static void syncServiceState() {
        setPanelVisible(ClipboardService.stopped || SelectToSpeakService.serviceRunning);
    }

    public static void updateDetailText() {
        String text = DetailLabelHelper.getLabel(activity);
        detailText.setText(text);
    }

    /**
     * Each side picks its background, icon and label colour from its own setting, so the two sides
     * can be on together.
     */
    public static void updateTopOptions() {
        boolean leftActive = SettingsHelper.isTextSelfVisible(activity);
        boolean rightActive = SettingsHelper.isTextSelfAudible(activity);

        topLeftOption.setBackground(leftActive ? onDrawable : offDrawable);
        topRightOption.setBackground(rightActive ? onDrawable : offDrawable);

        topLeftIcon.setImageResource(leftActive ? 2131231264 : 2131231263);
        topRightIcon.setImageResource(rightActive ? 2131231258 : 2131231257);

        topLeftLabel.setTextColor(leftActive ? onColor : offColor);
        topRightLabel.setTextColor(rightActive ? onColor : offColor);
    }

    public static void updateBottomOptions() {
        boolean leftActive = SettingsHelper.isTextDecryptShowText(activity);
        boolean rightActive = SettingsHelper.isTextDecryptPlayVoice(activity);

        bottomLeftOption.setBackground(leftActive ? onDrawable : offDrawable);
        bottomRightOption.setBackground(rightActive ? onDrawable : offDrawable);

        bottomLeftIcon.setImageResource(leftActive ? 2131231264 : 2131231263);
        bottomRightIcon.setImageResource(rightActive ? 2131231258 : 2131231257);

        bottomLeftLabel.setTextColor(leftActive ? onColor : offColor);
        bottomRightLabel.setTextColor(rightActive ? onColor : offColor);
    }

    /**
     * The mode reaches the device only when an earbud controller exists and its state is STARTED;
     * otherwise the call does nothing.
     */
    public static void setSpeechMode(int mode) {
        EarbudController device = EventBus.getQtilManager().getEarbudController();
        if (device != null) {
            if (device.getState() == RecordingState.STARTED) {
                device.sendTextStatus(mode);
            }
        }
    }

    /**
     * Confirming the dialog opens the system overlay-permission screen for this package; any
     * exception from starting it is ignored.
     */
    public static void requestOverlayPermission() {
        DialogHelper.showMessageDialog(activity, "请允许本应用显示在其他应用上层", new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    Intent intent = new Intent(
                            "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:" + activity.getPackageName())
                    );
                    intent.addFlags(268435456);
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Each of the four toggle methods flips one option and refuses the change if both options of
     * its pair would end up off. Example: self-visible on and self-audible off; flipping visible
     * would leave both off, so only the toast appears and nothing is saved.
     */
    public static void toggleTopLeft() {
        boolean activeLeft = !SettingsHelper.isTextSelfVisible(activity);
        boolean activeRight = SettingsHelper.isTextSelfAudible(activity);
        if (!activeLeft && !activeRight) {
            ToastUtil.show(activity, messageText);
        } else {
            SettingsHelper.setTextSelfVisible(activity, activeLeft);
            updateTopOptions();
        }
    }

    public static void toggleBottomLeft() {
        boolean activeLeft = !SettingsHelper.isTextDecryptShowText(activity);
        boolean activeRight = SettingsHelper.isTextDecryptPlayVoice(activity);
        if (!activeLeft && !activeRight) {
            ToastUtil.show(activity, messageText);
        } else {
            SettingsHelper.setTextDecryptShowText(activity, activeLeft);
            updateBottomOptions();
        }
    }

    public static void toggleTopRight() {
        boolean activeLeft = SettingsHelper.isTextSelfVisible(activity);
        boolean activeRight = !SettingsHelper.isTextSelfAudible(activity);
        if (!activeLeft && !activeRight) {
            ToastUtil.show(activity, messageText);
        } else {
            SettingsHelper.setTextSelfAudible(activity, activeRight);
            updateTopOptions();
        }
    }

    public static void toggleBottomRight() {
        boolean activeLeft = SettingsHelper.isTextDecryptShowText(activity);
        boolean activeRight = !SettingsHelper.isTextDecryptPlayVoice(activity);
        if (!activeLeft && !activeRight) {
            ToastUtil.show(activity, messageText);
        } else {
            SettingsHelper.setTextDecryptPlayVoice(activity, activeRight);
            updateBottomOptions();
        }
    }

    /**
     * Runs in this order: debounce, overlay-permission check, connection check, then flipping the
     * service. An early return after the debounce still leaves canRequest false until the 500 ms
     * callback resets it.
     */
    public static void toggleService() {
        if (!canRequest) {
            return;
        }
        canRequest = false;
        // Ignore further taps until the delay has passed
        Scheduler.scheduleDelayed(500, () -> enableSwitching());

        if (!Settings.canDrawOverlays(activity)) {
            LogHelper.logWarn("004，APP没开启浮窗权限");
            requestOverlayPermission();
            return;
        }

        // start is true when the service flag is currently false. Starting needs connected
        // earbuds, but stopping is allowed without them.
        boolean start = !ClipboardService.stopped;
        if (!V5BudsStateController.connected && start) {
            try {
                ToastUtil.show(activity, StringResolver.getString(activity, 2131756448, "请先连接耳机"));
            } catch (Exception ignored) {
            }
            return;
        }

        // stopped and enabled are set together. A true stopped value goes with startService and
        // mode 1 below, a false one with stopService and mode 0.
        ClipboardService.stopped = start;
        ClipboardService.enabled = start;
        if (ClipboardService.stopped) {
            activity.startService(new Intent(activity, ClipboardService.class));
            setSpeechMode(1);
        } else {
            activity.stopService(new Intent(activity, ClipboardService.class));
            setSpeechMode(0);
        }
        // Re-reads the flags just written so the switch and panel follow the new service state.
        syncServiceState();
    }

    /**
     * When serviceRunning is false, the service and panel are shut down. When it is true, the
     * panel is shown only if the clipboard flag or the select-to-speak flag is set. Either way the
     * colours, background and left/right panels are updated.
     */
    public static void applyServiceState(Activity ctx, boolean serviceRunning) {
        if (!serviceRunning) {
            ClipboardService.stopped = false;
            Intent stopIntent = new Intent(activity, ClipboardService.class);
            activity.stopService(stopIntent);
            setPanelVisible(serviceRunning);
        } else {
            boolean isActive = ClipboardService.enabled || SelectToSpeakService.serviceRunning;
            if (isActive) {
                setPanelVisible(true);
            }
        }

        // One of two colours and one of two background resources is chosen by serviceRunning; the
        // text and the icon tint share the colour.
        int color = serviceRunning ? -16748802 : -11250604;
        statusText.setTextColor(color);
        tintIcon.setColorFilter(color);

        int bg = serviceRunning
                ? 2131231182
                : 2131231181;
        backgroundView.setBackgroundResource(bg);

        updatePanelVisibility(ctx, serviceRunning);
    }

    /**
     * Does nothing until bindViews has found the switch and panel view.
     */
    public static void setPanelVisible(boolean visible) {
        if (toggleSwitch == null || panelView == null) {
            return;
        }

        // shouldShow also needs connected earbuds. Example: visible true, earbuds connected and
        // panelShown false means the call goes ahead; a call repeating the current state returns
        // here.
        boolean shouldShow = visible && V5BudsStateController.connected;
        if (panelShown == shouldShow) {
            return;
        }

        toggleSwitch.setChecked(visible);
        panelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        panelShown = visible;

        if (visible) {
            // The panel expands to 56% of the screen height, for example 1120 px on a 2000 px
            // screen.
            int margin = (int) (ScreenUtils.getScreenHeight(activity) * 0.56F);
            PanelAnimator.expand(panelView, margin);
        } else {
            PanelAnimator.collapse(panelView);
        }

        // Showing the panel starts the service only if it is enabled and not already flagged as
        // started, so repeated shows do not start it twice.
        if (visible) {
            if (!ClipboardService.stopped && ClipboardService.enabled) {
                try {
                    ClipboardService.stopped = true;
                    Intent startIntent = new Intent(activity, ClipboardService.class);
                    activity.startService(startIntent);
                    setSpeechMode(1);
                } catch (Exception e) {
                    // A failed start resets the flag. On API 31 and above, a background-start
                    // refusal also opens this app's system settings page.
                    ClipboardService.stopped = false;
                    if (Build.VERSION.SDK_INT >= 31
                            && e instanceof BackgroundServiceStartNotAllowedException) {
                        LogHelper.logError("后台不允许启动服务，请去设置打开本APP的允许后台启动权限");
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                }
            }
        } else {
            ClipboardService.stopped = false;
            Intent stopIntent = new Intent(activity, ClipboardService.class);
            activity.stopService(stopIntent);
            setSpeechMode(0);
        }

        // visible is captured for the callback, so only a shown panel restarts detection 150 ms
        // later.
        mainHandler.postDelayed(() -> delayedRefresh(visible), 150L);
    }

    /**
     * Posts restartDetection to the main handler with a fixed 150 ms delay.
     */
    public static void postRestartDetection(int delayMillis) {
        mainHandler.postDelayed(() -> restartDetection(), 150L);
    }

    /**
     * Must be called before any other method, with a root view that holds all the looked-up IDs;
     * the casts fail if an ID refers to the wrong view type.
     */
    public static void bindViews(Activity ctx, View root, ImageView anchorIcon) {
        activity = ctx;
        iconView = anchorIcon;

        toggleSwitch = root.findViewById(2131362701);
        panelView = root.findViewById(2131362408);

        optionB = root.findViewById(2131362392);
        optionA = root.findViewById(2131362391);
        root.findViewById(2131362150);
        root.findViewById(2131362116);

        summaryText = (TextView) root.findViewById(2131362810);
        detailText = (TextView) root.findViewById(2131362893);
        focusTarget = (TextView) root.findViewById(2131362874);

        // Replaces the default message with a resource string, so toasts follow the app's locale.
        messageText = ctx.getString(2131756287);

        offDrawable = ctx.getDrawable(2131231328);
        onDrawable = ctx.getDrawable(2131231326);
        onColor = ctx.getColor(2131099784);
        offColor = ctx.getColor(2131099687);

        topLeftOption = root.findViewById(2131362621);
        topRightOption = root.findViewById(2131362557);
        bottomLeftOption = root.findViewById(2131362620);
        bottomRightOption = root.findViewById(2131362556);

        topLeftIcon = (ImageView) root.findViewById(2131362244);
        topRightIcon = (ImageView) root.findViewById(2131362094);
        bottomLeftIcon = (ImageView) root.findViewById(2131362243);
        bottomRightIcon = (ImageView) root.findViewById(2131362093);

        topLeftLabel = (TextView) root.findViewById(2131363056);
        topRightLabel = (TextView) root.findViewById(2131362770);
        bottomLeftLabel = (TextView) root.findViewById(2131363055);
        bottomRightLabel = (TextView) root.findViewById(2131362769);

        statusText = (TextView) root.findViewById(2131363004);
        tintIcon = (ImageView) root.findViewById(2131362212);
        backgroundView = root.findViewById(2131362407);

        leftPanel = root.findViewById(2131362560);
        rightPanel = root.findViewById(2131362287);

        // Starts the first icon animation; the ready flag turns true 300 ms after it begins.
        scheduleFocusRequest();

        optionA.setOnClickListener(clickListener);
        optionB.setOnClickListener(clickListener);
        topLeftOption.setOnClickListener(clickListener);
        topRightOption.setOnClickListener(clickListener);
        bottomLeftOption.setOnClickListener(clickListener);
        bottomRightOption.setOnClickListener(clickListener);

        toggleSwitch.setOnClickListener(clickListener);

        // Select-to-speak state changes now call syncServiceState through stateListener.
        SelectToSpeakService.setListener(stateListener);

        ScreenUtils.getScreenHeight(activity);

        // These refreshes run last, after every view and drawable field they read has been
        // assigned.
        updateTopOptions();
        updateBottomOptions();
        updateSummaryText();
        updateDetailText();
        syncServiceState();
    }

    public static void refreshSpeechMode() {
        setSpeechMode(panelShown ? 1 : 0);
    }

    /**
     * The enabled flag is updated on every call. The panel and device mode change only when the
     * mode disagrees with the current panel state and the user is logged in. Example: mode 1 with
     * panelShown false shows the panel and sends mode 1.
     */
    public static void onSpeechModeSelected(Activity activity, int mode) {
        ClipboardService.enabled = mode == 1;

        boolean shouldNotificationOutside = mode == 1 && panelShown
                || mode == 0 && !panelShown;
        if (!shouldNotificationOutside && LoginState.isLoggedIn()) {
            setPanelVisible(mode == 1);
            setSpeechMode(mode);
        }
    }

    /**
     * One listener serves all option views and the switch, dispatching by view ID; unknown IDs
     * fall through the switch and do nothing.
     */
    public static final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps before the readiness delay ends, including during an animation, are dropped.
            if (!ready) {
                return;
            }

            switch (view.getId()) {
                case 2131362391:
                    // The popup reports a chosen value through summarySink, which writes it into
                    // summaryText.
                    ChatPopupManager.initPopup(
                            getActivity(),
                            getIconView(),
                            getOptionA(),
                            getSummarySink()
                    );
                    break;
                case 2131362392:
                    DetailPopupManager.initPopup(
                            getActivity(),
                            getIconView(),
                            getOptionB(),
                            getDetailSink()
                    );
                    break;
                case 2131362556:
                    clickBottomRight();
                    break;
                case 2131362557:
                    clickTopRight();
                    break;
                case 2131362620:
                    clickBottomLeft();
                    break;
                case 2131362621:
                    clickTopLeft();
                    break;
                case 2131362701:
                    onServiceToggle();
                    break;
            }
        }
    };

    /**
     * The null check covers selections that arrive before bindViews has set summaryText.
     */
    public static final SelectionListener summarySink = new SelectionListener() {
        @Override
        public void onSelected(String value) {
            if (getSummaryText() != null) {
                getSummaryText().setText(value);
            }
        }
    };

    public static final SelectionListener detailSink = new SelectionListener() {
        @Override
        public void onSelected(String value) {
            if (getDetailText() != null) {
                getDetailText().setText(value);
            }
        }
    };

    /**
     * View.post queues the start of the animation on the UI thread rather than running it
     * immediately.
     */
    public static void scheduleFocusRequest() {
        iconView.post(() -> onFocusReady());
    }

    public static void markReadyDelayed() {
        ready = true;
    }

    /**
     * Animates the icon and opens the click gate 300 ms later.
     */
    public static void onFocusReady() {
        IconAnimator.animate(activity, iconView);
        Scheduler.scheduleDelayed(300, () -> markReadyDelayed());
    }

    public static Activity getActivity() {
        return activity;
    }

    public static SelectionListener getSummarySink() {
        return summarySink;
    }

    public static View getOptionA() {
        return optionA;
    }

    public static View getOptionB() {
        return optionB;
    }

    public static SelectionListener getDetailSink() {
        return detailSink;
    }

    public static ImageView getIconView() {
        return iconView;
    }

    public static TextView getSummaryText() {
        return summaryText;
    }

    public static TextView getDetailText() {
        return detailText;
    }

    public static void clickTopLeft() {
        toggleTopLeft();
    }

    public static void clickBottomLeft() {
        toggleBottomLeft();
    }

    public static void clickTopRight() {
        toggleTopRight();
    }

    public static void clickBottomRight() {
        toggleBottomRight();
    }

    public static void onServiceToggle() {
        toggleService();
    }
}
