/*
 * Lets the user browse external storage and pick files, then returns the chosen paths to the
 * caller. initViews builds the list and its adapter and registers the permission launcher. It then
 * either loads the storage root or asks for all-files access, and a permission result reloads the
 * root. Taps from the adapter and the up button both go through loadDirectory, which shares
 * currentPath and rootPath with navigateToParent. Selection changes update the header count, and
 * tapping the count icon finishes with the chosen paths under SELECT_FILE_KEY.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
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
import unnamed.FileAdapter;
import unnamed.FileSorter;

public class V3AllFileActivity extends BaseActivity {

    public TextView selectedCountText;
    /**
     * Path last passed to loadDirectory. It is set even when the directory cannot be listed, and
     * navigateToParent compares it with rootPath to stop upward navigation.
     */
    public String currentPath = "";
    /**
     * External storage root set by loadRootDirectory; it is the upper limit for navigateToParent.
     */
    public String rootPath = "";
    /**
     * The same view serves as the confirm button (icon_current_text), and updateSelectionCount
     * hides it while nothing is selected.
     */
    public TextView selectedIcon;
    /**
     * Receives the results of both the system settings screens and V2PermissionActivity, and
     * routes them all to onPermissionResult.
     */
    public ActivityResultLauncher<Intent> permissionLauncher3;

    public final FileAdapter.SelectionListener selectionListener = new FileAdapter.SelectionListener() {
        @Override
        public void onFileClick(File file) {
            // A tapped entry is opened as a directory. loadDirectory refreshes the list only when
            // the path exists and is a directory.
            loadDirectory(file.getPath());
        }

        @Override
        public void onSelectionChanged(List<String> selectedPaths) {
            new StringBuilder().append("选择数量===").append(selectedPaths.size());
            // The header follows the adapter's selection size each time the selection changes.
            updateSelectionCount(selectedPaths.size());
        }
    };
    public ListView fileListView;
    public FileAdapter fileAdapter;

    /**
     * 重新加载根目录。
     */
    private void reloadRoot() {
        // Access is checked again, so returning from settings without granting it leaves the list
        // untouched.
        if (hasAllFilesAccess()) {
            loadRootDirectory();
        }
    }

    /**
     * 权限授予结果回调：根据返回码重新加载文件列表。
     */
    private void onPermissionResult(ActivityResult result) {
        // Only result codes 200, 201 and RESULT_CANCELED lead to a reload. The reload is posted
        // 200 ms later on a Handler instead of running inside the callback.
        if (result.getResultCode() == 200 || result.getResultCode() == 201 || result.getResultCode() == RESULT_CANCELED) {
            new Handler().postDelayed(() -> reloadRoot(), 200);
        }
    }

    @Override
    public void onOtherClick(View v, int buttonId) {
        // The base class handles its own ids first. The branches below add this screen's up,
        // confirm and close actions.
        super.onOtherClick(v, buttonId);
        if (buttonId == R.id.back_icon) {
            navigateToParent();
        }


        if (buttonId == R.id.icon_current_text) {
            // The selection is copied into a new ArrayList, as putStringArrayListExtra requires.
            // It is delivered under SELECT_FILE_KEY with RESULT_OK.
            List<String> selectedPaths = fileAdapter.getSelectedPaths();

            // 设置返回的Intent
            Intent resultIntent = new Intent();
            resultIntent.putStringArrayListExtra("SELECT_FILE_KEY", new ArrayList<>(selectedPaths));
            setResult(RESULT_OK, resultIntent);

            // 关闭当前Activity
            finish();
            return;
        }
        if (buttonId == R.id.btn_title_back) {
            finish();
        }
    }

    /**
     * 加载根目录，并触发显示。
     */
    public final void loadRootDirectory() {
        // Each call resets browsing to the storage root, which becomes both the upper bound and
        // the shown directory.
        rootPath = Environment.getExternalStorageDirectory().getPath();
        currentPath = rootPath;
        loadDirectory(rootPath);
    }

    /**
     * 加载指定目录的内容，并更新列表。
     */
    public final void loadDirectory(String path) {
        // currentPath is updated before the access check, so it moves even when the listing is
        // skipped or permission is requested instead.
        currentPath = path;

        if (hasAllFilesAccess()) {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                FileSorter.sort(files);
                List<File> fileList = new ArrayList<>();
                // A null or empty listing gives an empty list, which still replaces the adapter
                // contents.
                if (files != null && files.length > 0) {
                    // Two passes put directories first and files after, each keeping FileSorter's
                    // order. Example: sorted [a.txt, Docs, b.apk, Music] becomes [Docs, Music,
                    // a.txt].
                    for (File file : files) {
                        if (file.isDirectory()) {
                            fileList.add(file);
                        }
                    }
                    for (File file : files) {
                        if (file.isFile()) {
                            String path1 = file.getPath();
                            // Files ending in .apk are left out. The match is case-sensitive, so a
                            // name ending in .APK is kept.
                            if (path1 != null && !path1.endsWith(".apk")) {
                                fileList.add(file);
                            }
                        }
                    }
                }
                fileAdapter.updateFiles(fileList);
            }
        } else {
            // Without access nothing is listed, and the permission flow starts instead.
            requestStorageAccess2();
        }
    }

    /**
     * 返回上级目录。
     */
    public final void navigateToParent() {
        // Upward navigation stops at the root by string equality, so browsing cannot go above the
        // external storage directory.
        if (currentPath == null || currentPath.equals(rootPath)) {
            return;
        }
        if (hasAllFilesAccess()) {
            // The parent of the current directory is loaded only while access is still held.
            loadDirectory(new File(currentPath).getParent());
        }
    }

    /**
     * 根据系统版本申请外部存储权限。
     */
    public final void requestStorageAccess2() {
        // Android 11 and later use the all-files access settings behind a confirmation dialog.
        // Older versions go through the storage permission path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ConfirmDialog.OnConfirmListener listener = new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    try {
                        // The per-app settings screen for this package is tried first. If
                        // launching it throws, the general all-files access list is tried, and if
                        // that throws too only a hint is shown.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        permissionLauncher3.launch(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            permissionLauncher3.launch(intent);
                        } catch (Exception ex) {
                            showMessage(AppConstants.STORAGE_PERMISSION_HINT, false);
                        }
                    }
                }
            };
            ConfirmDialog.showConfirmDialog(
                    this, getString(R.string.all_file_tips4), listener);
        } else {
            // Nothing happens when storage permission is already held.
            if (!BluetoothChecks.hasStoragePermission(this)) {
                // A STORAGE_MEDIA permission state of 1 shows the hint instead of launching
                // V2PermissionActivity.
                if (BluetoothChecks.getPermissionState("STORAGE_MEDIA") == 1) {
                    showMessage(AppConstants.STORAGE_PERMISSION_HINT, false);
                } else {
                    permissionLauncher3.launch(new Intent(this, V2PermissionActivity.class)
                            .putExtra("PERMISSION_TYPE", "STORAGE_MEDIA"));
                }
            }
        }
    }

    /**
     * 根据数量更新顶部已选中数量与图标显隐。
     */
    public final void updateSelectionCount(int count) {
        // Zero hides the confirm icon with INVISIBLE, which keeps its layout space, and clears the
        // text. A count of 3 shows the icon and sets the text to 已选择3个.
        if (selectedIcon != null) {
            selectedIcon.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (selectedCountText != null) {
            selectedCountText.setText(count > 0 ? "已选择" + count + "个" : "");
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_all_file);
        fileListView = findViewById(R.id.file_list_view);
        // back_icon is one of BaseActivity's back ids, which would leave the screen: here it goes up.
        findViewById(R.id.back_icon).setOnClickListener(v -> onOtherClick(v, R.id.back_icon));
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        selectedIcon = findViewById(R.id.icon_current_text);
        selectedIcon.setOnClickListener(this);
        selectedCountText = findViewById(R.id.tv_selected_count);

        // The adapter has to exist before the first load, because loadDirectory passes its list to
        // it.
        fileAdapter = new FileAdapter(this, new ArrayList<>());
        fileListView.setAdapter(fileAdapter);
        fileAdapter.setSelectionListener(selectionListener);

        // The launcher is registered before any load, because requestStorageAccess2 can launch
        // through it straight away on older Android versions.
        permissionLauncher3 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPermissionResult);
        if (hasAllFilesAccess()) {
            loadRootDirectory();
        } else {
            requestStorageAccess2();
        }
    }

}
