/*
 * Lists recorded "gdv" voice files stored with LitePal, newest first, filtered by the search text,
 * and starts new recordings with an optional count or time limit. reloadList posts a query to a
 * main-looper handler; the handler receives message 100 with the results, refreshes the adapter
 * and switches between the list and its empty view. Taps open V5VoiceDetailActivity, while deletes
 * remove both the file and its database row. The add button opens a bottom sheet whose two pickers
 * set mutually exclusive limits. startRecord checks the device, permissions and card binding
 * before launching V3RecordActivity with those limits as extras.
 */
package com.sd.quantum.ble.activity;

import com.sd.quantum.ble.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.modelv.RenameResult;
import com.sd.quantum.ble.table.LocalCardAuth;
import com.sd.quantum.ble.table.LocalVoiceFile;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.TimeFormatter;
import unnamed.AppConfig;
import unnamed.ConnectionStatus;
import unnamed.CountLimitOption;
import unnamed.DeviceAddress;
import unnamed.LogHelper;
import unnamed.LocaleUtils;
import unnamed.LimitTime;
import unnamed.LimitTimeEn;
import unnamed.CipherFileUtils;
import unnamed.SimpleTextWatcher;
import unnamed.MessageIds;
import unnamed.CardHelper;
import unnamed.SettingsHelper;
import unnamed.ShareUtils;
import unnamed.ConfirmDialog;
import unnamed.FileUtils;
import unnamed.BluetoothChecks;
import unnamed.SelectableListAdapter;
import unnamed.VoiceFileAdapter;

//V3GdvListActivity---管理和浏览GDV录音记录
public class V3GdvListActivity extends BaseActivity {

    public ListView listView;

    /**
     * Shown in place of listView whenever the last query returned no rows.
     */
    public View emptyView;

    public TextView emptyText;

    //保存点击添加按钮弹出的录音限制选择弹窗对象。
    public BottomSheetDialog pickerSheet;

    /**
     * Null until initView runs; reloadList and toggleSearch check for that.
     */
    public EditText searchInput = null;

    public VoiceFileAdapter adapter;

    /**
     * False until the first onResume has loaded the list.
     */
    public boolean initialized = false;

    /**
     * Runs on the main looper; only message 100 is handled, and its obj is the list built by
     * reloadList.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (adapter != null){
                    @SuppressWarnings("unchecked")
                    List<LocalVoiceFile> localVoiceFiles = (List<LocalVoiceFile>) msg.obj;
                    // The adapter is put back in mode 0 before new data arrives, so a selection
                    // made on the old rows does not carry over.
                    adapter.onModeChanged(0);
                    adapter.setData(localVoiceFiles);
                    // A null list and an empty list are treated the same and both show the empty
                    // view.
                    boolean onEmpty = localVoiceFiles == null || localVoiceFiles.isEmpty();
                    if (emptyView != null && listView != null) {
                        emptyView.setVisibility(onEmpty ? View.VISIBLE : View.GONE);
                        listView.setVisibility(onEmpty ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Kept so that reloadList can cancel a reload that was posted but has not run yet.
     */
    public Runnable reloadTask = null;

    /**
     * emptyText is the g_delete view. It is visible only while at least one row is selected.
     */
    public SelectableListAdapter.SelectionListener selectionListener = (mode, selectedCount, uuids, allSelected) -> {
            if (emptyText != null) {
                emptyText.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
            }
    };

    // The rows of VoiceFileAdapter have no share, rename or delete buttons: only a tap (open) comes here.
    public VoiceFileAdapter.OnItemSelectedListener itemListener = new VoiceFileAdapter.OnItemSelectedListener() {
        // Sharing is refused without all-files access.
        public void onShare(int position, LocalVoiceFile item) {
            if (!hasAllFilesAccess()) {
                showMessage(MessageIds.STORAGE_DENIED, false);
                return;
            }
            ShareUtils.shareVoiceFile(V3GdvListActivity.this, item.getPath(), "", null);
        }

        public void onRename(int position, LocalVoiceFile localVoiceFile) {
            showRename(localVoiceFile);
        }

        public void onDelete(int position, LocalVoiceFile localVoiceFile) {
            confirmDelete(localVoiceFile);
        }

        @Override
        public void onItemSelected(int position, LocalVoiceFile item) {
            Intent intent = new Intent(V3GdvListActivity.this, V5VoiceDetailActivity.class);
            // The detail screen gets the row's uuid and the fixed record type "gdv".
            intent.putExtra("IM_UUID", item.getUuid());
            intent.putExtra("record_type", "gdv");
            V3GdvListActivity.this.startActivity(intent);
        }
    };

