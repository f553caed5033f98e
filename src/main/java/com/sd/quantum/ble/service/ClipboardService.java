/*
 * Runs a floating capsule with encrypt and decrypt buttons, drawn over other apps from a service.
 * onStartCommand adds the overlay, starts text-to-speech and, about two seconds later, queues the
 * first edge check. Dragging moves the window; on release a snap is scheduled, which docks the
 * capsule at a screen edge when it lies within 5% of that edge. While docked (panelOpen true) the
 * panel is hidden, the close button shows, and a swipe away from the edge grows that button until
 * it undocks. Decrypt results come back through decryptCallback and are moved onto the main thread
 * as message 200, then shown, optionally spoken, and hidden again after a delay.
 */
package com.sd.quantum.ble.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V3DecryptActivity;
import com.sd.quantum.ble.activity.V3EncryptActivity;
import com.sd.quantum.ble.activity.V5CTPGuideActivity;
import com.sd.quantum.ble.modelv.TextDecryptData;

import java.util.List;
import java.util.UUID;

import unnamed.DecryptListener;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.ScreenUtils;
import unnamed.TextShownListener;

public class ClipboardService extends Service implements View.OnTouchListener, View.OnClickListener {

    /**
     * Whether the capsule service is running: set by whoever starts it (and cleared by whoever stops
     * it), cleared again when it is torn down.
     */
    public static boolean stopped = false;
    /**
     * Whether the user has the capsule turned on (SpeechToggleController).
     */
    public static boolean enabled;
    /**
     * Set only in showOverlay; it stays null when overlay permission is missing, and teardown
     * checks it before removing the view.
     */
    public WindowManager windowManager;  // 窗口管理器
    public WindowManager.LayoutParams layoutParams;  // 窗口布局参数
    public LinearLayout rootLayout;  // 根布局（主浮动容器）
    public View encryptButton, decryptButton;  // 加密、解密按钮
    /**
     * Message 100 schedules a snap only while this is true, and clears it, so the delayed start-up
     * check docks the capsule at most once per start.
     */
    public boolean active = false;  // 启动后尚未执行首次吸附检查
    public int lastRawX, lastRawY;  // 上次触摸的原始坐标（用于计算拖动位移）
    public static TextShownListener listener;  // 文本显示后通知的监听器（外部设置）
    public int downRawX, downRawY;  // 按下时的原始坐标（记录起始点用于判断是否拖动）
    public View expandedView, collapsedView;  // 展开态、收起态布局视图
    public View closeButton, restoreButton;  // 关闭按钮、复原按钮视图
    public View panelView;  // 控制面板区域视图
    public TextView contentText;  // 展开态展示文本的区域
    public int savedX, savedY;  // 保存浮窗原有位置（用于恢复位置）
    public TextView encryptLabel, decryptLabel;  // 加密/解密按钮上的文字标签
    /**
     * Runs on the main looper, so decrypt results from any thread touch views only here. Message
     * 100 is the start-up dock check and message 200 carries a TextDecryptData to show; any
     * exception while handling either is swallowed.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 100) {  // 启动后的首次吸附检查
                    // The check is skipped while text is shown, since snapToEdge would also return
                    // early and restorePosition schedules its own snap later.
                    if (rootLayout != null && !showingText && msg.arg1 == 0 && active) {
                        active = false;
                        scheduleSnap();
                    }
                } else if (msg.what == 200) {
                    if (rootLayout == null) return;
                    rootLayout.setVisibility(View.VISIBLE);
                    TextDecryptData data = (TextDecryptData) msg.obj;
                    showText(data.text, data.show, data.play);
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Replaced in showOverlay by 25 dp in pixels; onTouch divides by it to scale the close button.
     */
    public int swipeDistance = 100;  // 关闭菜单所需滑动的距离（像素）
    public TextToSpeech tts;  // 文本转语音工具
    /**
     * Passed to the decrypt activity from onClick, so its result returns here and reaches showText
     * through uiHandler.
     */
    public final DecryptListener decryptCallback = new DecryptListener() {
        @Override
        public void onDecrypted(TextDecryptData data) {
            Message msg = Message.obtain(uiHandler, 200, data);
            msg.sendToTarget();
        }
    };  // 解密回调，用于在完成时更新界面
    /**
     * While true, touches only push back the restore timer and snapToEdge does nothing, so the
     * capsule stays put over the shown text.
     */
    public boolean showingText = false;  // 是否当前展示了文本
    public boolean ttsReady = false;  // TTS 是否就绪
    /**
     * Set only through setPanelOpen. True means docked at an edge: panelView is gone and
     * closeButton is visible, and ACTION_MOVE scales the button instead of moving the window.
     */
    public boolean panelOpen = false;  // 菜单是否展开
    /**
     * Becomes true once the finger has moved more than 20 px in total from the down point;
     * ACTION_UP returns it, so a drag consumes the release and the button under it gets no click.
     */
    public boolean dragged = false;    // 是否被拖动
    public int expandedX, expandedY;   // 展开时的坐标
    /**
     * Chosen per message in showText: 5000 ms for shown text over 20 characters, else 3000 ms.
     */
    public int hideDelayMs = 3000;     // 自动复原延迟时长
    /**
     * Each keeps the currently pending runnable so a new schedule can cancel the old one first,
     * leaving at most one restore and one snap queued.
     */
    public Runnable restoreTask = null;
    public Runnable edgeSnapTask = null;

