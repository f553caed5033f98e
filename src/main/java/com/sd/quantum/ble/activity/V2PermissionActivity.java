/*
 * Shows one permission prompt at a time, chosen by the PERMISSION_TYPE extra, and turns the user's
 * answer into a result code for the caller. OK asks for the permission through BluetoothChecks or
 * a system settings screen; No records the request and goes back. Runtime results are matched by
 * request code and either finish with a code or switch to a follow-up prompt while the needed
 * permission is still missing. Settings-screen results arrive in onPermissionResult, which
 * finishes through FinishRunnable. permissionType is the shared state that picks both the visible
 * view and what OK requests.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;

import unnamed.BluetoothChecks;

public class V2PermissionActivity extends BaseActivity {

    public View bluetoothLocationView, bluetoothConnectView, storageView, recordView, floatingWindowView;

    public ActivityResultLauncher<Intent> permissionLauncher2;
    public String permissionType = "";
    /**
     * Cleared on each accepted tap and restored 500 ms later, so further taps within that window
     * are ignored.
     */
    public boolean clickEnabled2 = true;

    private void onPermissionResult(ActivityResult result) {
        // -1 is RESULT_OK; settings screens return cancelled, so granted all-files access also counts.
        // The screen finishes with result 201 one second later.
        if (result.getResultCode() == -1
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && BluetoothChecks.hasAllFilesAccess())) {
            new Handler().postDelayed(new FinishRunnable(this), 1000);
        }
    }

    private void enableClick2() {
        clickEnabled2 = true;  // 启用点击状态
    }

    public final void cancelPermission() {
        // The refusal is recorded under the current type before the screen goes back.
        BluetoothChecks.recordRequest(permissionType);
        onBackPressed();
    }

    public final void hideAllViews() {
        // The two storage types share storageView, so five views cover six types.
        bluetoothLocationView.setVisibility(View.GONE);
        bluetoothConnectView.setVisibility(View.GONE);
        storageView.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        floatingWindowView.setVisibility(View.GONE);
    }

    public final void requestPermission() {
        if ("BLUETOOTH_LOCATION".equals(permissionType)) {
            BluetoothChecks.requestBluetoothLocation(this);
        } else if ("BLUETOOTH_CONNECT".equals(permissionType)) {
            // Below Android 12 this type requests nothing and the screen stays open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                BluetoothChecks.requestBluetoothConnect(this);
            }
        } else if ("RECORD".equals(permissionType)) {
            // 录音权限
            BluetoothChecks.requestRecord(this);
        } else if ("STORAGE_MEDIA".equals(permissionType)) {
            // 媒体存储权限
            BluetoothChecks.requestStorageMedia(this);
        }  else if ("STORAGE_MANAGE".equals(permissionType)) {
            // Tries the per-app all-files settings page first and falls back to the general list
            // if launching it throws; either way the answer comes back through onPermissionResult.
            try {
                Intent manageFilesIntent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                manageFilesIntent.setData(Uri.parse("package:" + getPackageName()));

                permissionLauncher2.launch(manageFilesIntent);
            } catch (Exception e) {
                Intent manageAllFilesIntent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);

                permissionLauncher2.launch(manageAllFilesIntent);
            }
        }  else if ("FLOATING_WINDOW".equals(permissionType)) {
            // 请求悬浮窗口权限：ACTION_MANAGE_OVERLAY_PERMISSION
            Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // Started without the launcher, so onPermissionResult is not called for this type.
            startActivity(overlayIntent);
            return;
        }
    }

    public final void showPermission(String permissionType) {
        hideAllViews();

        // An unknown or null type leaves every view hidden, but the request is still recorded.
        View targetView = null;
        this.permissionType = permissionType;
        if ("BLUETOOTH_LOCATION".equals(permissionType)) {
            targetView = bluetoothLocationView;
        } else if ("BLUETOOTH_CONNECT".equals(permissionType)) {
            targetView = bluetoothConnectView;
        } else if ("STORAGE_MANAGE".equals(permissionType)) {
            targetView = storageView;
        }  else if ("STORAGE_MEDIA".equals(permissionType)) {
            targetView = storageView;
        } else if ("RECORD".equals(permissionType)) {
            targetView = recordView;
        }  else if ("FLOATING_WINDOW".equals(permissionType)) {
            targetView = floatingWindowView;
        }

        if (targetView != null) {
            // The chosen view grows from half size to full size over 500 ms.
            targetView.setScaleX(0.5f);
            targetView.setScaleY(0.5f);
            targetView.setVisibility(View.VISIBLE);

            targetView.animate()
                    .scaleY(1f)
                    .scaleX(1f)
                    .setDuration(500)
                    .start();
        }

        BluetoothChecks.recordRequest(permissionType);
    }

    @Override
    public void onClick(View view) {
        if (!clickEnabled2) {
            return;
        }
        clickEnabled2 = false;
        new Handler().postDelayed(() -> enableClick2(), 500);

        int id = view.getId();
        if (id == R.id.okView) {
            requestPermission();
        } else if (id == R.id.noView) {
            cancelPermission();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        // Each case re-checks the permission instead of reading grantResults; any code not listed
        // here leaves the screen open.
        if (requestCode == 300) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later, a missing connect permission turns this screen into the
                // connect prompt instead of finishing.
                if (!BluetoothChecks.hasConnectPermission(this)) {
                    showPermission("BLUETOOTH_CONNECT");
                } else {
                    setResult(300);
                    finish();
                }
            } else {
                setResult(300);
                finish();
            }
        } else if (requestCode == 301) {
            // Code 301 finishes with the same result, 300, as code 300.
            setResult(300);
            finish();
        } else if (requestCode == 200) {
            setResult(200);
            finish();
        } else if (requestCode == 500) {
            // Android 11 and later checks all-files access and older versions check the storage
            // permission; each shows its own storage prompt if that access is still missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!BluetoothChecks.hasAllFilesAccess()) {
                    showPermission("STORAGE_MANAGE");
                } else {
                    setResult(500);
                    finish();
                }
            } else {
                if (!BluetoothChecks.hasStoragePermission(this)) {
                    showPermission("STORAGE_MEDIA");
                } else {
                    setResult(500);
                    finish();
                }
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        setContentView(R.layout.activity_permission);

        bluetoothLocationView = findViewById(R.id.bluetoothLocationView);
        bluetoothConnectView = findViewById(R.id.bluetoothConnectView);
        storageView = findViewById(R.id.storageView);
        recordView = findViewById(R.id.recordView);
        floatingWindowView = findViewById(R.id.floatingWindowView);

        // Can be null, in which case showPermission shows no view.
        permissionType = getIntent().getStringExtra("PERMISSION_TYPE");

        // 注册结果回调
        permissionLauncher2 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPermissionResult);

        findViewById(R.id.okView).setOnClickListener(this);
        findViewById(R.id.noView).setOnClickListener(this);

        // Runs last because it hides and shows the views bound above.
        showPermission(permissionType);
    }
}
