/*
 * Runs a chat-style guide screen: bubbles are stacked in guideContainer, where left bubbles hold
 * menus, tips and link text and right bubbles hold text the user sent. initViews wires clicks to
 * handleClick and, through the main-looper handler, adds the main menu after 0.5 s and the
 * permission guide after 2 s. Most bubble builders then post a scroll to the bottom 100 ms later.
 * Link actions inside the guide text call back into the activity to open settings, other screens
 * or a video page. Typed text and tapped bubbles go to CipherManager, whose contentCallback posts
 * results back to the handler; EventBus connection events add status bubbles, and a TextToSpeech
 * engine speaks a brand-specific hint.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.GuideItem;
import com.sd.quantum.ble.service.data.V7Content;
import com.sd.quantum.ble.widget.RadioButton;
import com.sd.quantum.ble.widget.QuickFloatView;

import unnamed.CipherManager;
import unnamed.DeviceManager;
import unnamed.EmptyEarbudListener;
import unnamed.LogHelper;
import unnamed.SettingsHelper;
import unnamed.EventBus;
import unnamed.LinkSpan;
import unnamed.SimpleTextWatcher;
import unnamed.AppConstants;
import unnamed.TextCodec;
import unnamed.UrlConstants;

public class V3GuideActivity extends BaseActivity {

    /**
     * Each action is kept as a field so the span builders below can attach it to a LinkSpan; it
     * runs when that span's range is tapped.
     */
    public final LinkSpan.Action feedbackAction = () -> onFeedbackClick();
    public final LinkSpan.Action brandAction = () -> showAccessoryMenu();
    public final LinkSpan.Action accessibilityAction = () -> onAccessibilityClick();
    public final LinkSpan.Action overlayAction = () -> requestOverlayPermission();
    public final LinkSpan.Action searchAction = () -> onSearchDeviceClick();
    public final LinkSpan.Action videoAction = () -> onVideoClick();
    /**
     * Stays null until initViews creates it, which is why the handler, onPause and onResume all
     * check it first.
     */
    public QuickFloatView floatView = null;
    /**
     * Runs on the main looper, so callbacks from CipherManager can be posted here and still
     * touch views. A what of 1 puts text into the input box, and 2 shows the float view at the
     * last anchor.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (inputText != null) inputText.setText(String.valueOf(msg.obj));
                    break;
                case 2:
                    if (floatView != null) {
                        floatView.show(anchorX, anchorY, anchorWidth, String.valueOf(msg.obj));
                    }
                    break;
            }
        }
    };
    /**
     * Subscribed at the end of initViews and unsubscribed in onDestroy; each start or stop event
     * appends a connected or disconnected bubble.
     */
    public EmptyEarbudListener stateListener = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            showStatusMessage(true);
        }

        @Override
        public void onStop() {
            showStatusMessage(false);
        }
    };
    public NestedScrollView scrollView;
    public LinearLayout guideContainer;
    public EditText inputText;
    public RadioButton checkBox;

    /**
     * Guards resetGuide: it is cleared when a reset starts and set again 2.1 s later by
     * enableRefresh, so taps on the refresh icon during a rebuild are ignored.
     */
    public boolean canRefresh = true;
    /**
     * Becomes true only from the TextToSpeech init callback, and is cleared again in onDestroy
     * before shutdown; speakBrandHint does nothing while it is false.
     */
    public boolean ttsReady = false;
    public TextToSpeech tts;

    /**
     * Screen position and width of the last tapped V7 bubble, written in onGuideLinkClick before
     * the request is sent and read by handler case 2 to place the float view.
     */
    public int anchorX;
    public int anchorY;
    public int anchorWidth;

    // A blank line at the end of the input submits it
    public final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The field is read rather than s, and empty text stops here. For example "hello\n\n"
            // ends with a blank line and is sent whole, trailing newlines included, while
            // "hello\n" is not sent.
            String text = inputText.getText().toString();
            if (TextUtils.isEmpty(text)) return;
            if (text.endsWith("\n\n")) {
                CipherManager.getInstance().encryptText(text, V3GuideActivity.this, contentCallback);
            }
        }
    };

    private void scrollAfterBrandGuide() {
        // 130 is the value of View.FOCUS_DOWN, so this scrolls to the bottom; callers post it 100
        // ms after adding a bubble instead of running it at once.
        scrollView.fullScroll(130);
    }

    private void onAccessibilityClick() {
        // Passing true makes the brand-specific spoken hint follow the opening of the settings
        // screen.
        openAccessibilitySettings(true);
    }

    private void onSearchDeviceClick() {
        openSearchOrVideo(1);
    }

    private void onVideoClick() {
        openSearchOrVideo(2);
    }

    private void onFeedbackClick() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    private void showFirstTip() {
        showTextTip(getString(R.string.tip_accessibility));
    }

    private void showSecondTip() {
        showTextTip(getString(R.string.tip_custom_voice));
    }

    private void scrollAfterTextGuide() {
        scrollView.fullScroll(130);
    }

    private void showThirdTip() {
        showTextTip(getString(R.string.tip_ciphertext));
    }

    private void enableRefresh() {
        canRefresh = true;
    }

    private void scrollAfterStatus() {
        scrollView.fullScroll(130);
    }

    /**
     * Shared by the text watcher and onGuideLinkClick. A request type 1 result with content type 1
     * forwards text to the input box; with content type 2 it forwards translated to the float
     * view. Other request type 1 results are dropped here.
     */
    public final CipherManager.ResultCallback contentCallback = new CipherManager.ResultCallback() {
        @Override
        public void onResult(int requestType, int contentType, String title, String text, String translated, boolean isSuccess, boolean isOffline) {
            if (requestType == 1 && contentType == 1) {
                Message.obtain(handler, 1, text).sendToTarget();
            } else if (requestType == 1 && contentType == 2) {
                Message.obtain(handler, 2, translated).sendToTarget();
            } else if (requestType == 700) {
                Message.obtain(handler, 700).sendToTarget();
            }
        }
    };

    private void scrollAfterPermissionGuide() {
        scrollView.fullScroll(130);
    }

    public final void showStatusMessage(boolean status) {
        // The guide_item layout is cast straight to TextView, so its root view must be a TextView.
        TextView tv = (TextView) View.inflate(this, R.layout.guide_item, null);
        tv.setText(status ? AppConstants.CONNECTED_TEXT : AppConstants.DISCONNECTED_TEXT);
        GuideItem content = new GuideItem(true, tv);
        addGuideItem(content);
        handler.postDelayed(this::scrollAfterStatus, 100);
    }

    private void scrollAfterTip() {
        scrollView.fullScroll(130);
    }


    /**
     * Builds the text whose links open the accessory menu, accessibility settings and the
     * overlay-permission request.
     */
    public final void showBrandGuide() {
        TextView tv = (TextView) View.inflate(this, R.layout.guide_item, null);
        applyBrandLinks(this, tv);
        GuideItem content = new GuideItem(true, tv);
        addGuideItem(content);
        handler.postDelayed(this::scrollAfterBrandGuide, 100);
    }

    public final void showPermissionGuide() {
        // Adds the guide only when no device is connected; it is scheduled 2 s after initViews and
        // after each reset.
        boolean connected = DeviceManager.isConnected();
        if (!connected) {
            TextView tv = (TextView) View.inflate(this, R.layout.guide_item, null);
            applyPermissionLinks(this, tv);
            GuideItem content = new GuideItem(true, tv);
            addGuideItem(content);
            handler.postDelayed(this::scrollAfterPermissionGuide, 100);
        }
    }

    public final void openCiphertextGuide(String brand) {
        Intent intent = new Intent(this, V2CiphertextGuideActivity.class);
        // The brand goes in as the "BRAND_KEY" extra; handleClick passes HUAWEI, XIAOMI or VIVO.
        intent.putExtra("BRAND_KEY", brand);
        startActivity(intent);
    }

    /**
     * Only TextView taps with non-empty text that TextCodec reads as a V7 text send a request. The anchor
     * is saved first, because the type 2 result uses it to place the float view.
     */
    public final void onGuideLinkClick(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            if (!TextUtils.isEmpty(text)) {
                V7Content content = TextCodec.parseV7Content(text);
                if (content.isV7) {
                    anchorX = location[0];
                    anchorY = location[1];
                    anchorWidth = view.getWidth();
                    // The parsed payload, not the raw bubble text, is what gets sent.
                    CipherManager.getInstance().encryptData(this, content.data, contentCallback);
                }
            }
        }
    }

    public final void speakBrandHint() {
        if (!ttsReady) return;
        String brand = Build.BRAND;
        // A null brand becomes empty, which matches no check below and keeps the default text.
        if (brand == null) brand = "";
        // Upper-casing plus contains lets mixed-case values and sub-brands match. For example
        // BRAND "Redmi" becomes "REDMI" and picks the Xiaomi text, and the first matching branch
        // wins.
        String brandUpper = brand.toUpperCase();
        String text = getResources().getString(R.string.tts_brand_default);
        if (brandUpper.contains("HUAWEI") || brandUpper.contains("HONOR")) {
            text = getResources().getString(R.string.tts_brand_huawei);
        } else if (brandUpper.contains("XIAOMI") || brandUpper.contains("REDMI")) {
            text = getResources().getString(R.string.tts_brand_xiaomi);
        } else if (brandUpper.contains("OPPO")) {
            text = getResources().getString(R.string.tts_brand_oppo);
        } else if (brandUpper.contains("VIVO")) {
            text = getResources().getString(R.string.tts_brand_vivo);
        }
        // QUEUE_FLUSH stops any hint still being spoken, so repeated taps do not queue up several
        // hints.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "");
    }

    public final void sendInputText() {
        if (inputText == null) return;
        // Whitespace-only input is trimmed to empty and left in the box. Otherwise a right bubble
        // is added, and clearing the box sends empty text to the watcher, which returns at once.
        String msg = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) return;
        GuideItem content = new GuideItem(false, msg);
        addGuideItem(content);
        inputText.setText("");
    }

    public final void showMainMenu() {
        // Each menu item uses the activity as its click listener; handleClick below branches on
        // these ids.
        View view = View.inflate(this, R.layout.guide_menu, null);
        view.findViewById(R.id.menu_tray_drawn).setOnClickListener(this);
        view.findViewById(R.id.menu_wav).setOnClickListener(this);
        view.findViewById(R.id.menu_gdv).setOnClickListener(this);
        view.findViewById(R.id.menu_function_configure).setOnClickListener(this);
        view.findViewById(R.id.menu_get_notification).setOnClickListener(this);
        GuideItem content = new GuideItem(true, view);
        addGuideItem(content);
    }

    /**
     * Six strings are joined, and segments 2, 4 and 6 become links. The offsets are running
     * totals: with lengths 3, 2, 1, 4, 1, 5 they come out as i1=3, i2=5, i3=6, i4=10, i5=11,
     * i6=16, which gives links on [3,5), [6,10) and [11,16). The order of the strings must match
     * the order of the offsets.
     */
    public final void applyBrandLinks(Context context, TextView textView) {
        String text1 = getString(R.string.guide_phone);
        String text2 = getString(R.string.guide_back);
        String text3 = getString(R.string.guide_dot);
        String text4 = getString(R.string.guide_return);
        String text5 = getString(R.string.guide_dot_second);
        String text6 = getString(R.string.guide_openAccess);

        int i1 = text1.length();
        int i2 = i1 + text2.length();
        int i3 = i2 + text3.length();
        int i4 = i3 + text4.length();
        int i5 = i4 + text5.length();
        int i6 = i5 + text6.length();

        String fullText = text1 + text2 + text3 + text4 + text5 + text6;

        int textColor = context.getColor(R.color.guide_link);
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(Color.BLACK);

        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        LinkSpan span1 = new LinkSpan(context, textColor, brandAction);
        LinkSpan span2 = new LinkSpan(context, textColor, accessibilityAction);
        LinkSpan span3 = new LinkSpan(context, textColor, overlayAction);

        spannable.setSpan(blackColorSpan, 0, i1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span1, i1, i2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(blackColorSpan, i2, i3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span2, i3, i4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(blackColorSpan, i4, i5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span3, i5, i6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);
        // The transparent highlight keeps a tapped link from showing a selection colour; the
        // movement method lets taps inside the text reach click spans, and without it the links do
        // nothing.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Four strings are joined, and segment 2 (device search) and segment 4 (video) become links.
     * Offsets are summed inline: with lengths 4, 3, 2, 5 the links cover [4,7) and [9,14).
     */
    public final void applyPermissionLinks(Context context, TextView textView) {
        String text1 = getString(R.string.open_bluetooth_permission_first);
        String text2 = getString(R.string.open_bluetooth_permission_second);
        String text3 = getString(R.string.open_bluetooth_permission_third);
        String text4 = getString(R.string.open_bluetooth_permission_fourth);
        int i1 = text1.length();
        int i2 = text2.length();
        int i3 = text3.length();
        int i4 = text4.length();
        int textColor = context.getColor(R.color.guide_link);
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(Color.BLACK);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text1 + text2 + text3 + text4);
        LinkSpan span1 = new LinkSpan(context, textColor, searchAction);
        LinkSpan span2 = new LinkSpan(context, textColor, videoAction);
        spannable.setSpan(blackColorSpan, 0, i1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span1, i1, i1 + i2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(blackColorSpan, i1 + i2, i1 + i2 + i3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span2, i1 + i2 + i3, i1 + i2 + i3 + i4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Three strings are joined, and only the middle one is linked, to the feedback screen.
     */
    public final void applyFeedbackLinks(Context context, TextView textView) {
        String text1 = getString(R.string.tag_case_page1p1);
        String text2 = getString(R.string.tag_case_page1p2);
        String text3 = getString(R.string.tag_case_page1p3);
        int i1 = text1.length();
        int i2 = text2.length();
        int i3 = text3.length();
        int textColor = context.getColor(R.color.guide_link);
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(Color.BLACK);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text1 + text2 + text3);
        LinkSpan span = new LinkSpan(context, textColor, feedbackAction);
        spannable.setSpan(blackColorSpan, 0, i1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(span, i1, i1 + i2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(blackColorSpan, i1 + i2, i1 + i2 + i3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void openAccessibilitySettings(boolean speak) {
        // A failure to start the settings screen is swallowed, and the spoken hint still follows
        // when speak is true.
        try {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception ignored) {
        }
        if (speak) {
            speakBrandHint();
        }
    }

    public final void openSearchOrVideo(int type) {
        // Type 1 opens device search; any other value opens VIDEO_URL in whatever app handles a
        // view intent.
        if (type == 1) {
            Intent mIntent = new Intent(this, V2SearchDeviceActivity.class);
            startActivity(mIntent);
        } else {
            String shareurl = UrlConstants.VIDEO_URL;
            Uri url = Uri.parse(shareurl);
            Intent inte = new Intent(Intent.ACTION_VIEW, url);
            startActivity(inte);
        }
    }

    public final void toggleOption() {
        // Reads the stored flag with a default of false, stores its opposite under the same key,
        // then syncs the check box from storage so it shows the saved value.
        boolean enabled = (boolean) SettingsHelper.getValue(this, "guide_option", false);
        SettingsHelper.putValue(this, "guide_option", !enabled);
        syncCheckBox();
    }

    public final void syncCheckBox() {
        if (checkBox != null) {
            boolean enabled = (boolean) SettingsHelper.getValue(this, "guide_option", false);
            checkBox.setChecked(enabled);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The content view must be set before the findViewById calls, and inputText must exist
        // before the watcher is attached and hideKeyboard uses its window token.
        setContentView(R.layout.activity_v3_guide);
        scrollView = findViewById(R.id.scrollView);
        guideContainer = findViewById(R.id.guideContainer);
        checkBox = findViewById(R.id.checkBox);
        inputText = findViewById(R.id.inputText);
        inputText.addTextChangedListener(textWatcher);
        findViewById(R.id.sendButton).setOnClickListener(this);
        findViewById(R.id.v2Btn).setOnClickListener(this);
        findViewById(R.id.optionLayout).setOnClickListener(this);
        findViewById(R.id.ivV3Refresh).setOnClickListener(this);
        // Same delays as resetGuide: the menu after 0.5 s, the permission guide after 2 s.
        handler.postDelayed(this::showMainMenu, 500);
        handler.postDelayed(this::showPermissionGuide, 2000);
        floatView = new QuickFloatView(this);
        syncCheckBox();
        initTts();
        EventBus.getPublicationManager().subscribe(stateListener);
    }

    /**
     * The Huawei, Xiaomi and Vivo buttons open the ciphertext guide for that brand; Other shows
     * the custom-voice tip instead.
     */
    public final void showAccessoryMenu() {
        View view = View.inflate(this, R.layout.accessory_menu, null);
        view.findViewById(R.id.accessoryHuaWei).setOnClickListener(this);
        view.findViewById(R.id.accessoryXiaoMi).setOnClickListener(this);
        view.findViewById(R.id.accessoryVivo).setOnClickListener(this);
        view.findViewById(R.id.accessoryOther).setOnClickListener(this);
        GuideItem content = new GuideItem(true, view);
        addGuideItem(content);
    }

    public final void showFeedbackGuide() {
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.guide_item, null);
        applyFeedbackLinks(this, tv);
        GuideItem content = new GuideItem(true, tv);
        addGuideItem(content);
        handler.postDelayed(this::scrollAfterTextGuide, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The float view is hidden on both pause and resume, so a popup from an earlier tap is not
        // still showing when the screen comes back.
        if (floatView != null) {
            floatView.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (floatView != null) {
            floatView.hide();
        }
    }

    @Override
    public void onDestroy() {
        // ttsReady is cleared before shutdown so speakBrandHint cannot use the engine after it is
        // released.
        if (tts != null) {
            ttsReady = false;
            tts.shutdown();
        }
        super.onDestroy();
        EventBus.getPublicationManager().unsubscribe(stateListener);
    }

    public final void addGuideItem(GuideItem item) {
        // Does nothing if views are not built yet or the item is null. A left item without a view,
        // or a right item with empty text, still adds an empty bubble.
        if (guideContainer == null || item == null) return;

        View bubbleView = null;
        if (item.isLeft) {
            bubbleView = View.inflate(this, R.layout.guide_container_left, null);
        } else {
            bubbleView = View.inflate(this, R.layout.guide_container_right, null);
        }
        RelativeLayout contentLayout = (RelativeLayout) bubbleView.findViewById(R.id.containerLayout);

        if (item.isLeft && item.guideView != null) {
            contentLayout.addView(item.guideView);
            // An immediate scroll, on top of the delayed one that most callers post.
            scrollView.fullScroll(View.FOCUS_DOWN);
        } else if (!item.isLeft && !TextUtils.isEmpty(item.mText)) {
            TextView messageTv = bubbleView.findViewById(R.id.messageTv);
            messageTv.setText(item.mText);
            // After a V7 message the cipher tip follows in 1 s. Any other message gets the
            // feedback guide in 0.5 s.
            if (TextCodec.parseV7Content(item.mText).isV7) {
                handler.postDelayed(this::showThirdTip, 1000);
            } else {
                handler.postDelayed(this::showFeedbackGuide, 500);
            }
            // Tapping a sent bubble sends its text through onGuideLinkClick, which acts only when
            // the text parses as V7.
            messageTv.setOnClickListener(v -> onGuideLinkClick(v));
        }
        guideContainer.addView(bubbleView);
        // The keyboard is hidden after every added bubble, left ones included.
        hideKeyboard();
    }

    public final void requestOverlayPermission() {
        boolean canFloat = Settings.canDrawOverlays(this);
        // Without overlay permission, the system screen for this package is opened, and a failure
        // to start it is ignored; with the permission granted, a success tip is shown instead.
        if (!canFloat) {
            LogHelper.logError("003，APP没开启浮窗权限");
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            showTextTip(getString(R.string.float_permission_success));
        }
    }

    /**
     * Clears all bubbles and replays the startup sequence. enableRefresh runs at 2.1 s, just after
     * the 2 s permission guide, so a new reset cannot overlap the current one.
     */
    public final void resetGuide() {
        if (guideContainer == null) return;
        if (!canRefresh) return;
        canRefresh = false;
        guideContainer.removeAllViews();
        handler.postDelayed(this::showMainMenu, 500);
        handler.postDelayed(this::showPermissionGuide, 2000);
        handler.postDelayed(this::enableRefresh, 2100);
    }

    public final void hideKeyboard() {
        // Any failure, for example before inputText exists, is swallowed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    public final void initTts() {
        // Initialisation finishes later in onInit; any status other than ERROR marks the engine
        // ready.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                LogHelper.logError("034，初始化TTS：" + status);
                if (status != TextToSpeech.ERROR) {
                    ttsReady = true;
                }
            }
        });
    }

    /**
     * Shared by the three menu tips and the overlay success message: one left text bubble, then a
     * delayed scroll.
     */
    public final void showTextTip(String message) {
        TextView tv = (TextView) View.inflate(this, R.layout.guide_item, null);
        tv.setText(message);
        GuideItem content = new GuideItem(true, tv);
        addGuideItem(content);
        handler.postDelayed(this::scrollAfterTip, 100);
    }

    @Override
    public void handleClick(View view, int id) {
        if (id == R.id.sendButton) {
            sendInputText();
        } else if (id == R.id.menu_function_configure) {
            handler.postDelayed(this::showBrandGuide, 500);
        } else if (id == R.id.menu_tray_drawn) {
            Uri uri = Uri.parse(UrlConstants.VIDEO_URL);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.menu_wav) {
            Intent intent = new Intent(this, V3WavListActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_gdv) {
            Intent intent = new Intent(this, V3GdvListActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_get_notification) {
            handler.postDelayed(this::showFirstTip, 500);
        } else if (id == R.id.accessoryHuaWei) {
            openCiphertextGuide("HUAWEI");
        } else if (id == R.id.accessoryXiaoMi) {
            openCiphertextGuide("XIAOMI");
        } else if (id == R.id.accessoryVivo) {
            openCiphertextGuide("VIVO");
        } else if (id == R.id.accessoryOther) {
            handler.postDelayed(this::showSecondTip, 500);
        } else if (id == R.id.optionLayout) {
            toggleOption();
        } else if (id == R.id.ivV3Refresh) {
            resetGuide();
        }
    }
}
