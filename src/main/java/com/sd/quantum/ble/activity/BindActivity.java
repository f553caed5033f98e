/*
 * Runs a screen that shows the signed-in account and one button that binds or unbinds a device,
 * with behaviour chosen by the shared ConnectionStatus.state. In state 1 a click on an unbound
 * screen looks up the local card auth record, sends an auto-bind request and, on code "200", saves
 * the bind flag on that record. In state 2 a click on a bound screen asks for confirmation and
 * then unbinds through BleBindManager. On success it clears the shared BleDeviceState, resets the
 * seed to a default, disconnects, deletes the stored device row and closes the screen after 1.5 s.
 * The `bound` field, kept in step by refreshBindInfo and saveBindState, decides which path a click
 * takes and which label the button shows.
 */
package com.sd.quantum.ble.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.AutoBindRequest;
import com.sd.quantum.ble.table.LocalCardAuth;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalConnectedDevice;

import java.util.UUID;

import org.litepal.LitePal;

import unnamed.AppConfig;
import unnamed.BleBindManager;
import unnamed.BleDeviceState;
import unnamed.BleGattClient;
import unnamed.CardAuthApi;
import unnamed.CardHelper;
import unnamed.ConfirmDialog;
import unnamed.ConnectionStatus;
import unnamed.ErrorCodes;
import unnamed.MessageIds;
import unnamed.ResultListener;
import unnamed.Scheduler;
import unnamed.SeedScrambler;
import unnamed.SeedSyncManager;
import unnamed.SerialCallback;
import unnamed.SettingsHelper;
import unnamed.SyncResultCallback;

public class BindActivity extends BaseActivity {

    public TextView accountText;
    public TextView typeText;
    public TextView bindButton;
    /**
     * Default text, replaced from resources in initStrings; shown only when the bind error code is
     * "415".
     */
    public String otherBindMsg="耳机或账号已和其他绑定";
    /**
     * Shown when no card auth record exists for the account and device id, so no request is sent.
     */
    public String conflictMsg="耳机或账号已和其他绑定";
    public String bindText="绑定";
    public String unbindText="解除绑定";
    /**
     * True makes the next click take the unbind path and the button read unbindText.
     */
    public boolean bound=false;

    /**
     * Passed to SeedScrambler.applySeed when an unbind resets the seed; it forwards to
     * onSeedResult.
     */
    public SerialCallback seedCallback = (code, message) -> onSeedResult(code, message);
    public SyncResultCallback seedStore = (success, message) -> {
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_bind);
        accountText = findViewById(R.id.user_account);
        typeText = findViewById(R.id.user_type);
        bindButton = findViewById(R.id.bind_button);

