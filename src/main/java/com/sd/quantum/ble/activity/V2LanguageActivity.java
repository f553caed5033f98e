/*
 * Lets the user pick the app language and, when a supported earbud is connected, the earbud prompt
 * language. A phone choice is saved, the locale is updated and the app restarts after a short
 * delay. An earbud choice needs a started controller and a confirmation, then sends a compatible
 * command, sets a result listener and pushes the language. Replies from a status query or a
 * successful result pass through showEarbudLanguage onto the UI thread to set the earbud check
 * marks. A connection listener, subscribed in initViews and removed in onDestroy, queries the
 * earbud again two seconds after each start.
 */
package com.sd.quantum.ble.activity;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.Arrays;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BleConnector;
import unnamed.EventBus;
import unnamed.RecordingState;
import unnamed.EmptyEarbudListener;
import unnamed.ConnectionStatus;
import unnamed.DataStore;
import unnamed.DeviceCapability;
import unnamed.DialogHelper;
import unnamed.EarbudController;
import unnamed.KeyConstants;
import unnamed.LanguageListener;
import unnamed.LogHelper;
import unnamed.SettingsHelper;

public class V2LanguageActivity extends BaseActivity {

    public View chineseOption, englishOption;
    public View earbudChineseView, earbudEnglishView;
    public RadioButton phoneChineseCheck, phoneEnglishCheck;
    public RadioButton earbudChineseCheck, earbudEnglishCheck;
    public LinearLayout earbudLayout;

    /**
     * Fallback text for the confirmation dialog; initViews replaces it with the string resource.
     */
    public String restartTip = "耳机修改提示音后会自动重启，确定继续吗?";

    private void receiveLanguage(byte[] language) {
        showEarbudLanguage(language);  // 显示耳机语言设置
    }

    /**
     * Registered on the controller by queryEarbudLanguage; it passes the reported bytes to
     * showEarbudLanguage, which posts the view update to the UI thread.
     */
    public final LanguageListener languageCallback = (language) -> {
        receiveLanguage(language);  // 接收语言数据
    };

    private void applyEarbudLanguage(byte[] language) {
        // Skips without effect when the check views are not bound.
        if (earbudChineseCheck != null && earbudEnglishCheck != null) {
            // Any byte array that does not exactly match the English command, including an unknown
            // or empty one, is shown as Chinese.
            boolean isEnglish = Arrays.equals(KeyConstants.LanguageCommands.LANGUAGE_ENGLISH, language);  // 检查是否为英语

            earbudChineseCheck.setChecked(!isEnglish);
            earbudEnglishCheck.setChecked(isEnglish);

            // Only the chosen option's check mark stays visible; the other one is removed from the
            // layout.
            earbudChineseCheck.setVisibility(isEnglish ? View.GONE : View.VISIBLE);
            earbudEnglishCheck.setVisibility(isEnglish ? View.VISIBLE : View.GONE);
        }
    }