    //---重命名录音文件---
    public BottomSheetDialog renameSheet;
    public View renameView;
    public EditText renameInput;

    //---用于打开权限设置页面的启动器---
    public ActivityResultLauncher<Intent> permissionLauncher;

    //---录音限制相关字段---
    public int limitType = 0;
    /**
     * A value of -1 means no count limit.
     */
    public int limitCount = -1;
    public String limitTime = "";
    /**
     * The hex and mark fields go back to these defaults whenever no time limit is chosen.
     */
    public String limitNameHex = "00000000";
    public String limitNameMark = "";

    //---两个numberPicker控件---
    public NumberPicker timePicker;
    public NumberPicker countPicker;


    //---deleteFiles(List<String> uuids)---
    private void deleteFiles(List<String> uuids) {
        if (!hasAllFilesAccess()) {
            showMessage(MessageIds.STORAGE_DENIED, false);
            return;
        }
        for (String uuid : uuids) {
            LocalVoiceFile localVoiceFile = LitePal.where("uuid = ?", uuid).findFirst(LocalVoiceFile.class);
            if (localVoiceFile != null) {
                FileUtils.deleteFile(localVoiceFile.getPath());
                localVoiceFile.delete();
            }
            adapter.onModeChanged(0);
            reloadList();
        }
    }

    //---deleteFile(LocalVoiceFile localVoiceFile)---
    private void deleteFile(LocalVoiceFile localVoiceFile) {
        if (!hasAllFilesAccess()) {
            showMessage(MessageIds.STORAGE_DENIED, false);
            return;
        }
        FileUtils.deleteFile(localVoiceFile.getPath());
        localVoiceFile.delete();
        reloadList();
    }

    /**
     * Only wired as a click listener after showPicker has created pickerSheet.
     */
    private void dismissPicker(View v) {
        pickerSheet.dismiss();
    }

    private void dismissRename(View v) {
        if (renameSheet != null) renameSheet.dismiss();
    }

    private void confirmRename(LocalVoiceFile localVoiceFile, View v) {
        if (!hasAllFilesAccess()) {
            showMessage(MessageIds.STORAGE_DENIED, false);
        } else {
            // The trimmed text is passed as is; renameFile gives back the message to show and
            // whether the list must be reloaded.
            RenameResult result = CipherFileUtils.renameFile(this, localVoiceFile, renameInput.getText().toString().trim(), "gdv");
            showMessage(result.message, false);
            if (result.success) reloadList();
        }
        // The sheet closes in every case: when access is denied, when the rename fails and when it
        // succeeds.
        if (renameSheet != null) renameSheet.dismiss();
    }

