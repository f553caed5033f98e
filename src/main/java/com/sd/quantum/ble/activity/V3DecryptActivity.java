/*
 * Runs a short-lived screen that decrypts a message from the clipboard, hands the plaintext to a
 * listener and sends its task to the background. launch stores the listener and a pending flag in
 * static fields, then starts the activity in a new task. The next onResume sees the flag, clears
 * it and parses the clipboard one second later. Recognised content goes to CipherManager with
 * decryptCallback, whose result is handled on the UI thread by its type and state codes. A resume
 * without the flag opens V5MainActivity instead, and each pause moves the task back.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.TextDecryptData;
import com.sd.quantum.ble.service.data.V7Content;

import unnamed.AppConstants;
import unnamed.ClipboardUtil;
import unnamed.CipherManager;
import unnamed.DecryptListener;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.SettingsHelper;
import unnamed.TextCodec;

public class V3DecryptActivity extends BaseActivity {
    /**
     * Static, so it carries the listener from launch to the callback of the new instance; each
     * launch replaces it.
     */
    public static DecryptListener pendingData;

    /**
     * Static flag set by launch; the next resume checks the message instead of opening the main activity.
     */
    public static boolean pendingLaunch;

    // 存储从回调中获取的标志位，默认均为 false
    public boolean flagB = false;
    /**
     * Both flags start from the callback's two booleans and may then be replaced by local settings
     * in updateFlags before TextDecryptData is built from them.
     */
    public boolean flagA = false;

    /**
     * Handler for posting delayed Runnable tasks on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * 根据本地设置更新内部标志；本地两个标志均为 true，
     * 或 flReadB==false 或 flReadA==false 时，直接返回
     */
    public final void updateFlags(boolean flReadB, boolean flReadA) {
        // Example: settings give visible true and audible false, and the callback gave true, true,
        // so the flags become true, false. If the callback gave true, false, or both settings are
        // true, the callback values stay.
        boolean selfB = SettingsHelper.isTextSelfVisible(this);
        boolean selfA = SettingsHelper.isTextSelfAudible(this);
        // 如果本地检测时两个标志均为 true，直接返回
        if (selfB && selfA) {
            return;
        }
        // 若回调中flReadB或flReadA至少有一个false则直接返回
        if (!flReadB || !flReadA) {
            return;
        }
        // 采用本地标志
        flagB = selfB;
        flagA = selfA;
    }

    public final CipherManager.ResultCallback decryptCallback = new CipherManager.ResultCallback() {
        @Override
        public void onResult(int enrtyType, int decState, String errRet, String statRet, String resultString, boolean flBoolean, boolean flAboolean) {
            // All handling is posted to the UI thread, where showMessage and the task move run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // resetLastActivity runs with false for every result code, while the
                    // no-content path in checkMessage passes true.
                    resetLastActivity(false);
                    // Type 1 with state 1 only logs. Any type and state pair not listed below
                    // leaves the activity in front.
                    if (enrtyType == 1 && decState == 1) {
                        LogHelper.logInfo("加密完成======");
                    } else if (enrtyType == 1 && decState == 2) {
                        // The callback values are stored first, and updateFlags may then override
                        // them with local settings before they are packaged.
                        flagB = flBoolean;
                        flagA = flAboolean;
                        // 调用方法，根据解密回调结果更新标志位
                        updateFlags(flagB, flagA);
                        // The ciphertext is taken off the clipboard before the result is handed
                        // on.
                        ClipboardUtil.clear(V3DecryptActivity.this);
                        // Without a stored listener the plaintext is dropped, but the task is
                        // still sent back.
                        if (getPendingData() != null) {
                            TextDecryptData data = new TextDecryptData(
                                    flagB,
                                    flagA, resultString);
                            getPendingData().onDecrypted(data);
                        }
                        moveToBackground();
                        LogHelper.logInfo("解密完成======");

                    } else if (enrtyType == 700) {
                        LogHelper.logInfo("超时======");
                        String hintMessage = "消息已过期";
                        try {
                            // The English check is guarded here, so if it throws the Chinese hint
                            // is shown.
                            boolean isEnglish = LocaleUtils.isEnglish(V3DecryptActivity.this);
                            if (isEnglish) {
                                hintMessage = "Message expired";
                            }
                        } catch (Exception e) {
                        }
                        showMessage(hintMessage, false);
                        moveToBackground();
                    } else if (enrtyType == 1001) {
                        LogHelper.logInfo("APP版本低======");
                        String hintMessage = "建议您更新APP版本";
                        boolean isEnglish = LocaleUtils.isEnglish(V3DecryptActivity.this);
                        if (isEnglish) {
                            hintMessage = "It is recommended that you update the version of the APP.";
                        }
                        showMessage(hintMessage, false);
                        moveToBackground();
                    } else if (enrtyType == 1002) {
                        showMessage(AppConstants.UNSUPPORTED_MESSAGE, false);
                        moveToBackground();
                    }
                }
            });
        }
    };


    /**
     * Launches the decrypt activity.
     *
     * @param activity The calling context (Activity or Application).
     */
    public static void launch(Context activity,
                              DecryptListener data,
                              boolean isForeground) {
        // 设置标志位，表示需要拉起
        Intent intent = new Intent(activity, V3DecryptActivity.class);
        intent.putExtra("foreground", isForeground);
        // NEW_TASK allows the start from a non-activity Context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both statics are set before startActivity, so onResume of the new instance already sees
        // them.
        pendingData = data;
        pendingLaunch = true;
        activity.startActivity(intent);
    }

    /**
     * Moves the task to the background.
     */
    public void moveToBackground() {
        // Passing true sends the task back even when this activity is not its root.
        moveTaskToBack(true);
    }


    public static DecryptListener getPendingData() {
        return pendingData;
    }

    public final void openMainActivity() {
        try {
            Intent target = new Intent(this, V5MainActivity.class);
            // REORDER_TO_FRONT brings an existing V5MainActivity forward instead of stacking a new
            // one. Any start failure is ignored.
            target.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(target);
        } catch (Exception e) {
        }
    }

    public final void checkMessage() {
        // The clipboard is read one second after the resume, not immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only content parsed as V7 is passed to CipherManager. Anything else resets and
                // backgrounds without a call.
                V7Content v7Data = TextCodec.parseV7Content(ClipboardUtil.getText(V3DecryptActivity.this));
                if (v7Data.isV7) {
                    CipherManager.getInstance().encryptData(V3DecryptActivity.this,
                            v7Data.data,
                            decryptCallback);
                } else {
                    resetLastActivity(true);
                    moveToBackground();
                }
            }
        }, 1000);
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_v3_decrypt);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so only the first resume after a launch checks the clipboard.
        // Clearing it right after posting still comes before the delayed check runs.
        if (pendingLaunch) {
            // 清除标志，表示拉起操作已执行

            checkMessage();
            pendingLaunch = false;
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause also sends the whole task to the background.
        moveTaskToBack(true);
    }
}
