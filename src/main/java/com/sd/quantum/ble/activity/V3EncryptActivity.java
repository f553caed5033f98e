/*
 * Lets the user type text into a small popup and send it to the connected device's CipherManager
 * for encryption. On success the result is copied to the clipboard and the popup closes.
 * submitCode checks the input, sends it, sets waiting and starts a 3-second timer. Whichever comes
 * first, encryptCallback or the timer, clears waiting, so only one of them reports. The activity
 * removes its own task whenever it is paused.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.sd.quantum.ble.R;

import unnamed.AppConstants;
import unnamed.CipherManager;
import unnamed.DeviceAddress;
import unnamed.ClipboardUtil;
import unnamed.EncryptTextHelper;
import unnamed.LogHelper;
import unnamed.TextTables;

/**
 * 加密弹窗
 */
public class V3EncryptActivity extends BaseActivity {

    /**
     * Set in initViews; submitCode does nothing while it is still null.
     */
    public EditText codeInput;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from a send until the callback or the timeout, whichever comes first; onWaitTimeout
     * only speaks while it is still true.
     */
    public boolean waiting = false;
    public Runnable timeoutRunnable = null;

    /**
     * Returns true when the input already holds a run of at least ten characters from one of the
     * two TextTables maps. submitCode refuses such input instead of encrypting it again. Any
     * exception is logged and counts as false.
     */
    public static boolean isValidEncryptCode(String code) {
        try {
            if (TextUtils.isEmpty(code))
                return false;
            code = code.trim();
            if (TextUtils.isEmpty(code))
                return false;
            // The first character is dropped, so the length rule below needs at least 11 trimmed
            // characters in all.
            code = code.substring(1);
            if (TextUtils.isEmpty(code))
                return false;
            if (code.length() < 10)
                return false;
            int consecutiveSum = 0;
            int codeLength = code.length();
            String firstChar = String.valueOf(code.charAt(0));
            // The first remaining character picks which table the whole scan uses. If it is a key
            // of neither table, the method returns false without scanning.
            if (TextTables.charToByte.containsKey(firstChar)) {
                for (int i = 0; i < codeLength; i++) {
                    String s = String.valueOf(code.charAt(i));
                    if (TextTables.charToByte.containsKey(s)) {
                        consecutiveSum++;
                        // Any character that is not a key resets the count to zero. For example,
                        // if the ten characters after the dropped one are all keys, the count
                        // reaches 10 at i = 9 and the method returns true.
                        if (consecutiveSum >= 10) {
                            return true;
                        }
                    } else {
                        consecutiveSum = 0;
                    }
                }
            } else if (TextTables.zeroWidthToDigit.containsKey(firstChar)) {
                for (int i = 0; i < codeLength; i++) {
                    String s = String.valueOf(code.charAt(i));
                    if (TextTables.zeroWidthToDigit.containsKey(s)) {
                        consecutiveSum++;
                        if (consecutiveSum >= 10) {
                            return true;
                        }
                    } else {
                        consecutiveSum = 0;
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return false;
    }

    /**
     * Runs 3000 ms after a send. If the callback has not yet cleared waiting, it shows the timeout
     * tip.
     */
    private void onWaitTimeout() {
        if (waiting) {
            waiting = false;
            showMessage(AppConstants.timeoutTip, true);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. The boolean is passed
     * along as the "foreground" extra.
     */
    public static void start(Context context, boolean foreground) {
        Intent intent = new Intent(context, V3EncryptActivity.class);
        intent.putExtra("foreground", foreground);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        super.onOtherClick(v, viewId);
        // The next button submits. Every other click routed here, such as the close view, removes
        // the task.
        if (viewId == R.id.encrypt_button_next) {
            submitCode();
        } else {
            finishSelf();
        }
    }

    public void finishSelf() {
        finishAndRemoveTask();
    }
    /**
     * Clears waiting first, so a pending timer stays silent. The UI work is then posted to the
     * main thread.
     */
    public final CipherManager.ResultCallback encryptCallback = new CipherManager.ResultCallback() {
        @Override
        public void onResult(int status, int subStatus, String source, String encryptedResult, String mode, boolean autoMode, boolean shouldCopy) {
            waiting = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetLastActivity(false);
                    // Status 1 with subStatus 1 copies the result and closes. Status 1 with
                    // subStatus 2 is only logged. Statuses 700 and 1002 show a tip and close. Any
                    // other status changes nothing after resetLastActivity.
                    if (status == 1 && subStatus == 1) {
                        LogHelper.logInfo("加密完成======");
                        ClipboardUtil.copy(V3EncryptActivity.this, encryptedResult);
                        finishSelf();
                    } else if (status == 1 && subStatus == 2) {
                        LogHelper.logInfo("解密完成======");
                    } else if (status == 700) {
                        LogHelper.logInfo("超时======");
                        showMessage(AppConstants.timeoutTip, false);
                        finishSelf();
                    } else if (status == 1002) {
                        showMessage(AppConstants.notConnectedTip,false);
                        finishSelf();
                    }
                }
            });
        }
    };

    /**
     * The checks run in this order: missing view, empty input, already-encoded input, no device
     * connection. Only input that passes all of them is sent. Any exception ends the attempt
     * without a message.
     */
    public final void submitCode() {
        try {
            if (codeInput == null) {
                return;
            }
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showMessage(AppConstants.emptyInputTip,false);
                return;
            }
            if (isValidEncryptCode(code)) {
                showMessage(getString(R.string.jia_mi_error), false);
                return;
            }

            if (!DeviceAddress.isConnected()) {
                showMessage(AppConstants.notConnectedTip,false);
                return;
            }
            CipherManager.getInstance().encryptText(code, V3EncryptActivity.this, encryptCallback);

            // waiting is set and the timer started only after encryptText returns.
            waiting = true;
            scheduleTimeout();
        } catch (Exception e) {
        }
    }

    /**
     * Any timer still pending is removed first, so a new submit restarts the 3-second window
     * rather than adding a second timer.
     */
    public final void scheduleTimeout() {
        if (timeoutRunnable != null) {
            try {
                mainHandler.removeCallbacks(timeoutRunnable);
            } catch (Exception ignored) {
            }
        }
        timeoutRunnable = () -> onWaitTimeout();
        mainHandler.postDelayed(timeoutRunnable, 3000);
    }

    @Override
    public void initViews() {
        // Android requires window features to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_v3_encrypt);

        View layout = findViewById(R.id.encrypt_layout);
        codeInput = findViewById(R.id.encrypt_et);
        View buttonNext = findViewById(R.id.encrypt_button_next);
        buttonNext.setOnClickListener(this);
        View close = findViewById(R.id.encrypt_close);
        close.setOnClickListener(this);


        // Without an intent, setup stops after the views are wired, skipping the status bar colour
        // and EncryptTextHelper.prepare.
        if (getIntent() == null) {
            return;
        }
        try {
            setStatusBarColor2(getResources().getColor(R.color.black80));
        } catch (Exception e) {
        }
        EncryptTextHelper.prepare(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup does not survive losing the foreground: pausing ends it and removes its task.
        finishAndRemoveTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any leftover text each time the popup returns to the foreground.
        if (codeInput != null) {
            codeInput.setText("");
        }
    }
}