    //---次数限制选择器---
    public final void setupCountPicker() {
        if (LocaleUtils.isEnglish(this)) {
            CountLimitOption[] values = CountLimitOption.values();
            String[] array = new String[CountLimitOption.values().length];
            for (int i = 0; i < array.length; ++i) {
                array[i] = values[i].getEnName();
            }
            countPicker.setDisplayedValues(array);
            countPicker.setMinValue(0);
            countPicker.setMaxValue(array.length - 1);
            countPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setCountLimit(values[newVal].getValue());
                }
            });
        }
        else {
            CountLimitOption[] values2 = CountLimitOption.values();
            String[] displayedValues = new String[CountLimitOption.values().length];
            for (int j = 0; j < displayedValues.length; ++j) {
                displayedValues[j] = values2[j].getName();
            }
            countPicker.setDisplayedValues(displayedValues);
            countPicker.setMinValue(0);
            countPicker.setMaxValue(displayedValues.length - 1);
            countPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setCountLimit(values2[newVal].getValue());
                }
            });
        }
    }

    //---时间限制选择器---
    public final void setupTimePicker() {
        if (LocaleUtils.isEnglish(this)) {
            LimitTimeEn[] values = LimitTimeEn.values();
            String[] displayedValues = new String[LimitTimeEn.getValues().length];
            for (int i = 0; i < displayedValues.length; ++i) {
                displayedValues[i] = values[i].getName();
            }
            timePicker.setDisplayedValues(displayedValues);
            timePicker.setMinValue(0);
            timePicker.setMaxValue(displayedValues.length - 1);
            timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setTimeLimit(values[newVal].getMilliseconds());
                }
            });
        }
        else {
            LimitTime[] values2 = LimitTime.values();
            String[] displayedValues2 = new String[LimitTime.getAll().length];
            for (int j = 0; j < displayedValues2.length; ++j) {
                displayedValues2[j] = values2[j].getName();
            }
            timePicker.setDisplayedValues(displayedValues2);
            timePicker.setMinValue(0);
            timePicker.setMaxValue(displayedValues2.length - 1);
            timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setTimeLimit(values2[newVal].getMilliseconds());
                }
            });
        }
    }

    @Override
    public void initView() {
        super.initView();

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_v3_gdv_list);

        findViewById(R.id.v3_gdv_back).setOnClickListener(this);
        findViewById(R.id.g_add).setOnClickListener(this);
        findViewById(R.id.g_finish).setOnClickListener(this);
        findViewById(R.id.g_search).setOnClickListener(this);
        findViewById(R.id.g_delete).setOnClickListener(this);

        // The same delete view is kept as emptyText so selectionListener can hide and show it.
        emptyText = (TextView) findViewById(R.id.g_delete);
        emptyText.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.g_search_input);
        listView = (ListView) findViewById(R.id.g_list);

        emptyView = findViewById(R.id.g_list_empty);
        adapter = new VoiceFileAdapter(this, new ArrayList<>(), selectionListener, itemListener);
        listView.setAdapter(adapter);

        // The result is ignored; permissions are checked again the next time startRecord runs.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});

        // Every edit to the search text posts a reload; reloadList collapses any reloads that are
        // still pending.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                reloadList();
            }
        });
    }

    //重写 BaseActivity 的 onClick(View v) 方法
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v3_gdv_back:
                onBackPressed();
                return;
            case R.id.g_add:
                // In either of these states, showOpenLinkDialog replaces the picker and no device
                // check is made.
                if (ConnectionStatus.state == 2 || ConnectionStatus.budGeneration.get() == 2) {showOpenLinkDialog();break;}
                //---检查当前是否有设备连接---
                boolean hasDevice = DeviceAddress.isConnected();
                hasDevice = (hasDevice || DeviceAddress.isConnected());
                if(!hasDevice) {showMessage(MessageIds.NO_DEVICE, false);break;}
                //---所有条件满足后 → 调用 showPicker()---
                showPicker();
                return;
            case R.id.g_finish:
                clearSelection();
                return;
            case R.id.g_search:
                toggleSearch();
                return;
            case R.id.g_delete:
                onDeleteSelected();
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on first show, or when a rename or recording elsewhere has set verbose. The flag is
        // cleared so the next resume skips the query.
        if (!initialized || CipherFileUtils.verbose) {
            reloadList();
            CipherFileUtils.verbose = false;
            initialized = true;
        }
    }

    //---reloadList()---
    public final void reloadList() {
        // Cancels a reload that has not run yet, so fast typing leads to one query with the latest
        // text.
        uiHandler.removeCallbacks(reloadTask);
        reloadTask = new Runnable() {
            @Override
            public void run() {
                // An empty keyword becomes the pattern "%%", which matches every name. Example:
                // typing "ab" queries name like "%ab%".
                String keyword = "";
                if (searchInput != null) {
                    try {
                        keyword = searchInput.getText().toString().trim();
                    } catch (Exception ignore) {}
                }
                List<LocalVoiceFile> list = new ArrayList<>();
                // A keyword containing "%" skips the query, so the empty list is sent and the
                // empty view appears.
                if (!keyword.contains("%")) {list = LitePal.where("name like ?", "%" + keyword + "%").order("time desc").find(LocalVoiceFile.class);}
                // The results come back through the same handler as message 100 and are applied in
                // handleMessage.
                Message.obtain(uiHandler, 100, list).sendToTarget();
            }
        };
        uiHandler.post(reloadTask);
    }

    //设置count型限制
    public final void setCountLimit(int countLimit) {
        limitTime = "";
        timePicker.setValue(0);
        limitCount = countLimit;
        limitType = (limitCount >= 0) ? 1 : 0;
    }

    //设置time型限制
    public final void setTimeLimit(long nameTime) {
        limitCount = -1;
        countPicker.setValue(0);
        limitType = (nameTime >= 0L) ? 2 : 0;
        limitTime = (limitType == 0) ? "" : TimeFormatter.formatTime(nameTime);
        limitNameHex = (limitType == 0) ? "00000000" : TimeFormatter.toHex(nameTime);
        limitNameMark = (limitType == 0) ? "" : ("" + nameTime);
    }

    //---onDeleteSelected()---
    public void onDeleteSelected() {
        // The selected uuids are read now, when the dialog opens, and that same list is deleted on
        // confirm.
        List<String> selected = adapter.getSelectedUuids();
        if (selected == null || selected.size() == 0) {showMessage(MessageIds.NONE_SELECTED, false);return;}
        ConfirmDialog.showConfirmDialog(this, MessageIds.DELETE_CONFIRM, () -> deleteFiles(selected));
    }

    //---confirmDelete(LocalVoiceFile localVoiceFile)---
    public void confirmDelete(LocalVoiceFile localVoiceFile) {
        ConfirmDialog.showConfirmDialog(this, MessageIds.DELETE_CONFIRM, () -> deleteFile(localVoiceFile));
    }

    //点击添加按钮弹出的底部录音设置弹窗
    public final void showPicker() {
        // A new sheet and new pickers are built on each tap of the add button.
        RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.dialog_sheet_gdv_record, null);
        pickerSheet = new BottomSheetDialog(this, R.style.myDialog);
        pickerSheet.setContentView(layout);
        pickerSheet.show();
        // Taps outside the sheet do not close it; the start and cancel buttons do.
        pickerSheet.setCanceledOnTouchOutside(false);
        // The pickers can only be found after setContentView has put the layout in the sheet.
        timePicker = (NumberPicker) pickerSheet.findViewById(R.id.start_time);
        countPicker = (NumberPicker) pickerSheet.findViewById(R.id.start_count);
        setupTimePicker();
        setupCountPicker();
        pickerSheet.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerSheet.dismiss();
                // startRecord runs 350 ms after the sheet is dismissed, on the looper of the
                // thread that handled the click.
                new Handler().postDelayed(() -> startRecord(), 350L);
            }
        });
        pickerSheet.findViewById(R.id.btn_start_cancel).setOnClickListener(v -> dismissPicker(v));
        // Resets both limits each time the sheet opens, so an earlier choice never carries over.
        // The order leaves limitType at 0 and both pickers at index 0.
        setCountLimit(-1);
        setTimeLimit(-1L);
    }

    //重命名录音文件弹窗
    public void showRename(LocalVoiceFile localVoiceFile) {
        renameSheet = new BottomSheetDialog(this, R.style.myDialog);
        renameView = LayoutInflater.from(this).inflate(R.layout.dialog_sheet_rename, null);
        renameInput = (EditText) renameView.findViewById(R.id.rename_edit);
        String name = localVoiceFile.getName();
        // Drops the last four characters when the name is longer than four. Example: "abcd.xyz"
        // becomes "abcd". Names of four or fewer characters are kept whole, and a null name stays
        // null.
        String baseName = (name != null && name.length() > 4) ? name.substring(0, name.length() - 4) : name;
        renameInput.setText(baseName);
        renameView.findViewById(R.id.btn_dialog_native).setOnClickListener(v -> dismissRename(v));
        renameView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(v -> confirmRename(localVoiceFile, v));
        renameSheet.setContentView(renameView);
        renameSheet.show();
    }

    public final void startRecord() {
        // The device is checked again because the connection can change during the 350 ms delay.
        boolean hasDevice = DeviceAddress.isConnected();
        hasDevice = (hasDevice || DeviceAddress.isConnected());
        if(!hasDevice) {showMessage(MessageIds.NO_DEVICE, false);return;}
        if (!BluetoothChecks.hasRecordPermission(this)) {
            // A permission state of 1 only shows a message; any other state opens
            // V2PermissionActivity to request the permission.
            if (BluetoothChecks.getPermissionState("RECORD") == 1) {showMessage(MessageIds.RECORD_DENIED, false);}
            else {startActivity(new Intent(this, V2PermissionActivity.class).putExtra("PERMISSION_TYPE", "RECORD"));}
            return;
        }
        // On API 30 and above, all-files access is needed. The per-package settings screen is
        // tried first, then the general one. Either way startRecord returns, and the user must tap
        // start again after granting access.
        if (Build.VERSION.SDK_INT >= 30) {
            if (BluetoothChecks.hasAllFilesAccess() != true) {
                try {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    permissionLauncher.launch(intent);
                } catch (Exception ex) {
                    try {
                        Intent intent2 = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                        permissionLauncher.launch(intent2);
                    } catch (Exception ex2) {
                        LogHelper.logError(ex.getMessage());
                        showMessage(MessageIds.STORAGE_DENIED, false);
                    }
                }
                return;
            }
        }
        else if (!BluetoothChecks.hasStoragePermission(this)) {
            if (BluetoothChecks.getPermissionState("STORAGE_MEDIA") == 1) {showMessage(MessageIds.STORAGE_DENIED, false);}
            else {
                Intent intent2 = new Intent(this, V2PermissionActivity.class).putExtra("PERMISSION_TYPE", "STORAGE_MEDIA");
                permissionLauncher.launch(intent2);
            }
            return;
        }
        // The extras carry the limit chosen in the sheet, or the defaults when none was chosen.
        Intent gdv_record = new Intent(this, V3RecordActivity.class);
        gdv_record.putExtra("limit_type", limitType);
        gdv_record.putExtra("limit_time", limitTime);
        gdv_record.putExtra("limit_count", limitCount);
        gdv_record.putExtra("limit_name_hex", limitNameHex);
        gdv_record.putExtra("limit_name_mark", limitNameMark);
        gdv_record.putExtra("record_type", "gdv");
        // Without a limit, recording starts with no further checks. With a count or time limit,
        // the earbud's card must be known and the account bind flag must be "1".
        if (limitType == 0) { //---不存在时间或按次数限制---
            startActivity(gdv_record);
        } else if (!CardHelper.hasCard(this)) {
            showMessage(MessageIds.CANNOT_RECORD, false);
        } else { //---检查账号绑定---
            // The card auth is looked up by the stored user account and AppConfig.deviceId. A
            // missing row counts as unbound.
            LocalCardAuth account = CardHelper.getCardAuth(SettingsHelper.getUserAccount(this), AppConfig.deviceId);
            if (account == null || !"1".equals(account.getAccount_bind())) {
                showMessage(MessageIds.ACCOUNT_NOT_BOUND, false);
            } else {
                startActivity(gdv_record);
            }
        }
    }

    //---toggleSearch()---
    public final void toggleSearch() {
        // Hiding the field clears its text; the text watcher then reloads the full list. Showing
        // the field keeps the current rows.
        if (searchInput == null || adapter == null) {return;}
        boolean visible = searchInput.getVisibility() == View.VISIBLE;
        if (visible) {searchInput.setText("");}
        adapter.onModeChanged(0);
        searchInput.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    //---clearSelection()---
    public final void clearSelection() {if (adapter != null) {adapter.onModeChanged(0);}}
}
