/*
 * Screen for binding and unbinding the device ID with the logged-in account, with paths chosen by
 * ConnectionStatus.state. In state 1, binding goes through CardAuthApi.autoBind. Bound devices in
 * states other than 2 unbind through BindApi.updateBinding, whose reply chain
 * (UnbindResultCallback, RebindResultCallback, UnbindSuccessRunnable, UnbindDialogRunnable,
 * UnbindDialogListener) calls back through the static accessors at the end of the class. In state
 * 2, unbinding runs BleBindManager.unbind after a confirm dialog and clears the shared BLE device
 * state. The bound field decides whether a button tap binds or unbinds, and refreshUi loads it
 * from the source that matches the state.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.AutoBindRequest;
import com.sd.quantum.ble.service.ClipboardService;
import com.sd.quantum.ble.table.LocalCardAuth;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalConnectedDevice;

import java.util.UUID;

import org.litepal.LitePal;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.BindApi;
import unnamed.BleBindManager;
import unnamed.BleConnector;
import unnamed.BleDeviceState;
import unnamed.BleGattClient;
import unnamed.BluetoothDeviceManager;
import unnamed.CardAuthApi;
import unnamed.CardHelper;
import unnamed.ConfirmDialog;
import unnamed.ConnectionStatus;
import unnamed.DeviceInfoStore;
import unnamed.ErrorCodes;
import unnamed.LogHelper;
import unnamed.LoginState;
import unnamed.LogoutApi;
import unnamed.Scheduler;
import unnamed.SeedScrambler;
import unnamed.SeedSyncManager;
import unnamed.SerialCallback;
import unnamed.SettingsHelper;
import unnamed.StringResolver;
import unnamed.SyncResultCallback;

/**
 * 协议5V的设置
 */
public class V5BindActivity extends BaseActivity {

    /**
     * Static main-looper handler shared by all instances; logout uses it to post restartApp on the
     * UI thread after a delay.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Chinese defaults for the result and error texts; loadStrings replaces them with resource
     * strings during initViews.
     */
    public String bindSuccessMessage="绑定成功";
    public String unbindSuccessMessage="解除绑定成功";
    public String boundElsewhereMessage="耳机或账号已和其他绑定";

