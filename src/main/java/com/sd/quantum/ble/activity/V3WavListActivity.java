/*
 * Lists recorded LocalWavFile entries from LitePal, newest first and filtered by a search box,
 * with open, rename, share and delete actions and a button that starts a new recording. reloadList
 * posts a Runnable to the main-looper handler, which queries the table and sends message 100 to
 * handleMessage to refill the adapter and choose between the list and the empty view. Delete and
 * rename run only when hasAllFilesAccess() passes. Recording is gated first by connection state,
 * then by record and storage permissions.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalWavFile;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.ConnectionStatus;
import unnamed.ConfirmDialog;
import unnamed.DeviceAddress;
import unnamed.LogHelper;
import unnamed.ShareUtils;
import unnamed.FileUtils;
import unnamed.MessageIds;
import unnamed.BluetoothChecks;
import unnamed.SelectableListAdapter;
import unnamed.SimpleTextWatcher;
import unnamed.WavListAdapter;
import unnamed.CipherFileUtils;

public class V3WavListActivity extends BaseActivity {

    public View backgroundView;
    public ListView listView;
    public View emptyView;

    public EditText searchInput = null;
    public TextView deleteButton;

    public WavListAdapter adapter;

    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Set on the first onResume so the initial load happens without the verbose flag.
     */
    public boolean initialized = false;
    /**
     * Message 100 carries the List<LocalWavFile> from reloadTask; other what values are ignored,
     * as is a message that arrives before the adapter exists.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (adapter == null) return;
                List<LocalWavFile> files = (List<LocalWavFile>) msg.obj;
                // Resets the adapter to mode 0, the same reset clearSelection makes, before the
                // rows change.
                adapter.onModeChanged(0);
                adapter.setData(files);
                // Null and empty both count as empty: the empty layout shows and the ListView is
                // hidden.
                boolean empty = (files == null || files.isEmpty());
                if (emptyView != null && listView != null) {
                    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    /**
     * Rebuilt by each showRenameSheet call, and confirmRename reads renameInput from the latest
     * sheet.
     */
    public BottomSheetDialog bottomSheet;
    public View sheetView;
    public EditText renameInput;

    /**
     * Kept so the next reloadList can remove this task if it is still pending.
     */
    public Runnable reloadTask = null;

    /**
     * The delete button is visible only while selectedCount is above 0.
     */
    public SelectableListAdapter.SelectionListener selectionListener = (mode, selectedCount, uuids, allSelected) -> {
            if (deleteButton != null) {
                deleteButton.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
            }
    };

    // The rows of WavListAdapter have no share, rename or delete buttons: only a tap (open) comes here.
    public WavListAdapter.ItemListener itemListener = new WavListAdapter.ItemListener() {
        public void onRename(int position, LocalWavFile file) {
            showRenameSheet(file);
        }

        // Without hasAllFilesAccess(), only the storage-permission message is shown.
        public void onShare(int position, LocalWavFile file) {
            if (hasAllFilesAccess()) {
                ShareUtils.shareVoiceFile(V3WavListActivity.this, file.getPath(), "", null);
            } else {
                showMessage(MessageIds.storagePermissionRequired, false);
            }
        }

        @Override
        public void onItemClick(int position, LocalWavFile file) {

            Intent intent = new Intent(V3WavListActivity.this, V5VoiceDetailActivity.class);
            intent.putExtra("IM_UUID", file.getUuid());
            intent.putExtra("record_type", "wav");
            startActivity(intent);
        }

        public void onDelete(int position, LocalWavFile file) {

            confirmDelete(file);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();

        setContentView(R.layout.v3_wav_list_view);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.closeBtn).setOnClickListener(this);
        findViewById(R.id.searchBtn).setOnClickListener(this);
        findViewById(R.id.deleteBtn).setOnClickListener(this);

        deleteButton = (TextView) findViewById(R.id.deleteBtn);
        // backgroundView holds the add button here. With this activity as its listener, a tap
        // reaches onViewClicked as addBtn and starts a recording.
        backgroundView = findViewById(R.id.addBtn);
        deleteButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.searchInput);
        listView = (ListView) findViewById(R.id.wavListView);
        emptyView = findViewById(R.id.emptyLayout);

        // Starts empty, and rows arrive only through message 100.
        adapter = new WavListAdapter(this, new ArrayList<LocalWavFile>(), selectionListener, itemListener);
        listView.setAdapter(adapter);

        // 初始化 ActivityResultLauncher
        activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            }
        );

        // Each text change calls reloadList, and a pending load that has not run is replaced, not
        // queued.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                reloadList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on the first resume, and after a rename or recording elsewhere sets verbose.
        if (!initialized || CipherFileUtils.verbose) {
            reloadList();
            // Cleared after the reload is posted, so one set of the flag causes one reload.
            CipherFileUtils.verbose = false;
            initialized = true;
        }
    }

    /**
     * Posts a new task after removing the pending one. The search text is read when the task runs,
     * so the latest text wins.
     */
    public final void reloadList() {
        handler.removeCallbacks(reloadTask);
        reloadTask = new Runnable() {
            @Override
            public void run() {
                String key = "";
                //read search text
                if (searchInput != null) {
                    try {
                        // An exception while reading leaves the key empty, and "%%" then matches
                        // every non-null name.
                        key = searchInput.getText().toString().trim();
                    } catch (Exception ignored) {
                    }
                }

                List<LocalWavFile> result = new ArrayList<>();
                // a search text containing "%" yields an empty list
                if (!key.contains("%")) {
                    // For example, the key "call" gives "%call%", which matches "call_01.wav"; the
                    // newest time comes first.
                    result = LitePal.where("name like ?", "%" + key + "%").order("time desc").find(LocalWavFile.class);
                }

                Message.obtain(handler, 100, result).sendToTarget();
            }
        };

        handler.post(reloadTask);
    }

    /**
     * Hiding clears the text, and the watcher then reloads the unfiltered list. Both directions
     * reset the adapter to mode 0.
     */
    public final void toggleSearch() {
        if (searchInput == null || adapter == null) return;
        int v = (searchInput.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        if (v == View.GONE) searchInput.setText("");
        adapter.onModeChanged(0);
        searchInput.setVisibility(v);
    }

    public final void clearSelection() {
        if (adapter != null) adapter.onModeChanged(0);
    }


    /**
     * Each uuid loads its first row, and its file is deleted before the row; a missing row is
     * skipped. reloadList runs on every pass, and the pending loads collapse because each call
     * removes the previous task.
     */
    private void deleteSelected(List<String> selected) {

        if (hasAllFilesAccess()) {

            for (String uuid : selected) {

                LocalWavFile file = LitePal.where("uuid = ?", uuid).findFirst(LocalWavFile.class);

                if (file != null) {
                    FileUtils.deleteFile(file.getPath());
                    file.delete();
                }

                adapter.onModeChanged(0);
                reloadList();
            }
        } else {
            showMessage(MessageIds.storagePermissionRequired, false);
        }
    }

    private void deleteItem(LocalWavFile file) {

        // The file on disk is removed first, then the row, then the list reloads.
        if (hasAllFilesAccess()) {
            FileUtils.deleteFile(file.getPath());
            file.delete();
            reloadList();
        } else {
            showMessage(MessageIds.storagePermissionRequired, false);
        }
    }

    /**
     * Prefills the input with the name minus its last four characters, e.g. "memo.wav" gives
     * "memo". Names of four characters or fewer are shown unchanged.
     */
    public void showRenameSheet(LocalWavFile file) {

        bottomSheet = new BottomSheetDialog(this, R.style.V3WavBottomSheet);
        sheetView = LayoutInflater.from(this).inflate(R.layout.v3_wav_rename_sheet, null);
        renameInput = (EditText) sheetView.findViewById(R.id.nameInput);
        String name = file.getName();
        String base = name;
        // drop the four-character file extension
        if (name != null && name.length() > 4) {
            base = name.substring(0, name.length() - 4);
        }
        renameInput.setText(base);

        sheetView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet(v);
            }
        });
        sheetView.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures file, so confirming renames the record this sheet was
                // opened for.
                confirmRename(file, v);
            }
        });

        bottomSheet.setContentView(sheetView);

        bottomSheet.show();
    }

    private void dismissSheet(View v) {
        if (bottomSheet != null) bottomSheet.dismiss();
    }

    /**
     * The sheet is dismissed on every path, including when access is missing.
     */
    private void confirmRename(LocalWavFile file, View v) {

        if (hasAllFilesAccess()) {

            String name = renameInput.getText().toString().trim();
            // The trimmed name goes to renameFile with type "wav". Its message is always shown,
            // and the list reloads only on success.
            RenameResult result = CipherFileUtils.renameFile(this, file, name, "wav");

            showMessage(result.message, false);
            if (result.success) reloadList();
        } else {

            showMessage(MessageIds.storagePermissionRequired, false);
        }

        if (bottomSheet != null) bottomSheet.dismiss();
    }

    public void confirmDelete(LocalWavFile file) {

        ConfirmDialog.showConfirmDialog(this, MessageIds.deleteConfirm, () -> deleteItem(file));
    }

    public void onDeleteSelected() {

        // Read before the dialog opens and captured by the callback. A null or empty list shows
        // noSelection and no dialog.
        List<String> selected = adapter.getSelectedUuids();

        if (selected == null || selected.size() == 0) {
            showMessage(MessageIds.noSelection, false);
            return;
        }

        ConfirmDialog.showConfirmDialog(this, MessageIds.deleteConfirm, () -> deleteSelected(selected));
    }

    /**
     * Each check returns early on failure: state 2, the device connection, the record permission,
     * then all-files access from API 30 (R) or storage permission below it. Only then does
     * V3RecordActivity open with record_type "wav".
     */
    public final void startRecording() {

        boolean connected = DeviceAddress.isConnected();

        // A ConnectionStatus.state of 2 takes precedence over the connection result already read,
        // so the open-link dialog shows even when connected.
        if (ConnectionStatus.state == 2) {
            showOpenLinkDialog();
            return;
        }

        if (!connected) {
            showMessage(MessageIds.deviceNotConnected, false);
            return;
        }
        if (!BluetoothChecks.hasRecordPermission(this)) {
            // A RECORD state of 1 only shows the message. Any other value opens
            // V2PermissionActivity.
            if (BluetoothChecks.getPermissionState("RECORD") == 1) {
                showMessage(MessageIds.recordPermissionRequired, false);
            } else {
                startActivity(new Intent(this, V2PermissionActivity.class).putExtra("PERMISSION_TYPE", "RECORD"));
            }
            return;
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            if(!BluetoothChecks.hasAllFilesAccess()) {
                try {
                    // The package-specific settings screen is tried first, then the general one,
                    // and the message and log entry come only if both launches throw.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    activityLauncher.launch(intent);
                }catch (Exception e){
                    try{
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        activityLauncher.launch(intent);
                    }catch (Exception t){
                        showMessage(MessageIds.storagePermissionRequired, false);
                        LogHelper.logError(t);
                    }
                }
                return;
            }
        }else{
            if (!BluetoothChecks.hasStoragePermission(this)) {
                // Below API 30, a STORAGE_MEDIA state of 1 only shows the message; otherwise the
                // permission screen is launched through activityLauncher.
                if (BluetoothChecks.getPermissionState("STORAGE_MEDIA") == 1) {
                    showMessage(MessageIds.storagePermissionRequired, false);
                } else {
                    Intent intent = new Intent(this, V2PermissionActivity.class).putExtra("PERMISSION_TYPE", "STORAGE_MEDIA");
                    activityLauncher.launch(intent);
                }
                return;
            }
        }

        Intent intent = new Intent(this, V3RecordActivity.class);
        intent.putExtra("record_type", "wav");
        startActivity(intent);
    }

    @Override
    public void onViewClicked(View v, int id) {

        // Dispatches on the id passed in; ids without a case do nothing here.
        switch (id) {

            case R.id.addBtn:
                startRecording();
                break;

            case R.id.closeBtn:
                clearSelection();
                break;

            case R.id.searchBtn:
                toggleSearch();
                break;
            case R.id.deleteBtn:
                onDeleteSelected();
                break;
        }
    }
}