    public final void setEarbudLanguage(byte[] command) {
        try {
            EarbudController earbudController = EventBus.getQtilManager().getEarbudController();  // 获取 Earbud 控制器
            // A missing controller and one in any state other than STARTED are both reported as
            // not connected, and no dialog is shown.
            if (earbudController == null || earbudController.getState() != RecordingState.STARTED) {
                showMessage(AppConstants.NOT_CONNECTED, false);
                return;
            }

            DialogHelper.showMessageDialog(this, restartTip, new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Shows the loading screen and clears it 1.5 s later through onCancel, whether
                    // or not the command has finished by then.
                    startActivityWithRecord(V2LanguageActivity.this, AppConstants.LOADING, false, false);
                    new Handler().postDelayed(() -> onCancel(), 1500);

                    // The language is sent only when the command callback reports status 2 with
                    // code 1; any other pair shows the failure message.
                    startCompatibleCommand((responseType, commandType) -> {
                        onCommand(command, earbudController, responseType, commandType);
                    });
                }

                private void onResult(byte[] language, int responseType, String commandType) {
                    // Only result 1 updates the check marks, and it shows the language that was
                    // requested, not one read back from the earbud.
                    if (responseType == 1) {
                        showEarbudLanguage(language);
                    }
                }

                private void onCancel() {
                    resetLastActivity(false);
                }

                private void onCommand(byte[] language, EarbudController earbudController, int status, int code) {
                    if (status == 2 && code == 1) {

                        // The result listener is set before setLanguage so the reply to this
                        // command reaches onResult.
                        earbudController.setResultListener((int result, String commandType) -> {
                            onResult(language, result, commandType);  // 处理结果
                        });

                        // 向耳机发送语言设置
                        earbudController.setLanguage(language);

                    } else {
                        showMessage(AppConstants.COMMAND_FAILED, true);
                    }
                }
            });

        } catch (Exception ex) {
            // 记录异常
            LogHelper.logError("changeEarbudLanguage:" + ex);
        }
    }

    public final void queryEarbudLanguage() {
        try {
            EarbudController earbudController = EventBus.getQtilManager().getEarbudController();  // 获取 Earbud 控制器

            // Does nothing when the earbud is not connected; the earbud check marks then keep
            // their layout state until a later query succeeds.
            if (earbudController != null && earbudController.getState() == RecordingState.STARTED) {
                // The listener is set before the query is sent so the answer reaches
                // languageCallback.
                earbudController.setLanguageListener(languageCallback);  // 设置语言监听器
                earbudController.sendStatusQuery(0x04);  // 查询语言设置
            }

        } catch (Exception ex) {
            // 记录异常
            LogHelper.logError("queryEarbudLanguage:" + ex);
        }
    }

    public final void changeLanguage(String language) {
        // The choice is saved and the locale updated before the restart is scheduled.
        SettingsHelper.setAppLanguage(this, language);
        AppUtils.updateLocale();

        // On this one device model the BLE connection is stopped and the stored value cleared
        // first; failures there are ignored so the restart still happens.
        if ("23113RKC6C".equals(Build.MODEL)) {
            try {
                BleConnector.stopRequested = true;
                DataStore.getInstance(this).setValue("");
                BleConnector.stop();
            } catch (Exception ignored) {

            }

            // Both branches restart the app after the same 770 ms delay.
            new Handler().postDelayed(() -> {
                restartApp();
            }, 770);
        } else {
            new Handler().postDelayed(() -> {
                restartApp();
            }, 770);
        }
    }

    public final void showEarbudLanguage(byte[] b) {
        runOnUiThread(() -> {
            applyEarbudLanguage(b);  // 应用语言设置
        });
    }

    @Override
    public void onOtherClick(View v, int id) {
        switch (id) {
            case R.id.chineseOption:
                changeLanguage("CHINESE");  // 语言更改为中文
                break;
            case R.id.englishOption:
                changeLanguage("ENGLISH");  // 语言更改为英文
                break;
            case R.id.earbudChineseView:
                setEarbudLanguage(KeyConstants.LanguageCommands.LANGUAGE_CHINESE);  // 对耳机设置语言为中文
                break;
            case R.id.earbudEnglishView:
                setEarbudLanguage(KeyConstants.LanguageCommands.LANGUAGE_ENGLISH);  // 对耳机设置语言为英文
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        setStatusBarDefaultColor();  // 设置状态栏默认颜色
        setContentView(R.layout.activity_language); // 设置内容视图

        // 初始化视图
        chineseOption = findViewById(R.id.chineseOption);
        englishOption = findViewById(R.id.englishOption);
        earbudChineseView = findViewById(R.id.earbudChineseView);
        earbudEnglishView = findViewById(R.id.earbudEnglishView);

        phoneChineseCheck = findViewById(R.id.phoneChineseCheck);
        phoneEnglishCheck = findViewById(R.id.phoneEnglishCheck);
        earbudChineseCheck = findViewById(R.id.earbudChineseCheck);
        earbudEnglishCheck = findViewById(R.id.earbudEnglishCheck);

        earbudLayout = findViewById(R.id.earbudLayout);

        // 为每个视图设置点击监听器
        findViewById(R.id.backView).setOnClickListener(this);
        chineseOption.setOnClickListener(this);
        englishOption.setOnClickListener(this);
        earbudChineseView.setOnClickListener(this);
        earbudEnglishView.setOnClickListener(this);

        // 是否显示耳机语言选项
        boolean showEarbud = false;
        // The earbud section appears only when state is 1, budGeneration is not 2 and the
        // capability check passes.
        if (ConnectionStatus.state == 1 && ConnectionStatus.budGeneration.get() != 2) {
            if (DeviceCapability.isSupported()) {
                showEarbud = true;
            }
        }
        earbudLayout.setVisibility(showEarbud ? View.VISIBLE : View.GONE);

        restartTip = getString(R.string.earbud_restart_tip);  // 设置字符串

        // 注册连接监听器
        EventBus.getPublicationManager().subscribe(connectionCallback);
        // 查询耳机语言设置
        queryEarbudLanguage();
        // 设置语言视图的可见性
        boolean isEnglish = "ENGLISH".equals(SettingsHelper.getAppLanguage(this));
        // "ENGLISH".equals accepts a null stored language, which then counts as Chinese.
        phoneEnglishCheck.setChecked(isEnglish);
        phoneChineseCheck.setChecked(!isEnglish);
        phoneChineseCheck.setVisibility(isEnglish ? View.GONE : View.VISIBLE);
        phoneEnglishCheck.setVisibility(isEnglish ? View.VISIBLE : View.GONE);
    }

    /**
     * 连接启动后重新查询耳机语言
     **/
    public EmptyEarbudListener connectionCallback = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            super.onStart();

            // After the 2000 ms delay, queryEarbudLanguage checks the controller state again
            // before sending anything.
            new Handler().postDelayed(() -> {
                queryEarbudLanguage();
            }, 2000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销连接监听器
        EventBus.getPublicationManager().unsubscribe(connectionCallback);
    }
}
