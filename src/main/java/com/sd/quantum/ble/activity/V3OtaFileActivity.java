/*
 * Browses the device's external storage from its root to let the user pick one file. On confirm it
 * returns the path under OTA_FILE_KEY with RESULT_OK. Each directory is listed with its folders
 * first and then its files, leaving out .apk files. Without all-files access the screen asks for
 * it: on Android R and later through a settings intent, and on older versions through
 * V2PermissionActivity. Both go through settingsLauncher, so onSettingsResult re-checks access and
 * loads the root once it is granted.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BluetoothChecks;
import unnamed.ConfirmDialog;
import unnamed.FileListAdapter;
import unnamed.FileListUtils;

/**
 * 选择文件文件夹
 */
public class V3OtaFileActivity extends BaseActivity {

    public ListView fileList;

    public FileListAdapter fileAdapter;

    /**
     * currentDir and rootDir start empty until loadRootDir runs. goToParentDir compares them to
     * stop at the root.
     */
    public String currentDir = "";
    public String rootDir = "";
    /**
     * Empty until a file is picked. Confirm returns whatever it holds at that moment.
     */
    public String selectedPath = "";
    public TextView confirmView;

    private void loadRootIfPermitted() {
        if (hasAllFilesAccess()) {
            loadRootDir();
        }
    }

    /**
     * For result codes 200, 201 or 0, access is checked again after 200 ms and the root is loaded
     * only if it is now granted. Other codes are ignored.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == 200 || result.getResultCode() == 201 || result.getResultCode() == 0) {
            new Handler().postDelayed(() -> loadRootIfPermitted(), 200);
        }
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        super.onOtherClick(v, viewId);
        if (viewId == R.id.ota_file_back) {
            goToParentDir();
        } else if (viewId == R.id.ota_file_confirm) {
            Intent intent = new Intent();
            intent.putExtra("OTA_FILE_KEY", selectedPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The root is the external storage directory path, and browsing starts there.
     */
    public final void loadRootDir() {
        rootDir = Environment.getExternalStorageDirectory().getPath();
        currentDir = rootDir;
        loadDirectory(currentDir);
    }

    /**
     * currentDir is updated even when access is missing. A path that does not exist or is not a
     * directory leaves the list unchanged.
     */
    public final void loadDirectory(String path) {
        currentDir = path;
        if (hasAllFilesAccess()) {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                FileListUtils.sortFiles(files);

                List<File> filteredFiles = new ArrayList<>();
                // Two passes over the sorted array put directories first and then files, each
                // keeping sorted order. For example, [b.txt, a/, c.apk] becomes [a/, b.txt]. An
                // empty or null listing gives the adapter an empty list.
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            filteredFiles.add(file);
                        }
                    }
                    for (File file : files) {
                        if (file.isFile()) {
                            String filePath = file.getPath();
                            if (filePath != null && !filePath.endsWith(".apk")) {
                                filteredFiles.add(file);
                            }
                        }
                    }
                }
                fileAdapter.updateFiles(filteredFiles);
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Moving up is refused at rootDir, so browsing never rises above the storage root.
     */
    public final void goToParentDir() {
        if (currentDir != null && !currentDir.equals(rootDir)) {
            if (hasAllFilesAccess()) {
                loadDirectory(new File(currentDir).getParent());
            }
        }
    }

    public final FileListAdapter.Listener fileListener = new FileListAdapter.Listener() {
        @Override
        public void onDirectoryOpened(File item) {
            loadDirectory(item.getPath());
        }

        // The confirm view is visible only while a non-empty path is selected.
        @Override
        public void onFileSelected(String path) {
            selectedPath = path;
            StringBuilder sb = new StringBuilder();
            sb.append("选择路径===").append(selectedPath);
            if (confirmView != null) {
                confirmView.setVisibility(TextUtils.isEmpty(selectedPath) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    public final void requestStoragePermission() {
        // From Android R on, a confirm dialog leads to the all-files settings screen. The
        // app-specific form with a package: URI is tried first, then the general screen, and the
        // denied tip shows if both fail to launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ConfirmDialog.showConfirmDialog(this, getString(R.string.manage_all_files_access_permission_annotation), new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    try {
                        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        settingsLauncher.launch(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                            settingsLauncher.launch(intent);
                        } catch (Exception ex) {
                            showMessage(AppConstants.permissionDeniedTip, false);
                        }
                    }
                }
            });
        } else {
            // Below R, nothing happens if the storage permission is already held. State 1 from
            // getPermissionState shows the denied tip instead of opening V2PermissionActivity.
            if (!BluetoothChecks.hasStoragePermission(this)) {
                if (BluetoothChecks.getPermissionState("STORAGE_MEDIA") == 1) {
                    showMessage(AppConstants.permissionDeniedTip, false);
                } else {
                    Intent intent = new Intent(this, V2PermissionActivity.class).putExtra("PERMISSION_TYPE", "STORAGE_MEDIA");
                    settingsLauncher.launch(intent);
                }
            }
        }
    }

    /**
     * Registered in initViews. AndroidX requires registration before the activity is started, so
     * it must stay there.
     */
    public ActivityResultLauncher<Intent> settingsLauncher;

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_v3_ota_file);
        fileList = findViewById(R.id.ota_file_list);

        View backButton = findViewById(R.id.ota_file_back);
        backButton.setOnClickListener(this);
        View closeButton = findViewById(R.id.ota_file_close);
        closeButton.setOnClickListener(this);
        confirmView = findViewById(R.id.ota_file_confirm);
        confirmView.setOnClickListener(this);

        fileAdapter = new FileListAdapter(this, new ArrayList<>());
        fileList.setAdapter(fileAdapter);
        fileAdapter.setListener(fileListener);
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));

        // The first load happens only with access. Otherwise the permission request runs and
        // onSettingsResult loads the root later.
        if (hasAllFilesAccess()) {
            loadRootDir();
        } else {
            requestStoragePermission();
        }
    }

}