    /**
     * Scans the running processes for one with this package name at foreground importance; a null
     * list or any exception gives false. The result is passed on to the encrypt and decrypt
     * activities when they are launched.
     */
    public static boolean isAppForeground(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName.equals(packageName)
                            && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 发送一条消息到UI线程，检测吸附状态
     */
    private void postSnapCheck() {
        // arg1 is 0 here; message 100 only acts when arg1 is 0.
        Message msg = Message.obtain(uiHandler, 100, 0, 0);
        msg.sendToTarget();
    }

    public static void setListener(TextShownListener callback) {
        listener = callback;
    }

    /**
     * 延迟复原位置（显示文本后恢复到吸附状态）
     */
    public final void scheduleRestore() {
        // Cancels a pending restore first, so every call restarts the full delay.
        uiHandler.removeCallbacks(restoreTask);
        restoreTask = this::restorePosition;
        uiHandler.postDelayed(restoreTask, hideDelayMs);
    }

    /**
     * 显示浮窗并绑定点击、触摸事件
     */
    public final void showOverlay() {
        // Without overlay permission the settings screen for this package is opened and nothing is
        // added; the view fields stay null and the later handlers mostly guard or catch that.
        if (!Settings.canDrawOverlays(this)) {
            LogHelper.logInfo("003，APP没开启浮窗权限");
            try {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())
                );
                // Needed because the activity is started from a service context rather than from
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ignored) {
            }
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 默认为收起态
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  // 透传模式，不获取焦点
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        ScreenUtils.getScreenHeight(this);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = android.graphics.PixelFormat.RGBA_8888;
        // Start position near the lower right; with a 1080 x 2400 screen, y = 2400 / 4 * 3 = 1800
        // and x = 1080 / 30 * 29 = 36 * 29 = 1044, integer division rounding down first.
        layoutParams.y = ScreenUtils.getScreenHeight(this) / 4 * 3;
        layoutParams.x = ScreenUtils.getScreenWidth(this) / 30 * 29;
        // 展开态的坐标
        expandedX = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 260)) / 2;
        expandedY = 300;

        swipeDistance = ScreenUtils.dpToPx(this, 25);

        // 加载浮窗布局文件
        LayoutInflater inflater = LayoutInflater.from(this);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.quantum_float_capsule, null);
        encryptButton = rootLayout.findViewById(R.id.quantum_capsule_btn_encrypt);
        decryptButton = rootLayout.findViewById(R.id.quantum_capsule_btn_decrypt);
        contentText = rootLayout.findViewById(R.id.quantum_capsule_content);//文本展示处
        collapsedView = rootLayout.findViewById(R.id.quantum_capsule_collapsed);
        expandedView = rootLayout.findViewById(R.id.quantum_capsule_expanded);
        restoreButton = rootLayout.findViewById(R.id.quantum_capsule_restore);
        closeButton = rootLayout.findViewById(R.id.quantum_capsule_close);
        panelView = rootLayout.findViewById(R.id.quantum_capsule_panel);
        encryptLabel = rootLayout.findViewById(R.id.float_tv_encrypt);
        decryptLabel = rootLayout.findViewById(R.id.float_tv_decrypt);
        ImageView ivDec = rootLayout.findViewById(R.id.float_iv_decrypt);
        ImageView ivEnc = rootLayout.findViewById(R.id.float_iv_encrypt);

        // 根据语言调整按钮文字
        updateLabels();

        // 设置点击事件
        encryptButton.setOnClickListener(this);
        decryptButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        windowManager.addView(rootLayout, layoutParams);
        // The buttons get the same listener as the root, so a drag that starts on a button still
        // moves the window; onClick fires only when ACTION_UP returns false.
        rootLayout.setOnTouchListener(this);
        decryptButton.setOnTouchListener(this);
        encryptButton.setOnTouchListener(this);

        // With the close button hidden and the panel visible, the layout starts in the undocked
        // state that matches panelOpen being false.
        closeButton.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While text is shown, each touch event restarts the restore delay and the view handles
        // the event normally, so the capsule cannot be dragged then.
        if (showingText) {
            scheduleRestore();
            return v.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                downRawX = lastRawX;
                downRawY = lastRawY;
                dragged = false;
                // A new touch cancels a pending snap so the window does not jump while held.
                uiHandler.removeCallbacks(edgeSnapTask);
                return v.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) event.getRawX(), rawY = (int) event.getRawY();
                // dX and dY are measured from the down point for the drag test and the swipe; the
                // window move itself uses the step since the last event.
                int dX = rawX - downRawX, dY = rawY - downRawY;
                if (!panelOpen) {
                    // 更新浮窗位置
                    layoutParams.x += rawX - lastRawX;
                    layoutParams.y += rawY - lastRawY;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    lastRawX = rawX;
                    lastRawY = rawY;
                    dragged = Math.abs(dX) + Math.abs(dY) > 20;
                    uiHandler.removeCallbacks(edgeSnapTask);
                } else {
                    try {
                        // 根据布局方向决定有效的滑动方向
                        boolean isLtr = rootLayout.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
                        // 根据滑动方向和距离调整关闭按钮的大小
                        float progress = Math.abs(isLtr ? Math.max(0, dX) : Math.min(0, dX));
                        // The scale grows by 2 per swipeDistance of travel and reaches 4 at 1.5
                        // swipeDistance; with swipeDistance 75 px, a 60 px swipe gives 1 + 120 /
                        // 75 = 2.6, and 112.5 px undocks.
                        float scale = 1.0f + (progress * 2f / swipeDistance);
                        setCloseScale(scale);
                        if (scale >= 4.0f) setPanelOpen(false);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a drag schedules an edge snap two seconds later; releasing while
                // docked undocks and resets the close button.
                if (!panelOpen) {
                    scheduleSnap();
                    return dragged;
                } else {
                    setPanelOpen(false);
                    return true;
                }
            default:
                return v.onTouchEvent(event);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // teardown runs again from onDestroy; the caught exception on a second removeView and the
        // nulled tts make the repeat harmless.
        teardown();
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        teardown();
        super.onDestroy();
    }

    public final void teardown() {
        // This flag is cleared whenever the capsule's views are torn down, whoever stopped it.
        stopped = false;
        try {
            if (windowManager != null) windowManager.removeView(rootLayout);
        } catch (Exception e) {
        }
        try {
            if (tts != null) {
                tts.shutdown();
                tts.stop();
                tts = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 恢复复原时初始的位置
     */
    public final void restorePosition() {
        try {
            showingText = false;
            // Returns to the position saved in showText before it moved the window, then goes back
            // to the collapsed layout and lets a later snap re-dock it.
            layoutParams.x = savedX;
            layoutParams.y = savedY;
            windowManager.updateViewLayout(rootLayout, layoutParams);
            if (expandedView != null && collapsedView != null) {
                expandedView.setVisibility(View.GONE);
                collapsedView.setVisibility(View.VISIBLE);
            }
            scheduleSnap();
        } catch (Exception e) {
        }
    }

    public final void setCloseScale(float scale) {
        try {
            // Only scales the button while it is attached, so calls after teardown do nothing.
            if (closeButton != null && closeButton.isAttachedToWindow()) {
                closeButton.setScaleX(scale);
            }
        } catch (Exception ignored) {
        }
    }

    // 运行吸附边缘方法
    public final void scheduleSnap() {
        // Replaces any pending snap, so only the latest request runs two seconds later.
        uiHandler.removeCallbacks(edgeSnapTask);
        edgeSnapTask = this::snapToEdge;
        uiHandler.postDelayed(edgeSnapTask, 2000);
    }

    public final void snapToEdge() {
        if (showingText) return;
        // No docking while the guide activity is in front.
        if (V5CTPGuideActivity.isResumed) return;
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int curX = layoutParams.x;
        // With a 1080 px screen the threshold is 54 px: x below 54 docks left, and docks right
        // when 1080 minus x minus 102 dp (in px) is below 54; any other position leaves the
        // capsule where it is.
        float threshold = screenWidth * 0.05f;
        boolean snapToLeft = curX < threshold;
        boolean snapToRight = (screenWidth - curX - ScreenUtils.dpToPx(this, 102)) < threshold;
        if (!snapToLeft && !snapToRight) return;
        // Left wins when both sides match; the right target is the full screen width.
        final int targetX = snapToLeft ? 0 : screenWidth;
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (int) animation.getAnimatedValue();
                // The animation can outlive the view, so updates stop once the view is detached.
                if (rootLayout == null || !rootLayout.isAttachedToWindow()) return;
                windowManager.updateViewLayout(rootLayout, layoutParams);
            }
        };
        ValueAnimator anim = ValueAnimator.ofInt(layoutParams.x, targetX);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(listener);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rootLayout != null && rootLayout.isAttachedToWindow()) {
                    // Layout direction follows the docked side so the close button sits next to
                    // the edge, and the button is mirrored on the left.
                    int dir = snapToLeft ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL;
                    rootLayout.setLayoutDirection(dir);
                    closeButton.setRotationY(snapToLeft ? 180 : 0);
                    setPanelOpen(true);
                }
            }
        });
        // 50 ms makes the docking nearly instant.
        anim.setDuration(50).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            // Any exception from the launched activities is swallowed, so a failed tap does
            // nothing.
            if (id == R.id.quantum_capsule_btn_encrypt) {
                // 启动「加密」界面
                V3EncryptActivity.start(ClipboardService.this, isAppForeground(this));
            } else if (id == R.id.quantum_capsule_btn_decrypt) {
                // 启动「解密」界面
                V3DecryptActivity.launch(ClipboardService.this, decryptCallback, isAppForeground(this));
            } else if (id == R.id.quantum_capsule_restore) {
                // 复原浮窗位置
                restorePosition();
            } else if (id == R.id.quantum_capsule_close) {
                setPanelOpen(false);
            }
        } catch (Exception ignored) {
        }
    }

    public final void setPanelOpen(boolean opened) {
        try {
            if (panelView != null && closeButton != null) {
                // The panel and the close button are always shown alternately; passing true docks
                // and passing false undocks.
                panelView.setVisibility(opened ? View.GONE : View.VISIBLE);
                closeButton.setVisibility(opened ? View.VISIBLE : View.GONE);
            }
            // Undocking resets the close button to normal size and schedules a new edge check two
            // seconds later.
            if (!opened) {
                setCloseScale(1f);
                scheduleSnap();
            }
            panelOpen = opened;
        } catch (Exception ignore) {
        }
    }

    public final String newUtteranceId() {
        UUID id = UUID.randomUUID();
        String idStr = id.toString();
        // A random UUID without hyphens, 32 hex characters, used as the speech utterance id.
        return idStr.replaceAll("-", "");  // 去除连字符
    }

    /**
     * 显示解密后的文本，并按需朗读
     */
    public void showText(String text, boolean show, boolean play) {
        try {
            // 保存当前浮窗位置，以便复原
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            showingText = true;
            // With show false the capsule stays collapsed, the text area gets asterisks, and the
            // text may still be spoken.
            if (show) {
                layoutParams.x = expandedX;  // 移到展开位置
                layoutParams.y = expandedY;
                windowManager.updateViewLayout(rootLayout, layoutParams);
                expandedView.setVisibility(View.VISIBLE);
                collapsedView.setVisibility(View.GONE);
            } else {
                expandedView.setVisibility(View.GONE);
                collapsedView.setVisibility(View.VISIBLE);
            }
            if (contentText != null)
                contentText.setText(show ? text : "******");
            // Text is spoken only after the TTS engine has reported a successful init; QUEUE_FLUSH
            // cuts off any speech still playing.
            if (ttsReady && play) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, newUtteranceId());  // 使用TTS异步朗读文字
            }
            int len = text != null ? text.length() : 0;
            // For example, shown text of 30 characters stays for 5 seconds; a 10-character or
            // hidden one stays for 3.
            hideDelayMs = (len > 20 && show) ? 5000 : 3000;  // 显示延迟
            scheduleRestore();  // 安排任务稍后隐藏显示内容
        } catch (Exception e) {
        }
        // Outside the try, so the listener is told even when updating the views failed.
        if (listener != null) listener.onShown();  // 通知监听（可选）
    }

    /**
     * 根据本地化更新按钮文本与样式
     * 英文时小一点
     */
    public final void updateLabels() {
        try {
            boolean en = LocaleUtils.isEnglish(this);
            decryptLabel.setText(en ? "Decrypt" : "解密");
            encryptLabel.setText(en ? "Encrypt" : "加密");
            // 如果语言为英文
            float sz = en ? 10 : 13;
            float scale = en ? 0.9f : 1.2f;
            decryptLabel.setTextSize(sz);
            encryptLabel.setTextSize(sz);
            decryptLabel.setScaleX(scale);
            encryptLabel.setScaleX(scale);
            decryptLabel.setScaleY(scale);
            encryptLabel.setScaleY(scale);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showOverlay();  // 启动后将浮窗添加到界面
        active = true;
        initTts();  // 初始化TTS引擎（初始化语音朗读）
        // The check message arrives after two seconds and then schedules the snap, which itself
        // waits another two seconds.
        uiHandler.postDelayed(this::postSnapCheck, 2000);  // 启动延时检测吸附状态
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化TTS引擎
     */
    public final void initTts() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                LogHelper.logInfo("ClipboardService034，初始化TTS：" + status);
                // Any status other than ERROR marks the engine ready; until then showText skips
                // speaking.
                if (status != TextToSpeech.ERROR) {
                    // 标记准备就绪
                    ttsReady = true;
                }
            }
        });
    }
}