    //绑定还是解绑定按钮的文字
    public String bindLabel="绑定";
    public String unbindLabel="解除绑定";
    public TextView accountText,deviceNumberText;
    public ImageView leftIcon, rightIcon;
    public TextView bindButton;
    /**
     * Current bind state: refreshUi loads it, setBound changes it from the async callbacks, and
     * toggleBinding reads it to choose binding or unbinding.
     */
    public boolean bound = false;
    /**
     * Empty until initViews copies AppConfig.deviceId into it; it is sent as the device ID in both
     * the bind and the unbind requests.
     */
    public String accountId = "";
    /**
     * 界面核心显示与功能相关的控件初始化
     */
    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(getColor(R.color.white));
        setContentView(R.layout.activity_binding_v5);
        //accountId 保存的是设备编号
       accountId = AppConfig.deviceId;
//先找UI控件
        accountText=findViewById(R.id.account);
        deviceNumberText=findViewById(R.id.tv_device_num);
        leftIcon = findViewById(R.id.left_icon);
        rightIcon = findViewById(R.id.right_icon);
        bindButton = findViewById(R.id.bt_bind);
        findViewById(R.id.back).setOnClickListener(this);
        bindButton.setOnClickListener(this);

//加载多语言文本
        loadStrings();
        // refreshUi must run after loadStrings, because it sets the button text from bindLabel or
        // unbindLabel.
        refreshUi();

    }

    @Override
    public void onOtherClick(View view, int id) {
        switch (id)
        {
            case R.id.bt_bind:
                toggleBinding();
                break;

        }
    }

    /**
     * 方法名：toggleBinding
     * 功  能：绑定按钮相关操作。
     * 参  数：无
     * 返回值：无
     */
    public final void toggleBinding() {
        // Binding is only attempted when ConnectionStatus.state is 1; with any other type an unbound tap
        // does nothing.
        if (!bound) {
            if (ConnectionStatus.state == 1) {
                // Captured here so the callback below can save and sync the bind record under this
                // account.
                String account=SettingsHelper.getUserAccount(this);
                // Shows the loading screen; both reply paths below later call
                // resetLastActivity(true).
                startActivityWithRecord(this,AppConstants.LOADING_TEXT,false,false);
                String token = SettingsHelper.getAccountToken(this);
                // A fresh random ID per request: UUID.toString gives 36 characters including four
                // hyphens, so removing them leaves 32 hex digits.
                String accountId1 = UUID.randomUUID().toString().replaceAll("-", "");
                AutoBindRequest request = new AutoBindRequest(accountId1, token, accountId);
                CardAuthApi.autoBind(request, new CardAuthApi.Callback() {
                    @Override
                    public void onError(String code, String msg){
                        // Unlike onResult, an error is shown at once, with no delay.
                        LogHelper.logInfo("CardAuth绑定结果2：" + code +"msg:"+msg);
                        resetLastActivity(true);
                        callShowError(V5BindActivity.this,code);
                    }

                    @Override
                    public void onResult(String code, String msg){
                        // The raw code is stored globally whether or not it means success.
                        CardHelper.bindCode = code;
                        boolean success = "200".equals(code);
                        String useOpt;
                        // useOpt is read only inside the success branch, so the saved value is
                        // always "1"; for example, code "200" gives success true and useOpt "1".
                        useOpt = success ? "1" : "0";
                        if(success){
                            CardHelper.saveBindState(account,accountId,useOpt,true);
                            CardHelper.syncBindInfo(account, accountId);
                            // The button text and icons are not refreshed here; on success the
                            // page exits after the delay below.
                            setBound(V5BindActivity.this, true);
                        }
                        // The outcome appears 2000 ms later; the code is checked again inside the
                        // runnable, which sees only the captured value.
                        Scheduler.scheduleDelayed(2000, new Runnable() {
                            @Override
                            public void run() {
                                //无论绑定成功与否都要执行
                                resetLastActivity(true);
                                if ("200".equals(code))
                                {
                                    callShowResultAndExit(V5BindActivity.this,true);
                                }
                                else {
                                    //根据错误码显示错误文本
                                    callShowError(V5BindActivity.this,code);
                                }
                            }
                        });
                        // Logged right after scheduling, so this entry comes before the delayed
                        // outcome is shown.
                        LogHelper.logInfo("CardAuth绑定结果1："+code+"msg:"+msg);
                    }
                });
            }
        } else if (ConnectionStatus.state == 2) {
            // Bound and state 2: unbinding goes through a confirm dialog and the BLE unbind.
            showUnbindConfirm();
        } else {
            // Bound and any state other than 2, including 1: a server unbind whose reply goes to
            // UnbindResultCallback, which can rebind and then show the post-unbind dialog.
            startActivityWithRecord(this,AppConstants.LOADING_TEXT,false,false);
            String token = SettingsHelper.getAccountToken(this);
            BindApi.updateBinding(token, accountId, "unbind", new UnbindResultCallback(this,accountId));
        }
    }


    /**
     * 方法名：showResultAndExit
     * 功  能：功能运行结束后的绑定或者解绑定结果的通知并且退出之前的页面
     * 参  数：boolean isBinding 是绑定还是解绑定的标志
     * 返回值：无
     */
    public final void showResultAndExit(boolean isBinding)
    {
        // true picks bindSuccessMessage and false picks unbindSuccessMessage; both hold resource
        // strings once initViews has run.
        String message = isBinding ? bindSuccessMessage : unbindSuccessMessage;
        resetLastActivity(true);
        showMessage(message, true);
        // Leaving the page is posted to the UI thread, since this method is also reached from
        // Scheduler and API callbacks.
        runOnUiThread(this::onBackPressed);
    }

    /**
     * 方法名：showUnbindDialog
     * 功  能：删除本地的绑定记录，稍后弹出解绑结果对话框
     * 参  数：String account ：账号 String accountId：设备绑定用ID。一般为设备ID
     * 返回值：无
     */
    public final void showUnbindDialog(String account, String accountId) {
        String unbindMessage = StringResolver.resolve(this, R.string.unbind_dialog_message,
                "解绑后部分功能暂不可用，若耳机再次连接APP将自动绑定当前登录手机号。若需完全解除关联，请退出账号登录。");
        String confirmText = StringResolver.resolve(this, R.string.log_out, "退出登录");
        String cancelText = StringResolver.resolve(this, R.string.temp_dont_log_out, "暂不退出");
        String unbindSuccessMessage2 = StringResolver.resolve(this, R.string.unbind_success, "解绑成功");
        // Removes the LocalCardAuth rows whose account and card_id both match the arguments,
        // before the dialog is scheduled.
        int result = LitePal.deleteAll(LocalCardAuth.class, "account=? and card_id = ?", account, accountId);
        // The dialog shows 1000 ms later; given the constructor's order, unbindMessage becomes the
        // dialog message and the success text becomes its title.
        Scheduler.scheduleDelayed(1*1000,new UnbindSuccessRunnable(this, unbindMessage, unbindSuccessMessage2, confirmText, cancelText));
    }
    /**
     * 方法名：loadStrings
     * 功  能：从资源中加载多语言字符串。
     * 参  数：无
     * 返回值：无
     */
    public final void loadStrings() {
        // 获取 boundElsewhereMessage
        this.boundElsewhereMessage = getString(R.string.device_has_bound);

// 获取 bindSuccessMessage
        this.bindSuccessMessage = getString(R.string.bind_success);

// 获取 bindLabel
        this.bindLabel = getString(R.string.bind);

// 获取 unbindLabel
        this.unbindLabel = getString(R.string.unbind);
        // Read from unbind_binding_success, a different resource from the unbind_success text that
        // showUnbindDialog uses for the dialog title.
        unbindSuccessMessage=getString(R.string.unbind_binding_success);
    }
    /**
     * 方法名：refreshUi
     * 功  能：更新账号、设备编号和绑定按钮的显示
     * 参  数：无
     * 返回值：无
     */
    public final void refreshUi() {
    // The stored login account is shown in every connection state.
    String accountInfo=SettingsHelper.getUserAccount(this);
    String account=StringResolver.resolve(this,R.string.current_account,"当前账号");
    String deviceNumber=StringResolver.resolve(this,R.string.headrest_number,"耳机编号");
    accountText.setText(account+": "+accountInfo);
       // State 1 reads the bind state from CardHelper and also redraws both icons; state 2 reads
       // it from BleDeviceState and leaves the icons as they are.
       if(ConnectionStatus.state == 1){
           deviceNumberText.setText(deviceNumber+": "+AppConfig.deviceId);
           bound=CardHelper.isBound(this);
           bindButton.setText(bound?unbindLabel:bindLabel);
           //界面显示逻辑。2个绑定标志显示。
           updateIcons();
       }else if(ConnectionStatus.state == 2)
       {
           deviceNumberText.setText(BleDeviceState.deviceNumber);
           bound=BleDeviceState.bound;
           bindButton.setText(bound?unbindLabel:bindLabel);
       }else {
           // In any other state the device number is cleared and the button shows the
           // not-connected text, while bound keeps its previous value.
           deviceNumberText.setText("");
           bindButton.setText(AppConstants.NOT_CONNECTED_TEXT);
       }
    }

    //退出登录
    public final void logout() {
        // The token is read before it is cleared below, so the logout request still carries it;
        // the request's outcome is only logged.
        String token = SettingsHelper.getAccountToken(this);
        LogoutApi.logout(token, new LogoutApi.Callback() {
            @Override
            public void onSuccess() {
                LogHelper.logError( "BindActivity==V5Logout：退出成功");
            }

            @Override
            public void onFailure(String code, String msg) {
                LogHelper.logError("BindActivity==V5Logout：退出失败");
            }
        });
        // Local login data is cleared at once, without waiting for the logout reply.
        SettingsHelper.setUserAccount(this,"");
        SettingsHelper.setAccountToken(this, "");
        LoginState.loggedOut = true;
        // The device info, device manager and connector are reset in order; an exception in any
        // step skips the remaining steps of this block.
        try {
            DeviceInfoStore.getInstance(this).save("");
            BluetoothDeviceManager.getInstance(this).destroy();
            BleConnector.reset();
        } catch (Exception ex) {

        }

        try {
            if (ClipboardService.stopped) {
                ClipboardService.stopped = false;
                stopService(new Intent(this, ClipboardService.class));
            }
        } catch (Exception ex) {

        }
        // restartApp runs 500 ms later on the main thread, after the local state above has been
        // cleared.
        mainHandler.postDelayed(this::restartApp, 500);
    }
    /**
     * 显示绑定错误：415 表示已和其他绑定，其余显示错误码及其说明
     * @param code 错误码
     */
    public final void showError2(String code) {
        // Examples: "415" shows boundElsewhereMessage, while "500" shows "500 : " followed by
        // ErrorCodes.getMessage("500").
        if ("415".equals(code)) {
            showMessage(boundElsewhereMessage, true);
        } else {
            showMessage(code + " : " + ErrorCodes.getMessage(code), true);
        }
    }
    /**
     * 解绑弹窗
     */
    public final void showUnbindConfirm()
    {
        ConfirmDialog.showConfirmDialog(this, "确定要解绑吗?", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                startActivityWithRecord(V5BindActivity.this,AppConstants.LOADING_TEXT,false,true);
            BleBindManager.unbind(V5BindActivity.this,(taskResult, msg)->{
                // Only taskResult 1 counts as success; on failure the msg from the unbind task is
                // shown instead.
                boolean success = taskResult==1;
                resetLastActivity(true);
                String message = success ? AppConstants.UNBIND_SUCCESS_TEXT : msg;
                    if(success)
                    {
                        // The shared BLE state is cleared first, so a later refreshUi in state 2
                        // shows no device number and the bind label.
                        BleDeviceState.deviceNumber="";
                        BleDeviceState.bound=false;
                        BleDeviceState.unbound=true;
                        callShowResultAndExit(V5BindActivity.this,false);
                        try {
                            LocalCipherSeed seed = new LocalCipherSeed();
                            // Applies a default seed with empty content and then syncs; both
                            // report to callbacks that discard their results, and an exception
                            // here is caught so the disconnect below still runs.
                            seed.setSeed_name(AppConstants.DEFAULT_SEED_NAME).setSeed_content("").setUuid("earbud_default_uuid").setDef_code("00");
                            SeedScrambler.applySeed(seed,seedCallback);

                            SeedSyncManager.sync(false, SettingsHelper.getUserAccount(V5BindActivity.this),cipherKeyCallback);
                        }catch (Exception ex)
                        {

                        }
                        // Disconnects all GATT links, then deletes the LocalConnectedDevice row
                        // that matches targetAddress with type BLE.
                        BleGattClient.getInstance().disconnectAll();
                        int result = LitePal.deleteAll(LocalConnectedDevice.class, "mac_address=? and device_type = ?",
                                BleGattClient.targetAddress, "BLE");
                        Scheduler.scheduleDelayed(1500,()-> finish()); //解绑后离开绑定界面
                    }
                    else
                    {
                        showMessage(message, true);
                    }
            });
            }
        });
    }

    public final void updateIcons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // bound is read when the runnable runs, not when updateIcons is called; true
                    // selects the bound drawable for both sides, and any exception is logged.
                    int leftRes = isBound(V5BindActivity.this) ? R.drawable.ic_left_bound : R.drawable.ic_left_unbound;
                    int rightRes = isBound(V5BindActivity.this) ? R.drawable.ic_right_bound : R.drawable.ic_right_unbound;
                    getLeftIcon(V5BindActivity.this).setImageResource(leftRes);
                    getRightIcon(V5BindActivity.this).setImageResource(rightRes);
                } catch (Exception ex) {
                    LogHelper.logError(ex);
                }
            }
        });
    }

    /**
     * These static accessors and the call wrappers below are how the callback classes in this
     * package reach this activity's fields and methods.
     */
    public static ImageView getLeftIcon(V5BindActivity activity) {
        return activity.leftIcon;
    }

    public static ImageView getRightIcon(V5BindActivity activity) {
        return activity.rightIcon;
    }

    public static boolean isBound(V5BindActivity activity) {
        return activity.bound;
    }

    public static String getAccountId(V5BindActivity activity) {
        return activity.accountId;
    }

    public static void setBound(V5BindActivity activity, boolean bound) {
        activity.bound = bound;
    }

    public static void callShowResultAndExit(V5BindActivity activity, boolean isBinding) {
        activity.showResultAndExit(isBinding);
    }

    public static void callShowUnbindDialog(V5BindActivity activity, String account, String accountId) {
        activity.showUnbindDialog(account, accountId);
    }

    public static void callLogout(V5BindActivity activity) {
        activity.logout();
    }

    public static void callShowError(V5BindActivity activity, String code) {
        activity.showError2(code);
    }

    /**
     * Receives results that are not acted on; both callback fields below route here.
     */
    public static void ignoreResult(int code,String msg){
        //no-op
    }
    public SerialCallback seedCallback= (code, msg) -> ignoreResult(code, msg);
    /**
     * The boolean sync result becomes 1 or 0 to fit ignoreResult's int parameter.
     */
    public SyncResultCallback cipherKeyCallback = (success, msg) -> ignoreResult(success ? 1 : 0, msg);
}
