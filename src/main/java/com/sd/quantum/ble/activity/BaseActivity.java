package com.sd.quantum.ble.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sd.quantum.ble.R;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

import unnamed.FinishListener;
import unnamed.ProgressHelper;
import unnamed.ToastUtil;

/**
 * Base of every screen: the init hooks, clicks with the back buttons, toast and progress
 * helpers (which may be posted to the UI thread), status bar, permissions and navigation to the
 * main screen.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_STORAGE = 1001;
    private static final int REQUEST_RECORD = 1002;

    private static final int[] BACK_IDS = {R.id.back, R.id.backButton, R.id.iv_back, R.id.backView,
            R.id.back_iv, R.id.title_back, R.id.id_back, R.id.iv_title_back, R.id.btn_back, R.id.iv_left,
            R.id.titleButtonBack, R.id.ll_title_back, R.id.v2Btn, R.id.title_bar_title, R.id.id_eq_back,
            2131363066, 2131362098, 2131362063, 2131362094};

    public int barColor;
    private FinishListener storageCallback;
    private FinishListener recordCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        onStartupCheck();
    }

    // ---- hooks: subclasses override one name of each group ----

    public void initViews() {
        initView();
    }

    public void initView() {
        onPrepare();
    }

    public void onPrepare() {
        setupViews();
    }

    public void setupViews() {
    }

    public void onStartupCheck() {
    }

    // ---- clicks ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int backId : BACK_IDS) {
            if (id == backId) {
                onBackPressed();
                return;
            }
        }
        onOtherClick(v, id);
    }

    public void onOtherClick(View v, int id) {
        onViewClick(v, id);
    }

    public void onViewClick(View v, int id) {
        handleClick(v, id);
    }

    public void handleClick(View v, int id) {
        onViewClicked(v, id);
    }

    public void onViewClicked(View v, int id) {
    }

    // ---- toast and progress ----

    public void showMessage(String msg, boolean postToUiThread) {
        try {
            if (postToUiThread) {
                runOnUiThread(() -> ToastUtil.show(this, msg));
            } else {
                ToastUtil.show(this, msg);
            }
        } catch (Exception ignored) {
        }
    }

    public void showToast(String msg, boolean postToUiThread) {
        showMessage(msg, postToUiThread);
    }

    public void showTip(String msg, boolean postToUiThread) {
        showMessage(msg, postToUiThread);
    }

    public void showError(String msg) {
        showMessage(msg, true);
    }

    public void startActivityWithRecord(Context context, String msg, boolean cancelable, boolean postToUiThread) {
        resetLastActivity(postToUiThread);
        if (postToUiThread) {
            runOnUiThread(() -> ProgressHelper.show(context, msg, cancelable));
        } else {
            ProgressHelper.show(context, msg, cancelable);
        }
    }

    public void showLoading(Context context, String msg, boolean cancelable, boolean postToUiThread) {
        startActivityWithRecord(context, msg, cancelable, postToUiThread);
    }

    public void showLoadingDialog(Context context, String msg, boolean cancelable, boolean postToUiThread) {
        startActivityWithRecord(context, msg, cancelable, postToUiThread);
    }

    public void resetLastActivity(boolean postToUiThread) {
        if (postToUiThread) {
            runOnUiThread(ProgressHelper::dismiss);
        } else {
            ProgressHelper.dismiss();
        }
    }

    public void dismissLoading(boolean postToUiThread) {
        resetLastActivity(postToUiThread);
    }

    public void hideLoading(boolean postToUiThread) {
        resetLastActivity(postToUiThread);
    }

    public void hideLoadingDialog(boolean postToUiThread) {
        resetLastActivity(postToUiThread);
    }

    public void dismissLoadingDialog(boolean postToUiThread) {
        resetLastActivity(postToUiThread);
    }

    // ---- window ----

    public void setStatusBarColor2(int color) {
        barColor = color;
        getWindow().setStatusBarColor(color);
    }

    public void setStatusBarDefaultColor() {
        setStatusBarColor2(Color.WHITE);
    }

    public void setNavigationBarColor2(int color) {
        getWindow().setNavigationBarColor(color);
    }

    // ---- session and navigation ----

    /** Opens the main screen on the account's own database. */
    public void navigateToMain(String account) {
        LitePal.use(LitePalDB.fromDefault(account));
        startActivity(new Intent(this, V5MainActivity.class));
        finish();
    }

    public void restartApp() {
        Intent intent = new Intent(this, V5SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ---- permissions ----

    public boolean hasAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return hasStoragePermission();
    }

    public boolean hasStoragePermission() {
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_STORAGE);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    /**
     * Returns true when storage may be used now; otherwise asks for it and reports to the callback.
     */
    public boolean requestStoragePermission(FinishListener callback) {
        if (hasAllFilesAccess()) {
            return true;
        }
        storageCallback = callback;
        requestAllFilesAccess();
        return false;
    }

    public void executeIfStorageGranted(FinishListener callback) {
        if (requestStoragePermission(callback)) {
            callback.onFinish(true);
        }
    }

    public void executeIfRecordGranted(FinishListener callback) {
        if (granted(Manifest.permission.RECORD_AUDIO)) {
            callback.onFinish(true);
            return;
        }
        recordCallback = callback;
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
    }

    public boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FinishListener callback = requestCode == REQUEST_RECORD ? recordCallback
                : requestCode == REQUEST_STORAGE ? storageCallback : null;
        if (callback != null) {
            callback.onFinish(allGranted(grantResults));
        }
    }

    /** Back from the all-files access settings (Android 11 and later). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STORAGE && storageCallback != null) {
            storageCallback.onFinish(hasAllFilesAccess());
        }
    }

    // ---- network checks and request errors (meeting screens) ----

    /** True when the network is up; otherwise says so and returns false. */
    public boolean checkReadyState() {
        if (unnamed.NetworkUtils.isConnected(this)) {
            return true;
        }
        showMessage(unnamed.AppConstants.noNetwork, true);
        return false;
    }

    /** A failed request: hides the progress, shows msg and logs the detail. */
    public void handleRequestResult(boolean postToUiThread, String msg, String detail) {
        resetLastActivity(postToUiThread);
        showMessage(msg, postToUiThread);
        unnamed.LogHelper.logError(detail);
    }

    /** The screen cannot go on: logs why and closes it. */
    public void onError(String msg) {
        unnamed.LogHelper.logError(msg);
        finish();
    }

    /**
     * Asks the earbud for its voice status (type 2: is the second earbud online) and reports the
     * reply to the listener; callers go on when the reply is type 2 with value 1.
     */
    public void startCompatibleCommand(unnamed.VoiceStatusListener listener) {
        unnamed.EarbudController controller = unnamed.EventBus.getQtilManager().getEarbudController();
        if (controller == null) {
            // No earbuds on the GAIA link: the listener hears a status that is not (2, 1).
            listener.onVoiceStatus(0, 0);
            return;
        }
        controller.setVoiceStatusListener(listener);
        controller.sendStatusQuery(2);
    }

    /** Takes AppConfig.limit when a recording starts (record screens). */
    public int statusFlag;

    /**
     * Asks the earbud whether its recording channel is in use (voice status type 1, value 1 = in
     * use) and reports the reply to the listener.
     */
    public void stopCompatibleCommand(unnamed.VoiceStatusListener listener) {
        unnamed.EarbudController controller = unnamed.EventBus.getQtilManager().getEarbudController();
        if (controller == null) {
            // No earbuds on the GAIA link: nothing can hold the recording channel.
            listener.onVoiceStatus(1, 0);
            return;
        }
        controller.setVoiceStatusListener(listener);
        controller.sendStatusQuery(1);
    }

    /** A recording or playback has ended: gives the audio focus back. */
    public void onPlayOrRecordStop(android.media.AudioManager.OnAudioFocusChangeListener listener) {
        unnamed.AudioFocusHelper.setAudioFocus(this, listener, false);
    }

    /**
     * The earbuds are linked over BLE only: asks to connect their audio in the system Bluetooth
     * settings, which the confirm button opens.
     */
    public void showOpenLinkDialog() {
        unnamed.DialogHelper.showMessageDialog(this, "录音需要耳机的音频连接，请在系统蓝牙设置中连接耳机",
                () -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
    }

    /**
     * True when the location and Bluetooth connect permissions are granted; otherwise opens the
     * permission screen through the launcher (it answers 300 once granted), or shows why not when
     * the user refused that screen before.
     */
    public boolean checkBluetoothPermissions(androidx.activity.result.ActivityResultLauncher<Intent> launcher) {
        String type = !unnamed.BluetoothChecks.hasLocationPermission(this) ? "BLUETOOTH_LOCATION"
                : !unnamed.BluetoothChecks.hasConnectPermission(this) ? "BLUETOOTH_CONNECT" : null;
        if (type == null) {
            return true;
        }
        if (unnamed.BluetoothChecks.getPermissionState(type) != 1) {
            launcher.launch(new Intent(this, V2PermissionActivity.class).putExtra("PERMISSION_TYPE", type));
        } else {
            showError(getString("BLUETOOTH_LOCATION".equals(type) ? 2131755053 : 2131755051));
        }
        return false;
    }
}
