/*
 * Lists locally stored speech-to-text records newest first, filtered by a search box, and lets the
 * user pick records to rename, share or delete, or start a new recording. Queries are posted to a
 * main-looper handler, and its message 100 pushes the results into the adapter and resets the
 * adapter to mode 0. The mode value (0 for browsing, other values for selecting) is kept in step
 * between the activity and the adapter: updateMode redraws the title, back icon and bars, and the
 * selection listener sets the mode from adapter callbacks. File actions check hasAllFilesAccess
 * first, and recording checks record and storage permission before opening the recording screen.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalSpeechText;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.BluetoothChecks;
import unnamed.ConfirmDialog;
import unnamed.FileUtils;
import unnamed.InputDialogHelper;
import unnamed.SelectableListAdapter;
import unnamed.ShareUtils;
import unnamed.SimpleTextWatcher;
import unnamed.SpeechListAdapter;
import unnamed.SpeechTextFiles;
import unnamed.StringResolver;

public class V5SttListActivity extends BaseActivity {
    public ImageView backIcon;
    public View selectBar;
    public View renameButton;
    public View deleteButton;
    public View shareButton;
    public TextView titleText;
    public View recordButton;
    public ListView listView;
    public EditText searchInput = null;
    public View extraBar;
    public View hintView;
    public SpeechListAdapter adapter;
    /**
     * Set true after the first load in onResume, so later resumes reload only when
     * SpeechTextFiles.needsRefresh is set.
     */
    public boolean hasLoaded = false;
    /**
     * 0 is the browsing state; updateMode treats any other value as a selection state.
     */
    public int mode = 0;

    /**
     * Bound to the main looper, so the query runnable posted by reloadList and the delivery of its
     * results both run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@androidx.annotation.NonNull android.os.Message msg) {
            // Only message 100 is handled; reloadList sends it with the found list as obj.
            if (msg.what == 100) {
                // 获取加载到的数据
                List<LocalSpeechText> list = (List<LocalSpeechText>) msg.obj;
                // 更新适配器中的数据
                if (adapter != null) {
                    // The adapter is put back in mode 0 before it gets new data, so each reload
                    // leaves the adapter out of selection.
                    adapter.onModeChanged(0);
                    adapter.setData(list);
                }
            }
        }
    };

    /**
     * Keeps the last posted query so the next reloadList can remove it if it has not run yet.
     */
    public Runnable pendingSearch = null;


    /**
     * Removes any queued query and posts a new one, so several reloads requested before the queue
     * drains end up as a single query on the latest text.
     */
    public final void reloadList() {
        // 取消之前的查询任务
        handler.removeCallbacks(pendingSearch);
        // 创建新的查询任务
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                String search = "";
                if (searchInput != null) {
                    // If reading the text fails the search falls back to empty, and the pattern
                    // "%%" then matches every name.
                    try {
                        search = searchInput.getText().toString().trim();
                    } catch (Exception e) {
                        search = "";
                    }
                }
                List<LocalSpeechText> list = new ArrayList<>();
                // For the text "abc" the pattern becomes "%abc%" and matches any name containing
                // abc; text containing '%' skips the query, so an empty list is sent and the list
                // shows nothing.
                if (!search.contains("%")) {
                    list = LitePal.where("name like ?", '%' + search + '%').order("time desc").find(LocalSpeechText.class);
                }
                Message.obtain(handler, 100, list).sendToTarget();
            }
        };
        handler.post(pendingSearch);
    }


    /**
     * In browse mode back leaves the screen; in any selection mode it returns to browse mode.
     */
    public final void handleBack() {
        if (mode == 0) {
            onBackPressed();
        } else {
            switchMode(0);
        }
    }

    /**
     * The activity views are updated before the adapter is told, and the adapter may then call
     * back into selectionListener.
     */
    public final void switchMode(int mode) {
        updateMode(mode);
        adapter.onModeChanged(mode);
    }

    /**
     * Tapping a record opens the detail screen with the record's uuid and the fixed record type
     * "wav".
     */
    public final SpeechListAdapter.SpeechTextListener itemListener = new SpeechListAdapter.SpeechTextListener() {
        @Override
        public void onItemAction(int position, LocalSpeechText item) {
            Intent intentLive = new Intent(V5SttListActivity.this, V5SttDetailActivity.class);
            intentLive.putExtra("IM_UUID", item.getUuid());
            intentLive.putExtra("record_type", "wav");
            startActivity(intentLive);
        }
    };

    public final SelectableListAdapter.SelectionListener selectionListener = new SelectableListAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int currentMode, int selectedCount, Set<String> selectedFileNames, boolean justChangedToSelect) {
            if (justChangedToSelect) {
                // When the adapter reports that selection just began, mode 2 is used in place of
                // the reported mode.
                currentMode = 2;
            }
            // 应用模式变化
            mode = currentMode;
            updateMode(mode);
            // 更新 UI
            if (selectedCount == 0) {
                selectBar.setVisibility(View.GONE);
            } else if (selectedCount == 1) {
                selectBar.setVisibility(View.VISIBLE);
                renameButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                extraBar.setVisibility(View.VISIBLE);

            } else if (selectedCount > 1) {
                selectBar.setVisibility(View.VISIBLE);
                renameButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                extraBar.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Needs exactly one selected uuid that still has a database row, then file access, checked in
     * that order, before the rename dialog opens.
     */
    public final void renameSelected() {
        List<String> selectedIds = adapter.getSelectedUuids();
        if (selectedIds == null || selectedIds.isEmpty()) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        if (selectedIds.size() > 1) {
            showMessage("只能选择一条数据", false);
            return;
        }
        String id = selectedIds.get(0);
        LocalSpeechText item = LitePal.where("uuid = ?", id).findFirst(LocalSpeechText.class);
        if (item == null) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }
        showRenameDialog(item);
    }

    /**
     * For each uuid the file at the record's path is deleted first, then its database row; uuids
     * with no row are skipped, and an empty list does nothing.
     */
    private void deleteItems(List<String> selectedIds) {
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }
        for (String id : selectedIds) {
            LocalSpeechText item = LitePal.where("uuid = ?", id).findFirst(LocalSpeechText.class);
            if (item != null) {
                FileUtils.deleteFile(item.getPath());
                item.delete();
            }
            // This runs once per uuid; each reloadList removes the query queued before it.
            adapter.onModeChanged(0);
            reloadList();
        }
    }

    /**
     * Uses the same guards as renameSelected, then hands the record's file path to ShareUtils with
     * an empty string and null.
     */
    public final void shareSelected() {
        List<String> selectedIds = adapter.getSelectedUuids();
        if (selectedIds == null || selectedIds.isEmpty()) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        if (selectedIds.size() > 1) {
            showMessage("只能选择一条数据", false);
            return;
        }
        String id = selectedIds.get(0);
        LocalSpeechText item = LitePal.where("uuid = ?", id).findFirst(LocalSpeechText.class);
        if (item == null) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }
        ShareUtils.shareVoiceFile(this, item.getPath(), "", null);
    }

    /**
     * Launches the settings and permission screens from startRecording; its callback
     * onPermissionResult is empty, so recording starts only on a later tap.
     */
    public ActivityResultLauncher<Intent> permissionLauncher6;

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(getColor(R.color.white));
        // The layout is set before the findViewById lookups that follow, which would otherwise
        // find nothing.
        setContentView(R.layout.activity_v5_stt_list);
        backIcon = findViewById(R.id.backIcon);
        selectBar = findViewById(R.id.selectBar);
        renameButton = findViewById(R.id.renameButton);
        deleteButton = findViewById(R.id.deleteButton);
        shareButton = findViewById(R.id.shareButton);
        titleText = findViewById(R.id.titleText);
        recordButton = findViewById(R.id.recordButton);
        deleteButton.setOnClickListener(this);
        searchInput = findViewById(R.id.searchInput);
        extraBar = findViewById(R.id.extraBar);
        hintView = findViewById(R.id.hintView);
        recordButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        // The adapter starts empty and is filled by the first reloadList in onResume.
        adapter = new SpeechListAdapter(this, new ArrayList<>(), selectionListener, itemListener);
        listView.setAdapter(adapter);
        permissionLauncher6 = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPermissionResult(result)
        );
        // Every change to the search text runs a new query.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                reloadList();
            }
        });
        // Runs after every view is found, because updateMode touches the title, back icon, record
        // button, select bar and hint view.
        updateMode(0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume always loads; later ones load only when needsRefresh is set, and the
        // flag is cleared right after the query is posted.
        if (!hasLoaded || SpeechTextFiles.needsRefresh) {
            reloadList();
            SpeechTextFiles.needsRefresh = false;
            hasLoaded = true;
        }
    }

    public static void onPermissionResult(ActivityResult result) {
    }

    public void confirmDelete() {
        List<String> selectedIds = adapter.getSelectedUuids();
        if (selectedIds == null || selectedIds.isEmpty()) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        // The list captured here is the one the confirm action deletes, even if the selection
        // changes while the dialog is open.
        ConfirmDialog.showConfirmDialog(this, AppConstants.CONFIRM_DELETE, () -> deleteItems(selectedIds));
    }

    public void showRenameDialog(LocalSpeechText item) {
        String originalName = item.getName();
        String baseName = originalName;
        // The last four characters are dropped for the prefilled text, for example "memo.wav"
        // gives "memo"; names of four characters or fewer are shown whole.
        if (baseName != null && baseName.length() > 4) {
            baseName = baseName.substring(0, baseName.length() - 4);
        }
        // 显示重命名对话框
        InputDialogHelper.showInputDialog(this, StringResolver.resolve(this, R.string.input_name, "\u8f93\u5165\u540d\u79f0"), "", baseName, newName -> {
            renameText(item, newName);
        });
    }

    private void renameText(LocalSpeechText item, String newName) {
        // Access is checked again when the new name is confirmed, not only when the dialog opened.
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            return;
        }
        RenameResult result = SpeechTextFiles.rename(this, item, newName);
        // 使用 showMessage 显示结果
        showMessage(result.message, false);
        if (result.success) {
            reloadList();
        }
    }


    public final void startRecording() {
        // Record permission is checked first; state 1 only shows a message, and any other state
        // opens the permission screen.
        if (!BluetoothChecks.hasRecordPermission(this)) {
            if (BluetoothChecks.getPermissionState("RECORD") == 1) {
                showMessage(AppConstants.NO_RECORD_PERMISSION, false);
            } else {
                Intent intent = new Intent(V5SttListActivity.this, V2PermissionActivity.class)
                        .putExtra("PERMISSION_TYPE", "RECORD");
                startActivity(intent);
            }
            return;
        }
        // 本地文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!BluetoothChecks.hasAllFilesAccess()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    permissionLauncher6.launch(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        permissionLauncher6.launch(intent);
                    } catch (Exception ex) {
                        showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
                    }
                }
                return;
            }
        } else {
            // Below Android 11 the storage permission goes through V2PermissionActivity, unless
            // its state is 1, which only shows a message.
            if (!BluetoothChecks.hasStoragePermission(this)) {
                if (BluetoothChecks.getPermissionState("STORAGE_MEDIA") == 1) {
                    showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
                } else {
                    Intent intent = new Intent(this, V2PermissionActivity.class)
                            .putExtra("PERMISSION_TYPE", "STORAGE_MEDIA");
                    permissionLauncher6.launch(intent);
                }
                return;
            }
        }
        // Reached only when every check above passes, since each redirect returns first.
        startActivity(new Intent(V5SttListActivity.this, V5SttRecordActivity.class));
    }

    public final void updateMode(int newMode) {
        mode = newMode;
        // The title comes from SelectableListAdapter.getLabel for the new mode.
        String newTitle = SelectableListAdapter.getLabel(this, mode);
        titleText.setText(newTitle);
        // 根据类型展示不同视图
        backIcon.setImageResource(mode == 0 ? R.drawable.v2_back : R.drawable.v2_cancel);
        recordButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        selectBar.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        hintView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backIcon) {
            handleBack();
        } else if (id == R.id.titleText) {
            // Tapping the title moves to the mode that SelectableListAdapter.next gives for the
            // current one.
            int targetMode = SelectableListAdapter.next(mode);
            switchMode(targetMode);
        } else if (id == R.id.deleteButton) {
            confirmDelete();
        } else if (id == R.id.renameButton) {
            renameSelected();
        } else if (id == R.id.shareButton) {
            shareSelected();
        } else if (id == R.id.recordButton) {
            startRecording();
        }
    }
}
