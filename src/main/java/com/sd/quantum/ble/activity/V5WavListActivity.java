/*
 * Lists saved LocalWavFile recordings newest first, filtered by a name search, and offers
 * recording, rename, share and delete on items chosen through a selectable adapter. refreshList
 * posts a Runnable on searchHandler that queries LitePal and sends the rows back as message 100;
 * the handler then resets the filter to 0 and gives the rows to WavListAdapter. filterType, kept
 * in step by updateFilterUi, decides which bars and buttons show, while isSelecting separately
 * swaps the select bar and the normal bar. Tapping an item opens V5VoiceDetailActivity with its
 * uuid and type "wav". onResume reloads the list when CipherFileUtils.verbose has been set
 * elsewhere.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalWavFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.DeviceAddress;
import unnamed.BluetoothChecks;
import unnamed.ConnectionStatus;
import unnamed.DialogHelper;
import unnamed.FileUtils;
import unnamed.InputDialogHelper;
import unnamed.LogHelper;
import unnamed.CipherFileUtils;
import unnamed.SelectableListAdapter;
import unnamed.SettingsHelper;
import unnamed.ShareUtils;
import unnamed.SimpleTextWatcher;
import unnamed.StringResolver;
import unnamed.WavListAdapter;

public class V5WavListActivity extends BaseActivity {
    /**
     * Opens the all-files settings page or the storage permission screen from startRecord; its
     * result callback does nothing.
     */
    public ActivityResultLauncher<Intent> permissionLauncher7;
    public RelativeLayout selectBar;
    public RelativeLayout normalBar;
    public ImageView backButton;// 返回按钮
    public ImageView searchButton;// 搜索
    public TextView typeLabel;// 标题
    public RelativeLayout typeFilterLayout;
    public LinearLayout bottomBar;// 底部操作栏
    public ImageView addButton;
    public LinearLayout renameLayout;//重命名
    public LinearLayout deleteLayout;// 删除
    public LinearLayout shareLayout;// 分享
    public ImageView moreButton;// 更多选项
    public EditText searchEditText = null;
    public ListView listView;
    public WavListAdapter listAdapter;
    /**
     * Ensures that the first onResume always loads the list.
     */
    public boolean isLoaded = false;

    /**
     * 0 is the normal mode. updateFilterUi sets it, the title tap cycles it through
     * SelectableListAdapter.next, and selectionListener sets it to 2 when every item is selected.
     */
    public int filterType = 0;
    public boolean isSelecting = false;

    /**
     * Holds the last posted search so that refreshList can remove a queued one before posting the
     * next.
     */
    public Runnable searchRunnable = null;
    public final Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // A message can arrive before the adapter is built; it is dropped in that
                    // case.
                    if (listAdapter == null) return;
                    List<LocalWavFile> filterData = (List<LocalWavFile>) msg.obj;
                    // The list returns to mode 0 before new rows are set, which clears any
                    // selection mode the old rows had.
                    applyFilter(0);
                    listAdapter.setData(filterData);
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        supportRequestWindowFeature(1);
        getWindow().setStatusBarColor(0);
        setContentView(R.layout.activity_v5_wav_list);
        bindViews();
        findViewById(R.id.tv_add_record).setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        renameLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        typeLabel.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.file_list_search);
        listView = (ListView) findViewById(R.id.file_list);
        findViewById(R.id.iv_cancel_select).setOnClickListener(this);

        // Starts empty; the first onResume fills it through refreshList.
        listAdapter = new WavListAdapter(this, new ArrayList<>(), selectionListener, itemListener);
        listView.setAdapter(listAdapter);

        // Registered during initViews because the Activity Result API requires registration before
        // the activity is started.
        permissionLauncher7 = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                V5WavListActivity::onPermissionResult
        );

        // Every text change triggers a new query through refreshList.
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                refreshList();
            }
        });
        // On the first visit the flag is stored and select mode is shown; every later visit starts
        // with the normal bar.
        if (!SettingsHelper.isWavExperience(this)) {
            SettingsHelper.setWavExperience(this, true);
            enterSelectMode();
        } else {
            exitSelectMode();
        }
        // Starts in mode 0, with the add button shown and the bottom bar hidden.
        applyFilter(0);
    }

    public final void bindViews() {
        View searchlayout = findViewById(R.id.search_layout);
        selectBar = findViewById(R.id.rl_select_bar);
        normalBar = findViewById(R.id.rl_normal_bar);
        backButton = findViewById(R.id.iv_filter_back);//返回按钮
        TextView emptyTextView = findViewById(R.id.tv_empty);
        searchButton = findViewById(R.id.iv_search);// 搜索
        typeLabel = findViewById(R.id.tv_type);// 标题
        typeFilterLayout = findViewById(R.id.rl_type_filter);//筛选项区域
        addButton = findViewById(R.id.add);
        bottomBar = findViewById(R.id.ll_bottom_bar);// 底部操作栏
        renameLayout = findViewById(R.id.ll_bottom_rename);//重命名按钮
        deleteLayout = findViewById(R.id.ll_bottom_delete);//删除按钮
        moreButton = findViewById(R.id.iv_more);//更多选项里的省略号
        shareLayout = findViewById(R.id.ll_bottom_share);//分享
    }

    @Override
    public void onOtherClick(View v, int id) {
        // Select mode is left before recording starts, whatever startRecord then decides.
        if (id == R.id.add || id == R.id.tv_add_record) {
            if (isSelecting) {
                exitSelectMode();
            }
            startRecord();

        } else if (id == R.id.iv_filter_back) {
            handleBack();
        } else if (id == R.id.iv_cancel_select) {//取消选择
            exitSelectMode();
        } else if (id == R.id.iv_search) {
            // The search icon only shows the select bar; searching itself follows from text
            // changes in searchEditText.
            enterSelectMode();
        } else if (id == R.id.ll_bottom_delete) {//删除
            deleteSelected();
        } else if (id == R.id.ll_bottom_rename) {//重命名
            startRename();
        } else if (id == R.id.ll_bottom_share) {//分享
            shareSelected();
        } else if (id == R.id.tv_type) {//标题
            applyFilter(SelectableListAdapter.next(filterType));
        }
    }

    /**
     * The query runs in the posted Runnable on the main looper. Input "abc" becomes the pattern
     * "%abc%", and empty input matches every name.
     */
    public final void refreshList() {
        searchHandler.removeCallbacks(searchRunnable);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                String input = "";
                if (searchEditText != null) {
                    try {
                        // Any exception here leaves input empty, so the search falls back to all
                        // rows.
                        input = searchEditText.getText().toString().trim();
                    } catch (Exception ignored) {

                    }
                }
                List<LocalWavFile> list = new ArrayList<>();
                // Input containing "%" skips the query and posts an empty list.
                if (!input.contains("%")) {
                    list = LitePal.where("name like ?", "%" + input + "%").order("time desc").find(LocalWavFile.class);
                }
                Message.obtain(searchHandler, 100, list).sendToTarget();
            }
        };
        searchHandler.post(searchRunnable);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list loads on the first resume, and after that only when another screen has set
        // CipherFileUtils.verbose.
        if (!isLoaded || CipherFileUtils.verbose) {
            refreshList();
            // Clearing the flag here makes one change elsewhere cause exactly one reload.
            CipherFileUtils.verbose = false;
            isLoaded = true;
        }
    }

    /**
     * Back is handled in order: it first leaves select mode, then returns a non-zero filter to 0,
     * and only in mode 0 leaves the screen.
     */
    public final void handleBack() {
        if (isSelecting) {
            exitSelectMode();
        } else if (filterType == 0) {
            onBackPressed();
        } else {
            applyFilter(0);
        }
    }

    public final WavListAdapter.ItemListener itemListener = new WavListAdapter.ItemListener() {
        @Override
        public void onItemClick(int position, LocalWavFile wavFile) {
            Intent intent = new Intent(V5WavListActivity.this, V5VoiceDetailActivity.class);
            intent.putExtra("IM_UUID", wavFile.getUuid());
            intent.putExtra("record_type", "wav");
            startActivity(intent);
        }
    };

    /**
     * filterType becomes 2 when all items are selected, otherwise it takes oldType. newType sets
     * the bottom bar after updateFilterUi: hidden for 0, every action for one item, and only
     * delete for several.
     */
    public final SelectableListAdapter.SelectionListener selectionListener = new SelectableListAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int oldType, int newType, Set<String> selected, boolean allSelected) {
            filterType = allSelected ? 2 : oldType;
            updateFilterUi(filterType);
            if (newType == 0) {
                bottomBar.setVisibility(View.GONE);
            } else if (newType == 1) {// 只选中一项
                bottomBar.setVisibility(View.VISIBLE);
                renameLayout.setVisibility(View.VISIBLE);//重命名
                shareLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);//更多选项
            } else if (newType > 1) {// 选中多项
                bottomBar.setVisibility(View.VISIBLE);
                renameLayout.setVisibility(View.GONE);//重命名
                shareLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);//更多选项
            }
        }
    };

    /**
     * Updates the bars before the adapter switches mode, so both keep the same filterType.
     */
    public final void applyFilter(int type) {
        updateFilterUi(type);
        listAdapter.enterMode(type);
    }

    /**
     * Exactly one item must be selected; the row is re-read by uuid so a deleted row is caught
     * before the dialog opens.
     */
    public final void startRename() {
        List<String> uuidList = listAdapter.getSelectedUuids();
        if (uuidList == null || uuidList.isEmpty()) {
            showMessage(AppConstants.NO_ITEM_SELECTED, false);
            return;
        } else if (uuidList.size() > 1) {
            showMessage("只能选择一条数据", false);
            return;
        }
        String uuid = uuidList.get(0);
        LocalWavFile localWavFile = LitePal.where("uuid = ?", uuid).findFirst(LocalWavFile.class);
        if (localWavFile == null) {
            showMessage(AppConstants.NO_ITEM_SELECTED, false);
            return;
        }
        if (hasAllFilesAccess()) {
            showRenameDialog(localWavFile);
        } else {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
        }
    }

    /**
     * Same one-item rule as startRename; the file is shared only when all-files access is held.
     */
    public final void shareSelected() {
        List<String> selectList = listAdapter.getSelectedUuids();
        if (selectList == null || selectList.isEmpty()) {
            showMessage(AppConstants.NO_ITEM_SELECTED, false);
            return;
        } else if (selectList.size() > 1) {
            showMessage("只能选择一条数据", false);
            return;
        }
        String uuid = selectList.get(0);
        LocalWavFile localWavFile = LitePal.where("uuid = ?", uuid).findFirst(LocalWavFile.class);
        if (localWavFile == null) {
            showMessage(AppConstants.NO_ITEM_SELECTED, false);
            return;
        }
        if (hasAllFilesAccess()) {
            ShareUtils.shareVoiceFile(this, localWavFile.getPath(), "", null);
        } else {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
        }
    }

    /**
     * The selected uuids are captured now and used after the user confirms.
     */
    public void deleteSelected() {
        List<String> selectList = listAdapter.getSelectedUuids();
        if (selectList == null || selectList.size() == 0) {
            showMessage(AppConstants.NO_ITEM_SELECTED, false);
        } else {
            DialogHelper.showMessageDialog(this, AppConstants.DELETE_CONFIRM, () -> {
                deleteFiles(selectList);
            });
        }
    }

    /**
     * Storage access is checked only after confirmation. Each matching file is deleted and then
     * its row, and uuids with no row are skipped. The filter reset and the reload run once per
     * uuid, inside the loop.
     */
    private void deleteFiles(List<String> uuidList) {
        if (hasAllFilesAccess()) {
            for (String uuid : uuidList) {
                LocalWavFile wavFile = LitePal.where("uuid = ?", uuid).findFirst(LocalWavFile.class);
                if (wavFile != null) {
                    FileUtils.deleteFile(wavFile.getPath());
                    wavFile.delete();
                }
                applyFilter(0);
                refreshList();
            }
        } else {
            showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
        }
    }

    public void showRenameDialog(LocalWavFile localWavFile) {
        String name = localWavFile.getName();
        // strip the 4-character file extension
        if (name != null && name.length() > 4) {
            // For example, "take1.wav" becomes "take1"; names of four characters or fewer are
            // shown unchanged.
            name = name.substring(0, name.length() - 4);
        }
        InputDialogHelper.showInputDialog(this, StringResolver.resolve(this, R.string.input_name, "\u8f93\u5165\u540d\u79f0"), "", name, newName -> renameFile(localWavFile, newName));
    }

    /**
     * Passes "wav" as the kind, and reloads the list only when CipherFileUtils reports success.
     */
    private void renameFile(LocalWavFile localWavFile, String newName) {
        RenameResult result = CipherFileUtils.renameFile(this, localWavFile, newName, "wav");
        showMessage(result.message, false);
        if (result.success) {
            refreshList();
        }
    }

    /**
     * Mode 0 shows the search icon, the add button and the filter row and hides the bottom bar;
     * any other mode reverses all four.
     */
    public final void updateFilterUi(int filterType) {
        this.filterType = filterType;
        String typeName = SelectableListAdapter.getLabel(this, filterType);
        typeLabel.setText(typeName);
        backButton.setImageResource(this.filterType == 0 ? R.drawable.vector_file_search : R.drawable.vector_file_exit_search);
        addButton.setVisibility(this.filterType == 0 ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(this.filterType == 0 ? View.GONE : View.VISIBLE);
        typeFilterLayout.setVisibility(this.filterType != 0 ? View.GONE : View.VISIBLE);
    }

    public final void enterSelectMode() {
        isSelecting = true;
        selectBar.setVisibility(View.VISIBLE);
        normalBar.setVisibility(View.GONE);
    }

    public final void exitSelectMode() {
        isSelecting = false;
        selectBar.setVisibility(View.GONE);
        normalBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each check below stops at its first failure, so at most one action runs per tap.
     */
    public final void startRecord() {

        boolean hasBleConnected = false;
        // A link counts as present when DeviceAddress reports a connection.
        if (DeviceAddress.isConnected()) {
            hasBleConnected = true;
        }
        int connectStatus = ConnectionStatus.state;
        // State 2 is checked before the connection flag, so the open-link dialog wins even when a
        // device is connected.
        if (connectStatus == 2) {
            showOpenLinkDialog();
        } else if (!hasBleConnected) {
            showMessage(AppConstants.DEVICE_NOT_CONNECTED, false);
        }
        // Check the record permission
        else if (!BluetoothChecks.hasRecordPermission(this)) {
            // When getPermissionState reports 1 for RECORD, only a message shows; any other value
            // opens V2PermissionActivity.
            if (BluetoothChecks.getPermissionState("RECORD") == 1) {
                showMessage(AppConstants.RECORD_PERMISSION_DENIED, false);
            } else {
                startActivity(new Intent(this, V2PermissionActivity.class)
                        .putExtra("PERMISSION_TYPE", "RECORD"));
            }
        }
        // Check all files access for Android 11+
        else if (Build.VERSION.SDK_INT >= 30) {
            if (!BluetoothChecks.hasAllFilesAccess()) {
                // Try to open all files access permission settings
                try {
                    // Targets this package's own all-files page. launch throws when no activity
                    // handles the action, which leads to the general page and then to a message.
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    permissionLauncher7.launch(intent);
                } catch (Exception e) {
                    try {
                        // Fallback to the general all files access settings
                        Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                        permissionLauncher7.launch(intent);
                    } catch (Exception miuiException) {
                        showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
                        LogHelper.logError(miuiException);
                    }
                }
            } else {
                // Recording opens only when access is already held. Since the launcher result is
                // ignored, the user taps again after granting it.
                Intent recordIntent = new Intent(this, V5RecordActivity.class);
                recordIntent.putExtra("record_type", "wav");
                startActivity(recordIntent);
            }
        }
        // Handle Android versions below 11
        else if (!BluetoothChecks.hasStoragePermission(this)) {
            // Mirrors the RECORD branch: state 1 only shows a message, and any other value opens
            // V2PermissionActivity through the launcher.
            if (BluetoothChecks.getPermissionState("STORAGE_MEDIA") == 1) {
                showMessage(AppConstants.NO_STORAGE_PERMISSION, false);
            } else {
                Intent intent = new Intent(this, V2PermissionActivity.class)
                        .putExtra("PERMISSION_TYPE", "STORAGE_MEDIA");
                permissionLauncher7.launch(intent);
            }
        } else {
            Intent intent = new Intent(this, V5RecordActivity.class);
            intent.putExtra("record_type", "wav");
            startActivity(intent);
        }
    }

    /**
     * Empty, so returning from a settings or permission screen starts nothing by itself.
     */
    public static void onPermissionResult(ActivityResult result) {

    }
}
