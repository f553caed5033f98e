/*
 * Lets the user delete their account. A checkbox must be ticked and an agreement dialog confirmed;
 * only then is the stored token sent to the unregister API. On success the LitePal database named
 * after the account is deleted, the stored account and token are cleared, device and Bluetooth
 * state are torn down, and the app restarts. On failure a message chosen by error code is shown,
 * and onAgreeChanged keeps the button colors in step with the checkbox.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.service.ClipboardService;
import com.sd.quantum.ble.widget.RadioButton;

import org.litepal.LitePal;

import unnamed.AgreementDialog;
import unnamed.AppConstants;
import unnamed.BleConnector;
import unnamed.BluetoothDeviceManager;
import unnamed.DeviceInfoStore;
import unnamed.LogoutApi;
import unnamed.SettingsHelper;
import unnamed.UnregisterFlags;

public class V5UnregisterActivity extends BaseActivity {

    // %% 同意协议勾选框
    public RadioButton agreeCheckBox;
    // %% 注销按钮
    public TextView unregisterButton;
    // %% 提示信息
    public String agreementText = "请阅读并同意注销协议";
    // %% 注销成功弹窗
    public String successMessage = "注销成功,即将退出";
    // %% 过期弹窗
    public String expiredMessage = "认证信息过期：请重新登录再执行注销";
    // %% 主线程Handler
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initViews() {
        super.initViews();
        int whiteColor = V5UnregisterActivity.this.getColor(R.color.a);
        setStatusBarColor2(whiteColor);
        setContentView(R.layout.activity_unregister);
        agreeCheckBox = findViewById(R.id.cb_agree);
        unregisterButton = findViewById(R.id.tv_unregister);
        findViewById(R.id.iv_back).setOnClickListener(this);
        unregisterButton.setOnClickListener(this);
        findViewById(R.id.cl_agree).setOnClickListener(this);
        // Resource strings replace the field defaults before any message can be shown.
        loadMessages();
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeChanged);
        // The initial button style mirrors the checkbox: red background and red text when checked,
        // gray background and white text otherwise.
        unregisterButton.setBackgroundResource(agreeCheckBox.isChecked() ? R.drawable.wg_bt_bg_red : R.drawable.wg_bt_bg_gray);
        unregisterButton.setTextColor(agreeCheckBox.isChecked() ? 0xFFFF0000 : 0xFFFFFFFF);
    }

    // %% 是否同意
    private boolean onAgreeChanged(RadioButton cb, boolean isChecked) {
        unregisterButton.setTextColor(isChecked ? 0xFFFF0000 : 0xFFFFFFFF);
        unregisterButton.setBackgroundResource(isChecked ? R.drawable.wg_bt_bg_red : R.drawable.wg_bt_bg_gray);
        return false;
    }

    // %% 各种点击事件
    @Override
    public void onOtherClick(View v,int i) {
        // The agree row toggles the checkbox, which fires onAgreeChanged; other ids are not
        // handled here.
        if (i == R.id.cl_agree) {
            agreeCheckBox.toggle();
        }else if (i == R.id.tv_unregister){
            onUnregisterClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // %% 从资源加载文本
    public final void loadMessages() {
        agreementText = getString(R.string.eo);
        successMessage = getString(R.string.eq);
        expiredMessage = getString(R.string.er);
    }

    // %% 注销成功  currentAccount 之前账号
    public final void unregisterAccount(String currentAccount) {
        // Called after a successful API call, with the account that was read before the request.
        resetLastActivity(true);
        showMessage(successMessage, true);
        try {
            LitePal.deleteDatabase(currentAccount);
        } catch (Exception e) {}
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleanup runs 500 ms later on the main handler and restartApp 500 ms after that,
                // so the success message has about a second to show.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SettingsHelper.setUserAccount(V5UnregisterActivity.this, "");
                        SettingsHelper.setAccountToken(V5UnregisterActivity.this, "");
                        UnregisterFlags.unregistered = true;
                        try {
                            DeviceInfoStore.getInstance(V5UnregisterActivity.this).save("");
                            BluetoothDeviceManager instance = BluetoothDeviceManager.getInstance(V5UnregisterActivity.this);
                            instance.destroy();
                            BleConnector.disconnect();
                        } catch (Exception e) {}

                        try {
                            // The service is stopped only when its stopped flag is true, and the
                            // flag is cleared first.
                            if (ClipboardService.stopped) {
                                ClipboardService.stopped = false;
                                stopService(new Intent(V5UnregisterActivity.this, ClipboardService.class));
                            }
                        } catch (Exception unused) {
                        }
                        handler.postDelayed(V5UnregisterActivity.this::restartApp, 500L);
                    }
                }, 500L);
            }
        });
    }

    // %% 注销按钮点击
    public final void onUnregisterClick() {
        // Without the checkbox ticked, only a reminder is shown and no dialog opens.
        if (!agreeCheckBox.isChecked()) {
            showMessage(agreementText, false);
            return;
        }
        AgreementDialog.show(this, new AgreementDialog.Callback() {
            @Override
            public void onAgreed() {
                // Token and account are read before the request, so the success path deletes the
                // account that was signed in when the dialog was confirmed.
                final String token = SettingsHelper.getAccountToken(V5UnregisterActivity.this);
                final String currentAccount = SettingsHelper.getUserAccount(V5UnregisterActivity.this);
                startActivityWithRecord(V5UnregisterActivity.this, AppConstants.LOADING, false, false);
                LogoutApi.unregister(token, new LogoutApi.Callback() {
                    @Override
                    public void onSuccess() {
                        resetLastActivity(true);
                        unregisterAccount(currentAccount);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("注销账户：失败").append(errorMessage);
                        resetLastActivity(true);
                        // J100, U100 and N100 map to fixed messages and 700 to the expired-login
                        // text. Any other code shows ERR_PREFIX followed by the code, so 500 shows
                        // ERR_PREFIX + "500".
                        if ("J100".equals(errorCode)) {
                            showMessage(AppConstants.ERR_J100, true);
                        } else if ("U100".equals(errorCode)) {
                            showMessage(AppConstants.ERR_U100, true);
                        } else if ("N100".equals(errorCode)) {
                            showMessage(AppConstants.ERR_N100, true);
                        } else if ("700".equals(errorCode)) {
                            showMessage(expiredMessage, true);
                        } else {
                            showMessage(AppConstants.ERR_PREFIX + errorCode, true);
                        }
                    }
                });
            }
        });
    }
}