        findViewById(R.id.iv_back).setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // Must run before refreshBindInfo so the button label uses the resource strings instead of
        // the field defaults.
        initStrings(); // 初始化字符串常量
        refreshBindInfo(); // 显示用户账号和类型，更新按钮状态
    }

    @Override
    public void onViewClick(View view, int id) {
       if(id==R.id.bind_button){
           onBindClick();
       }
    }

    // 点击绑定/解绑按钮
    public final void onBindClick() {
        // When unbound, a click outside state 1 does nothing.
        if (!bound) {
            if (ConnectionStatus.state==1) {

                LocalCardAuth query = CardHelper.getCardAuth(
                        SettingsHelper.getUserAccount(this),
                        AppConfig.deviceId
                );
                // Final copy so the anonymous callback can capture the record and update it on
                // success.
                final LocalCardAuth cardAuth = query;

                if (cardAuth==null) {
                    showToast(conflictMsg, false);
                    return;
                }

                showLoading(this, MessageIds.LOADING, false, false);
                String userId = SettingsHelper.getAccountToken(this);
                // A random UUID has 36 characters; removing its four hyphens leaves 32 hex digits.
                String deviceId = UUID.randomUUID().toString().replaceAll("-", "");

                CardAuthApi.autoBind(new AutoBindRequest(deviceId, userId, AppConfig.deviceId),
                        new CardAuthApi.Callback() {
                            @Override
                            public void onError(String result, String message) {
                                dismissLoading(true);
                                // A request without an answer shows its code as a bind error.
                                applyBindError(BindActivity.this, result);
                            }

                            @Override
                            public void onResult(String code, String message) {
                                dismissLoading(true);
                                // The answer "200" records the binding. Every other code goes to
                                // the error toast.
                                if("200".equals(code))
                                {
                                    applyBindState(BindActivity.this, cardAuth, true);
                                }
                                else
                                {
                                    applyBindError(BindActivity.this, code);
                                }

                            }
                        });
            }
        }else{
            // When bound, only state 2 can unbind; state 1 shows a placeholder toast instead.
            if (ConnectionStatus.state==2) {
                showUnbindConfirm();
            }else{
                showToast("Wait Developing.....",false);
            }
        }
    }

    // 保存绑定状态，更新按钮
    public final void saveBindState(LocalCardAuth cardAuth, boolean bindState) {
        // This toast appears on every call, before the state check.
        showToast(MessageIds.PROCESSING, true);
        // In state 1 the flag is stored on the record as "1" or "0"; a null record only updates
        // memory and the label.
        if(ConnectionStatus.state==1){
            bound = bindState;
            String bindFlag = bindState ? "1" : "0";
            if (cardAuth != null) {
                cardAuth.setAccount_bind(bindFlag).save();
            }
            // Posted to the UI thread because this can run from a network or Bluetooth result
            // callback.
            this.runOnUiThread(this::updateBindButton);
        }else if(ConnectionStatus.state==2){
            // In state 2 nothing is persisted here; the caller updates BleDeviceState.
            bound = bindState;
            this.runOnUiThread(this::refreshBindButton);
        }
    }
    // 初始化字符串常量（从 strings.xml 加载）
    public final void initStrings() {
        otherBindMsg = getString(R.string.bind_failure_other);
        getString(R.string.binding);
        getString(R.string.binding_message);
        conflictMsg = getString(R.string.bind_error_conflict);
        bindText = getString(R.string.bind);
        unbindText = getString(R.string.unbind);
        getString(R.string.unbinding_devices);
    }

    // 更新账号、类型、按钮状态显示
    public final void refreshBindInfo() {
        String account = SettingsHelper.getUserAccount(this);
        accountText.setText(account);
        // Any state other than 1 or 2 blanks the type, shows NOT_BOUND and leaves `bound`
        // unchanged.
        if (ConnectionStatus.state == 1) {
            typeText.setText(AppConfig.deviceId);
            bound = CardHelper.isBound(this);
            bindButton.setText(bound ? unbindText : bindText);
        } else if (ConnectionStatus.state == 2 ){
            typeText.setText(BleDeviceState.deviceNumber);
            bound = BleDeviceState.bound;
            bindButton.setText(bound ? unbindText : bindText);

        } else{
            typeText.setText("");
            bindButton.setText(MessageIds.NOT_BOUND);
        }
    }
    // 根据绑定结果更新界面
    private void updateBindButton() {
        bindButton.setText(bound ? unbindText : bindText);
    }

    private void refreshBindButton() {
        bindButton.setText(bound ? unbindText : bindText);
    }

    // 显示绑定失败提示
    public final void showBindError(String code) {
        if ("415".equals(code)) {
            showToast(otherBindMsg, true);
            return;
        }
        // For example, code "500" shows "500 : " followed by the text ErrorCodes returns for it.
        showToast(code + " : " + ErrorCodes.getMessage(code), true);
    }

    // 显示解绑确认对话框
    public final void showUnbindConfirm() {
        ConfirmDialog.showConfirmDialog(this, "确定要解绑吗?", new ConfirmDialog.OnConfirmListener(){
            @Override
            public void onConfirm() {
    // The loading dialog stays up until the unbind result arrives, when it is dismissed.
    showLoading(BindActivity.this, MessageIds.LOADING, false, true);

    BleBindManager.unbind(BindActivity.this, new ResultListener() {
        private void closeActivity() {
            BindActivity.this.finish();
        }

        @Override
        public void onResult(int code, String message) {

            dismissLoading(true);
            // Only code 1 counts as a successful unbind.
            boolean accepted = code == 1;
            if (accepted) {
                message = MessageIds.PROCESSING;
            }
            if (accepted) {
                // The shared BleDeviceState is cleared before saveBindState runs, so a later
                // refreshBindInfo in mode 2 also reads it as unbound.
                BleDeviceState.deviceNumber = "";
                BleDeviceState.bound = false;
                BleDeviceState.unbound = true;
                // With a null record, state 1 persists nothing, and state 2 just sets `bound`
                // false and relabels the button.
                BindActivity.applyBindState(BindActivity.this, null, false);

                // 解绑成功后清空seed为默认
                try {
                    // Any exception from the seed reset or sync is swallowed, so the disconnect,
                    // row deletion and close still run.
                    LocalCipherSeed str = new LocalCipherSeed();
                    str.setSeed_name(MessageIds.DEFAULT_SEED_NAME)
                            .setSeed_content("")
                            .setUuid("earbud_default_uuid")
                            .setDef_code("00");
                    SeedScrambler.applySeed(str, seedCallback);
                    SeedSyncManager.sync(false, SettingsHelper.getUserAccount(BindActivity.this), seedStore);
                } catch (Exception ignored) {
                }
                
                // 断开蓝牙连接
                BleGattClient.getInstance().disconnectAll();
                
                // Only rows matching the current BleGattClient.targetAddress with device type "BLE" are
                // removed.
                int rows =
                        LitePal.deleteAll(LocalConnectedDevice.class,
                                "mac_address=? and device_type = ?",
                                BleGattClient.targetAddress,
                                "BLE");
                // 1.5秒后关闭页面
                Scheduler.scheduleDelayed(1500, () -> closeActivity());
            } else {
                // On failure the screen stays open and shows the message from the unbind result.
                showToast(message, true);
            }
        }
    });
            }
        });
    }

    /**
     * Static forwarder used by the anonymous callbacks to reach the instance method.
     */
    public static void applyBindState(BindActivity activity, LocalCardAuth cardAuth, boolean bindState) {
        activity.saveBindState(cardAuth, bindState);
    }

    public static void applyBindError(BindActivity activity, String code) {
        activity.showBindError(code);
    }

    // 种子保存结果回调，不做处理
    public static void onSeedResult(int code, String message) {

    }

}
