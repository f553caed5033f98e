/*
 * Runs an animated chat-style walkthrough, adding guide bubbles to a scrolling container on timed
 * main-thread posts. initViews starts the intro bubbles and a switch row; turning the switch on
 * (only when a device is connected and overlay permission is granted) starts ClipboardService and
 * schedules step 1. onResume reads the clipboard: if TextCodec marks it as V7 content after step
 * 1, step 2 and a bottom input popup follow. Submitting input shows it in a bubble, schedules step
 * 3 and registers guideCallback with ClipboardService; that callback ends the guide with closing
 * bubbles and a floating tip. The step views act as once-only guards.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sd.quantum.ble.modelv.GuideItem;
import com.sd.quantum.ble.service.ClipboardService;
import com.sd.quantum.ble.widget.HandlerLottieView;
import com.sd.quantum.ble.widget.Switch;

import unnamed.ScreenUtils;
import unnamed.ClipboardUtil;
import unnamed.ColorClickSpan;
import unnamed.DeviceAddress;
import unnamed.ScrollAnimator;
import unnamed.SpannableTextBinder;
import unnamed.PermissionDialog;
import unnamed.PopupHelper;
import unnamed.GuideItemAnimator;
import unnamed.LogHelper;
import unnamed.AppConstants;
import unnamed.LottiePositioner;
import unnamed.TextCodec;
import unnamed.SettingsHelper;
import unnamed.TextShownListener;
import unnamed.ViewAlphaAnimator;
import unnamed.StringResolver;

/**
 * Every delayed step goes through mainHandler, so onDestroy can cancel the whole pending sequence
 * at once.
 */
public class V5CTPGuideActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; onResume sets it true and onDestroy sets it
     * false, while onPause leaves it unchanged.
     */
    public static boolean isResumed;
    /**
     * Each step field stays null until that step is first inflated, and its builder returns early
     * when it is already set, so a step is added at most once.
     */
    public View step1View = null;
    public View step2View = null;
    public View step3View = null;
    /**
     * Hidden by showEncryptedText when it is non-null.
     */
    public View hintView = null;
    /**
     * Holds the bubble made by the latest showEncryptedText call; copyEncryptedText reads its
     * trimmed text back from here.
     */
    public TextView encryptedTextView = null;
    /**
     * Bound to the main looper, so every posted step runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by showInputPopup; hideKeyboard uses its window token even before the popup exists, and
     * the exception that follows is swallowed there.
     */
    public EditText plainInput;
    public PopupWindow inputPopup = null;
    /**
     * Set when showSwitchGuide inflates the switch row; tryEnableService returns early while it is
     * null.
     */
    public Switch clipboardSwitch;
    public LinearLayout guideContainer;
    public NestedScrollView scrollView;

    /**
     * Attached to the clickable middle span of the intro bubble built by showEncryptHelpText.
     */
    public final ColorClickSpan.ClickListener tipCallback = () -> showTip();

    /**
     * Attached to the clickable middle span built by showChatProtectText, so tapping that text
     * tries to enable the service.
     */
    public final ColorClickSpan.ClickListener switchCallback = () -> tryEnableService();

    /**
     * Registered with ClipboardService only after input is submitted, and cleared again in
     * initViews, startGuideSequence and onDestroy.
     */
    public final TextShownListener guideCallback = () -> startGuideSequence();

    public V5CTPGuideActivity() {
        // Overlay-permission callback; created but not kept
        new ColorClickSpan.ClickListener() {
            @Override
            public void onSpanClicked() {
                if (Settings.canDrawOverlays(V5CTPGuideActivity.this)) {
                    String msg = StringResolver.getString(V5CTPGuideActivity.this, 2131756221, "\u6d6e\u7a97\u6743\u9650\u5df2\u5f00\u542f");
                    V5CTPGuideActivity.this.showMessage(msg, false);
                } else {
                    V5CTPGuideActivity.this.requestOverlayPermission();
                }
            }
        };
    }

    /**
     * Runs 500 ms after checkAndEnable shows its hint popup; it removes the popup only if the
     * switch has been checked by then, and logs any exception.
     */
    private void stopMonitor() {
        try {
            if (clipboardSwitch != null && clipboardSwitch.isChecked()) {
                if (PopupHelper.isShowing()) {
                    PopupHelper.dismiss();
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /**
     * If ClipboardService.stopped is already true the switch is turned on directly; otherwise,
     * while the switch is still off, a hint popup anchored to the switch is shown whose action
     * also calls tryEnableService.
     */
    private void checkAndEnable() {
        if (ClipboardService.stopped) {
            tryEnableService();
        } else if (!(clipboardSwitch != null && clipboardSwitch.isChecked())) {
            V5CTPGuideActivity activityHint = this;
            PopupHelper.show(this, clipboardSwitch, 2131558704, -42, () -> activityHint.tryEnableService());
            mainHandler.postDelayed(() -> activityHint.stopMonitor(), 500);
        }
    }

    /**
     * The lottie view is placed 164 dp above the screen bottom; for example, a 2400 px screen at
     * density 3 gives 2400 − 492 = 1908.
     */
    private void positionLottieView(HandlerLottieView lottie) {
        int y = ScreenUtils.getScreenHeight(V5CTPGuideActivity.this) - ScreenUtils.dpToPx(this, 164);
        LottiePositioner.place(V5CTPGuideActivity.this, (ViewGroup) lottie.getParent(), lottie, y);
    }

    /**
     * Applies the shared animation settings: 1.0f, 5000 and true, the same values used by
     * startLottieAnim and by the copy inside showDelayedGuide.
     */
    public static void startLottie(HandlerLottieView lottie) {
        HandlerLottieView.applyConfig(lottie, 1.0f, 5000, true);
    }

    /**
     * Step 1 bubble; it is built only on its first call, scheduled 500 ms after the switch is
     * turned on.
     */
    private void showStep1Guide() {
        View view;
        if (step1View == null) {
            view = LayoutInflater.from(this).inflate(2131558687, null);
            step1View = view;

            TextView title = view.findViewById(2131363028);
            showStep1Text(this, title);

            GuideItem item = new GuideItem(true, view);
            addGuideItem(item);

            HandlerLottieView lottie = view.findViewById(2131361951);

            V5CTPGuideActivity activity = V5CTPGuideActivity.this;
            // Positioning waits 200 ms, giving the bubble's own 100 ms delayed add time to attach
            // the view to a parent; playback starts at 1400 ms.
            mainHandler.postDelayed(() -> activity.positionLottieView(lottie), 200);
            mainHandler.postDelayed(() -> startLottie(lottie), 1400);
        }
    }

    private void alignLottieView(HandlerLottieView lottie) {
        int y = ScreenUtils.getScreenHeight(V5CTPGuideActivity.this) - ScreenUtils.dpToPx(this, 164);
        LottiePositioner.place(V5CTPGuideActivity.this, (ViewGroup) lottie.getParent(), lottie, y);
    }

    public static void startLottieAnim(HandlerLottieView lottie) {
        HandlerLottieView.applyConfig(lottie, 1.0f, 5000, true);
    }

    /**
     * Copies the trimmed text of the latest encrypted bubble, then closes the hint popup even when
     * no bubble exists; exceptions are only logged.
     */
    private void copyEncryptedText() {
        try {
            if (encryptedTextView != null) {
                String text = encryptedTextView.getText().toString().trim();
                ClipboardUtil.copy(this, text);
            }
            PopupHelper.dismiss();
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /**
     * Shows the copy hint anchored to the encrypted bubble, with a vertical offset of -55; its
     * action copies the bubble text and dismisses the popup.
     */
    private void showCopyHint() {
        V5CTPGuideActivity activity = this;
        PopupHelper.show(V5CTPGuideActivity.this, encryptedTextView, 2131558703, -55, () -> {
            activity.copyEncryptedText();
        });
    }

    public static void fadeInView(View view) {
        ViewAlphaAnimator.fadeInWithDuration(view, 1000L);
    }

    /**
     * Re-measures the scroll view at exactly its current width and height and lays it out in
     * place, so ScrollAnimator works from up-to-date content size after a new item was added.
     */
    private void animateLayoutIn(PathInterpolator pathInterpolator) {
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(scrollView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(scrollView.getHeight(), View.MeasureSpec.EXACTLY));
        scrollView.layout(scrollView.getLeft(), scrollView.getTop(), scrollView.getRight(), scrollView.getBottom());
        ScrollAnimator.animate(scrollView, 800L, pathInterpolator);
    }

    /**
     * Posted to the container so the scroll animation runs after the container's pending layout
     * pass.
     */
    private void postAnimateIn(PathInterpolator pathInterpolator) {
        guideContainer.post(() -> animateLayoutIn(pathInterpolator));
    }

    /**
     * 引导动画
     */
    private void animateGuideIn(View itemView, PathInterpolator pathInterpolator) {
        // The same 400 ms is used as the item animation length and as the delay before the scroll
        // animation, so scrolling starts only once the item has finished animating in.
        long duration = 400L;
        GuideItemAnimator.addItem(guideContainer, itemView, null, duration, pathInterpolator);
        V5CTPGuideActivity activity = this;
        itemView.postOnAnimationDelayed(() -> activity.postAnimateIn(pathInterpolator), duration);
    }

    /**
     * Shows one of two fixed messages, chosen by DeviceAddress.isConnected at the moment of the
     * tap.
     */
    private void showTip() {
        String msg = AppConstants.MSG_DEVICE_NOT_CONNECTED;
        if (DeviceAddress.isConnected()) {
            msg = AppConstants.MSG_DEVICE_CONNECTED;
        }
        showMessage(msg, false);
    }

    /**
     * Returns false, so the long click is not reported as consumed even though the text is copied.
     */
    private boolean copyOnLongClick(String value, View v) {
        ClipboardUtil.copy(this, value);
        return false;
    }

    public static void fadeInPopup(View view) {
        ViewAlphaAnimator.fadeInWithDuration(view, 1000L);
    }

    /**
     * Step 2 is built 500 ms after the call; the step2View check inside run makes repeated
     * onResume calls add it only once.
     */
    public final void showDelayedGuide() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view;
                if (step2View == null) {
                    view = LayoutInflater.from(V5CTPGuideActivity.this).inflate(2131558688, null);
                    step2View = view;

                    TextView title = view.findViewById(2131363029);
                    showStep2Text(V5CTPGuideActivity.this, title);

                    GuideItem item = new GuideItem(true, view);
                    addGuideItem(item);

                    // The input popup appears 2000 ms after the step 2 bubble is added; each first
                    // build of step 2 schedules one new popup.
                    mainHandler.postDelayed(() -> showInputPopup(), 2000L);

                    HandlerLottieView lottie = view.findViewById(2131361952);

                    mainHandler.postDelayed(() -> alignLottie(lottie), 200L);
                    mainHandler.postDelayed(() -> startLottie(lottie), 1400L);
                }
            }

            private void alignLottie(HandlerLottieView lottie) {
                int y = ScreenUtils.getScreenHeight(V5CTPGuideActivity.this) - ScreenUtils.dpToPx(V5CTPGuideActivity.this, 164);
                LottiePositioner.place(V5CTPGuideActivity.this, (ViewGroup) lottie.getParent(), lottie, y);
            }

            private void startLottie(HandlerLottieView lottie) {
                HandlerLottieView.applyConfig(lottie, 1.0f, 5000, true);
            }
        }, 500L);
    }

    /**
     * Step 3 bubble, scheduled 2000 ms after input is shown; the copy hint at 1700 ms comes after
     * the lottie has started at 1400 ms.
     */
    public final void showStep3Guide() {
        if (step3View == null) {
            View view = LayoutInflater.from(this).inflate(2131558689, null);
            step3View = view;

            TextView title = view.findViewById(2131363030);
            showStep3Text(this, title);

            GuideItem item = new GuideItem(true, view);
            addGuideItem(item);

            HandlerLottieView lottie = view.findViewById(2131361953);

            mainHandler.postDelayed(() -> alignLottieView(lottie), 200);
            mainHandler.postDelayed(() -> startLottieAnim(lottie), 1400);
            mainHandler.postDelayed(() -> showCopyHint(), 1700);
        }
    }

    /**
     * The tags match the ids of views registered with this activity as listener: the popup's
     * submit and paste buttons, the floating tip's close button, and the switch and its sibling in
     * the switch row.
     */
    @Override
    public void onOtherClick(View view, int tag) {
        if (tag == 2131362929) {
            submitInput();
        } else if (tag == 2131362796) {
            onBackPressed();
        } else if (tag == 2131362404) {
            tryEnableService();
        } else if (tag == 2131362928) {
            pasteFromClipboard();
        } else if (tag == 2131362700 || tag == 2131362337) {
            tryEnableService();
        }
    }

    /**
     * Final success bubble, shown first in the closing sequence started by startGuideSequence.
     */
    public final void showDoneMessage() {
        View view = LayoutInflater.from(this).inflate(2131558686, null);

        TextView title = (TextView) view;
        String msg = StringResolver.getString(this, 2131756456, "很好，已全部完成，你可以在微信等通讯软件中进行试用");
        title.setText(msg);

        GuideItem item = new GuideItem(true, title);
        addGuideItem(item);
    }

    /**
     * Inflates the same single TextView layout as the other plain bubbles and fills it with the
     * warning text; it has no guard, so each call adds a new bubble.
     */
    public final void showStep2Guide() {
        View view = LayoutInflater.from(this).inflate(2131558686, null);
        TextView title = (TextView) view;
        showWarningText(this, title);

        GuideItem item = new GuideItem(true, view);
        addGuideItem(item);
    }

    /**
     * Closing bubble shown 4000 ms into the closing sequence.
     */
    public final void showPasteGuide() {
        View view = LayoutInflater.from(this).inflate(2131558690, null);

        TextView title = view.findViewById(2131363031);
        showMoreTipText(this, title);

        GuideItem item = new GuideItem(true, view);
        addGuideItem(item);
    }

    /**
     * Full-width, wrap-height popup (-1 and -2 are MATCH_PARENT and WRAP_CONTENT) that cannot take
     * focus and ignores outside touches, so the page below stays usable.
     */
    public final void showFloatingButtonTip() {
        View hintView = LayoutInflater.from(this).inflate(2131558691, (ViewGroup) null);
        PopupWindow window = new PopupWindow(hintView, -1, -2);
        hintView.findViewById(2131362796).setOnClickListener(this);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        window.setTouchable(true);

        // Shown 30 dp above the bottom of the decor view, then faded in from alpha 0 after it is
        // laid out.
        int y = ScreenUtils.dpToPx(this, 30);
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, y);

        hintView.setAlpha(0f);
        hintView.post(() -> fadeInView(hintView));
    }


    /**
     * 第三引导
     */
    public final void startGuideSequence() {
        // Ignored unless step 3 has been shown; it then detaches itself from ClipboardService so
        // later clipboard events do not run this sequence again.
        if (step3View != null) {
            ClipboardService.setListener(null);
            PopupHelper.dismiss();

            showDoneMessage();

            V5CTPGuideActivity activity = this;
            mainHandler.postDelayed(() -> activity.showStep2Guide(), 2000);
            mainHandler.postDelayed(() -> activity.showPasteGuide(), 4000);
            mainHandler.postDelayed(() -> activity.showFloatingButtonTip(), 6000);
        }
    }

    /**
     * Does nothing when the container has not been set up or the item is null; otherwise it wraps
     * the item in a bubble layout, adds it with animation and hides the keyboard.
     */
    public final void addGuideItem(GuideItem item) {
        if (guideContainer != null) {
            if (item != null) {
                View container;
                // isLeft picks between two bubble layouts; every caller here passes true.
                if (item.isLeft) {
                    container = View.inflate(this, 2131558681, null);
                } else {
                    container = View.inflate(this, 2131558683, null);
                }

                RelativeLayout containerLayout = container.findViewById(2131362562);

                // A left bubble hosts the item's view; a right bubble only shows its text when
                // that text is non-empty, otherwise it stays blank.
                if (item.isLeft && item.guideView != null) {
                    containerLayout.addView(item.guideView);

                    scrollView.fullScroll(View.FOCUS_DOWN);
                } else if (!item.isLeft && !TextUtils.isEmpty(item.mText)) {
                    TextView text = container.findViewById(2131362978);
                    text.setText(item.mText);
                }

                // The bubble is added to the container later, through showGuideView's 100 ms
                // delay, not in this call.
                showGuideView(container);

                hideKeyboard();
            }
        }
    }

    /**
     * Each call creates its own interpolator and waits 100 ms before the add animation starts, so
     * a bubble appears about 100 ms after the call and the scroll follows about 400 ms later.
     */
    public final void showGuideView(View container) {
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.6f, 1.0f);
        V5CTPGuideActivity activity = this;
        mainHandler.postDelayed(() -> activity.animateGuideIn(container, pathInterpolator), 100L);
    }

    public final void showEncryptStepGuide() {
        TextView tipView = (TextView) LayoutInflater.from(this).inflate(2131558686, null);
        showEncryptHelpText(this, tipView);
        GuideItem item = new GuideItem(true, tipView);
        addGuideItem(item);
    }

    public final void showChatProtectGuide() {
        TextView title = (TextView) LayoutInflater.from(this).inflate(2131558686, null);
        showChatProtectText(this, title);

        GuideItem item = new GuideItem(true, title);
        addGuideItem(item);
    }

    /**
     * Called on every resume: the clipboard content is parsed, and step 2 starts only if it is V7
     * content.
     */
    public final void checkV7Guide() {
        String content = ClipboardUtil.getText(this);
        if (TextCodec.parseV7Content(content).isV7) {
            // Step 1 was already shown: continue with the next guide
            if (step1View != null) {
                showDelayedGuide();
            }
        }
    }

    /**
     * Any failure, such as plainInput still being null before the input popup exists, is silently
     * ignored.
     */
    public final void hideKeyboard() {
        try {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(plainInput.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Intro timeline: help bubble at once, chat-protection bubble at 2000 ms, switch row at 4000
     * ms.
     */
    public final void startIntroGuide() {
        showEncryptStepGuide();
        V5CTPGuideActivity activity = this;
        mainHandler.postDelayed(() -> activity.showChatProtectGuide(), 2000);
        mainHandler.postDelayed(() -> activity.showSwitchGuide(), 4000);
    }

    /**
     * Without overlay permission it only shows a message, and only when asked to start. With
     * permission, a start request runs only while ClipboardService.stopped is false and sets it
     * true; a stop request runs only while it is true and sets it false. Repeated calls in the
     * same direction therefore do nothing.
     */
    public final void setClipboardServiceEnabled(boolean start) {
        if (!Settings.canDrawOverlays(this)) {
            if (start) {
                showMessage(StringResolver.getString(this, 2131756142, "\u8bf7\u5f00\u542f\u6d6e\u7a97\u6743\u9650"), false);
            }
        } else if (start && !ClipboardService.stopped) {
            ClipboardService.stopped = true;
            Intent intent = new Intent(this, ClipboardService.class);
            startService(intent);
        } else if (!start && ClipboardService.stopped) {
            ClipboardService.stopped = false;
            Intent intent = new Intent(this, ClipboardService.class);
            stopService(intent);
        }
    }

    /**
     * Replaces the input field's contents with the clipboard text; nothing happens before the
     * input popup exists.
     */
    public final void pasteFromClipboard() {
        if (plainInput != null) {
            String content = ClipboardUtil.getText(this);
            plainInput.setText(content);
        }
    }

    /**
     * The input is trimmed first, so whitespace-only input counts as empty and only shows a
     * message.
     */
    public final void submitInput() {
        if (plainInput != null) {
            String text = plainInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showMessage(AppConstants.MSG_EMPTY_INPUT, false);
            } else {
                showEncryptedText(text);
                // Registered only after a non-empty submit, so the closing sequence cannot start
                // before this point.
                ClipboardService.setListener(guideCallback);
                if (inputPopup != null) {
                    inputPopup.dismiss();
                }
                hideKeyboard();
            }
        }
    }

    /**
     * Shows the given text in a bubble; the same text is what a long press copies.
     */
    public final void showEncryptedText(String plain) {
        View container = View.inflate(this, 2131558684, null);
        TextView encrypted = container.findViewById(2131362978);
        encrypted.setText(plain);
        encryptedTextView = encrypted;

        V5CTPGuideActivity activity = this;
        encrypted.setOnLongClickListener(v -> activity.copyOnLongClick(plain, v));

        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }

        // 100 dp of bottom padding keeps the last bubble clear of the bottom popups.
        setBottomPadding(100);

        showGuideView(container);

        mainHandler.postDelayed(() -> activity.showStep3Guide(), 2000L);
    }

    /**
     * Converts dp to pixels with the display density and replaces only the bottom padding; for
     * example, 100 dp at density 2.75 is 275 px.
     */
    public final void setBottomPadding(int dp) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

        int left = guideContainer.getPaddingLeft();
        int top = guideContainer.getPaddingTop();
        int right = guideContainer.getPaddingRight();
        int bottom = pixels;
        guideContainer.setPadding(left, top, right, bottom);
    }

    /**
     * Three segments; only the middle one is clickable and runs tipCallback.
     */
    public final void showEncryptHelpText(Context context, TextView textView) {
        SpannableTextBinder.bind(context, textView, true, new String[]{
                StringResolver.getString(context, 2131756458, "我是你的加密助手，使用期间请保证"),
                StringResolver.getString(context, 2131756460, "耳机已连接"),
                StringResolver.getString(context, 2131756459, "，我们开始吧")
        }, new ColorClickSpan.ClickListener[]{null, tipCallback, null});
    }

    /**
     * initViews binds the container and scroll view before startIntroGuide, because addGuideItem
     * returns early while guideContainer is null.
     */
    @Override
    public void initViews() {
        setContentView(2131558467);

        guideContainer = (LinearLayout) findViewById(2131362325);
        scrollView = (NestedScrollView) findViewById(2131362522);
        findViewById(2131362098).setOnClickListener(this);

        startIntroGuide();

        // Clears any clipboard listener that was left registered, so the closing sequence cannot
        // run before this guide reaches its submit step.
        ClipboardService.setListener(null);
        SettingsHelper.setChatGuideOpen(this, true);
    }

    /**
     * Three segments, with switchCallback on the middle one.
     */
    public final void showChatProtectText(Context ctx, TextView window) {
        SpannableTextBinder.bind(ctx, window, true, new String[]{
                StringResolver.getString(ctx, 2131756464, "\u8bf7\u6253\u5f00\u804a\u5929\u6587\u5b57\u4fdd\u62a4"),
                StringResolver.getString(ctx, 2131756503, "\u5f00\u5173"),
                StringResolver.getString(ctx, 2131756465, "\n\u63d0\u793a\uff1a\u672c\u6b21\u53ef\u76f4\u63a5\u6253\u5f00\uff0c\u540e\u7eed\u4f7f\u7528\u8bf7\u5728\u9996\u9875\u6253\u5f00\u5f00\u5173")
        }, new ColorClickSpan.ClickListener[]{null, switchCallback, null});
    }

    /**
     * Step texts pass null instead of a listener array, so none of their segments react to taps.
     */
    public final void showStep1Text(Context context, TextView textView) {
        SpannableTextBinder.bind(context, textView, true, new String[]{
                StringResolver.getString(context, 2131756481, "\u7b2c\u4e00\u6b65-\u8f93\u5165\u660e\u6587\uff1a\n\u70b9\u51fb"),
                StringResolver.getString(context, 2131756479, "\u6d6e\u7a97\u7684\u52a0\u5bc6\u6309\u94ae"),
                StringResolver.getString(context, 2131756480, "\uff0c\u5728\u5f39\u51fa\u7684\u8f93\u5165\u6846\u4e2d\u8f93\u5165\u4efb\u610f\u5185\u5bb9\uff0c\u5e76"),
                StringResolver.getString(context, 2131756478, "\u786e\u8ba4")
        }, null);
    }

    public final void showStep2Text(Context context, TextView textView) {
        SpannableTextBinder.bind(context, textView, true, new String[]{
                StringResolver.getString(context, 2131756486, "\u5f88\u597d\uff01\u4f60\u5df2\u6210\u529f\u8f93\u5165\u3002\n\u7b2c\u4e8c\u6b65-\u53d1\u9001\u5bc6\u6587\n\u5728\u4e0b\u65b9\u8f93\u5165\u6846\u957f\u6309\u5e76\u9009\u62e9"),
                StringResolver.getString(context, 2131756484, "\u7c98\u8d34"),
                StringResolver.getString(context, 2131756483, "\uff0c\u5e76\u70b9\u51fb"),
                StringResolver.getString(context, 2131756485, "\uff0c\u53d1\u9001")
        }, null);
    }

    public final void showStep3Text(Context context, TextView textView) {
        SpannableTextBinder.bind(context, textView, true, new String[]{
                StringResolver.getString(context, 2131756490, "\u5f88\u597d\uff01\u4f60\u5df2\u6210\u529f\u53d1\u9001\u5bc6\u6587\uff01\n\u7b2c\u4e09\u6b65\uff1a\u6587\u5b57\u89e3\u5bc6\n\u957f\u6309\u60a8"),
                StringResolver.getString(context, 2131756492, "\u53d1\u9001\u7684\u4fe1\u606f"),
                StringResolver.getString(context, 2131756487, "\u5e76\u70b9\u51fb"),
                StringResolver.getString(context, 2131756488, "\u590d\u5236"),
                StringResolver.getString(context, 2131756493, "\uff0c\u518d\u70b9\u51fb"),
                StringResolver.getString(context, 2131756491, "\u60ac\u6d6e\u7684\u89e3\u5bc6\u6309\u94ae"),
                StringResolver.getString(context, 2131756489, "\uff0c\u5373\u53ef\u663e\u793a\u52a0\u5bc6\u524d\u7684\u6587\u5b57\uff0c\u540c\u65f6\u8033\u673a\u4f1a\u64ad\u62a5\u6587\u5b57\u5185\u5bb9\u3002")
        }, null);
    }

    public final void showWarningText(Context context, TextView textView) {
        SpannableTextBinder.bind(context, textView, true, new String[]{
                StringResolver.getString(context, 2131756497, "\u6e29\u99a8\u63d0\u793a\uff1a\u8be5\u52a0\u5bc6\u529f\u80fd\u9700"),
                StringResolver.getString(context, 2131756495, "\u53cc\u65b9\u5747\u4f69\u6234\u56fd\u76fe\u5bc6\u8bed\u8033\u673a"),
                StringResolver.getString(context, 2131756496, "\uff0c\u65b9\u53ef\u5b8c\u6574\u4f53\u9a8c\u52a0\u5bc6\u7684\u5b89\u5168\u6c9f\u901a")
        }, null);
    }

    /**
     * Clears the static flag, drops every pending posted step, closes the input popup and detaches
     * from ClipboardService.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;

        // A null token removes all callbacks and messages, so delayed steps cannot run against
        // this activity after it is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        if (inputPopup != null) {
            inputPopup.dismiss();
        }
        ClipboardService.setListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The V7 check runs on each resume, for example after returning from another app, and then
     * moves the guide on to step 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        checkV7Guide();
    }

    /**
     * Closing bubble text, with no clickable segment.
     */
    public final void showMoreTipText(Context context, TextView textView) {
        SpannableTextBinder.bind(context, textView, true, new String[]{
                StringResolver.getString(context, 2131756499, "\u66f4\u591a\u64cd\u4f5c\u63d0\u793a\u8bf7\u60a8\u67e5\u770b\u4e8c\u7ea7\u9875\u9762\u4e0b\u804a\u5929\u6587\u5b57\u4fdd\u62a4\u7684\u201c"),
                StringResolver.getString(context, 2131756498, "\u5982\u4f55\u7528"),
                StringResolver.getString(context, 2131756500, "\u201d\uff0c\u611f\u8c22\u60a8\u7684\u4f7f\u7528\u3002")
        }, null);
    }

    /**
     * Each call makes a new popup and plainInput; the submit and paste buttons route to
     * onOtherClick.
     */
    public final void showInputPopup() {
        View view = LayoutInflater.from(this).inflate(2131558682, null);
        inputPopup = new PopupWindow(view, -1, -2);
        plainInput = view.findViewById(2131361992);
        view.findViewById(2131362929).setOnClickListener(this);
        view.findViewById(2131362928).setOnClickListener(this);

        inputPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable and ignoring outside touches, so the bubbles above can still be touched
        // while the popup is open.
        inputPopup.setFocusable(false);
        inputPopup.setOutsideTouchable(false);
        inputPopup.setTouchable(true);
        inputPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        view.setAlpha(0f);
        view.post(() -> fadeInPopup(view));
    }

    /**
     * Confirming the dialog opens the system overlay-permission screen for this package; if
     * starting it fails, the exception is swallowed.
     */
    public final void requestOverlayPermission() {
        V5CTPGuideActivity activity = this;
        PermissionDialog.show(this, new PermissionDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(268435456);
                    activity.startActivity(intent);
                } catch (Exception localException) {
                }
            }
        });
    }

    /**
     * Takes effect only when the switch exists and is off, a device is connected and overlay
     * permission is granted; otherwise it shows a message or asks for permission instead.
     */
    public final void tryEnableService() {
        try {
            // Returning here is the only early exit; an exception in this check is logged and the
            // method continues.
            if (clipboardSwitch == null || clipboardSwitch.isChecked()) {
                return;
            }

        } catch (Exception e) {
            LogHelper.logError(e);
        }

        // Shows the not-connected message and stops there.
        if (!DeviceAddress.isConnected()) {
            showMessage(AppConstants.MSG_DEVICE_NOT_CONNECTED, false);
        } else {
            if (!Settings.canDrawOverlays(this)) {
                LogHelper.logInfo("004\uff0cAPP\u6ca1\u5f00\u542f\u6d6e\u7a97\u6743\u9650");

                requestOverlayPermission();
            } else {

                // The switch must also still be attached to a window; if not, nothing happens and
                // no message is shown.
                if (clipboardSwitch != null && clipboardSwitch.isAttachedToWindow() && !clipboardSwitch.isChecked()) {
                    clipboardSwitch.setChecked(true);

                    // Step 1 is scheduled before the service starts and is built 500 ms later.
                    scheduleStep1Guide();

                    setClipboardServiceEnabled(true);

                    if (PopupHelper.isShowing()) {
                        PopupHelper.dismiss();
                    }
                }
            }
        }
    }

    /**
     * The switch row is shown, and 1450 ms later checkAndEnable either turns the switch on or
     * points to it with a hint popup.
     */
    public final void showSwitchGuide() {
        View view = LayoutInflater.from(this).inflate(2131558685, null);
        clipboardSwitch = view.findViewById(2131362700);
        clipboardSwitch.setOnClickListener(this);
        view.findViewById(2131362337).setOnClickListener(this);

        showGuideView(view);

        V5CTPGuideActivity activity = this;
        mainHandler.postDelayed(() -> activity.checkAndEnable(), 1450);
    }

    /**
     * Step 1 is shown 500 ms after the call; repeated calls do nothing once step1View is set.
     */
    public final void scheduleStep1Guide() {
        V5CTPGuideActivity activity = this;
        mainHandler.postDelayed(() -> activity.showStep1Guide(), 500);
    }


}
