/*
 * Lists stored LocalSpeechText records from LitePal, newest first and filtered by a search box,
 * and lets the user open, rename, share or delete them. Every load goes through reloadList. It
 * posts a Runnable to the main-looper handler, and that Runnable queries the table and sends
 * message 100 back to the same handler, where the adapter is refilled and either the list or the
 * empty layout is shown. Rename and delete run only when hasAllFilesAccess() passes, and then
 * reload. The add button works through record and storage permission checks before it opens the
 * speech-text screen.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.sd.quantum.ble.table.LocalSpeechText;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.BluetoothChecks;
import unnamed.ConfirmDialog;
import unnamed.SelectableListAdapter;
import unnamed.ShareUtils;
import unnamed.FileUtils;
import unnamed.MessageIds;
import unnamed.SimpleTextWatcher;
import unnamed.SpeechListAdapter;
import unnamed.SpeechTextFiles;

public class V3SttListActivity extends BaseActivity {

    public View backgroundView;
    public ListView listView;
    public View emptyView;
    public EditText searchInput = null;
    public TextView deleteButton;
    public SpeechListAdapter adapter;
    public ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Set on the first onResume, so the list loads once even when the refresh flag is clear.
     */
    public boolean initialized = false;
    /**
     * Runs on the main looper. Message 100 carries the List<LocalSpeechText> built by reloadTask
     * in msg.obj, and any other what value is ignored.
     */
    public final Handler handler = new Handler(
        Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (
                msg.what == 100
            ) {

                // Drops a message that arrives before initViews has created the adapter.
                if (adapter == null) {
                    return;
                }

                List<LocalSpeechText> files =
                    (List<LocalSpeechText>) msg.obj;

                // Resets the adapter to mode 0, the same reset clearSelection makes, before the
                // new rows replace the old ones.
                adapter.onModeChanged(0);
                adapter.setData(files);

                // A null list counts as empty. For example, a search key containing "%" yields an
                // empty ArrayList, so the empty layout shows and the ListView is hidden.
                boolean empty =
                    files == null || files.isEmpty();

                if (emptyView != null && listView != null) {
                    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    /**
     * Rename sheet state is rebuilt on each showRenameSheet call, and confirmRename reads the new
     * name from the latest editTextView.
     */
    public BottomSheetDialog dialog;
    public View sheetView;
    public EditText editTextView;

    /**
     * The most recently posted load, kept so that the next reloadList can remove it from the
     * handler if it has not run yet.
     */
    public Runnable reloadTask = null;

    /**
     * Called by the adapter when the selection changes. The delete button shows only while at
     * least one row is selected: a selectedCount of 0 hides it and 2 shows it.
     */
    public final SelectableListAdapter.SelectionListener selectionListener = (mode, selectedCount, uuids, allSelected) -> {

                if (deleteButton != null) {
                    deleteButton.setVisibility(
                        selectedCount > 0
                            ? View.VISIBLE
                            : View.GONE
                    );
                }
    };

    // The rows of SpeechListAdapter have no share, rename or delete buttons: only a tap (open) comes here.
    public final SpeechListAdapter.SpeechTextListener itemListener =
        new SpeechListAdapter.SpeechTextListener() {

            public void onRename(int position, LocalSpeechText file) {

                showRenameSheet(file);
            }

            // Sharing requires hasAllFilesAccess(). Without it, only the storage-permission
            // message appears.
            public void onShare(int position, LocalSpeechText file) {

                if (hasAllFilesAccess()) {

                    ShareUtils.shareVoiceFile(
                        V3SttListActivity.this,
                        file.getPath(),
                        "",
                        null
                    );

                } else {
                    showMessage(MessageIds.storagePermissionRequired, false);
                }
            }

            @Override
            public void onItemAction(int position, LocalSpeechText file) {

                Intent intent = new Intent(
                    V3SttListActivity.this,
                    V5SpeechDetailActivity.class
                );

                intent.putExtra(
                    "IM_UUID",
                    file.getUuid()
                );

                intent.putExtra(
                    "record_type",
                    "wav"
                );

                startActivity(intent);
            }

            public void onDelete(int position, LocalSpeechText file) {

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

        setContentView(R.layout.v3_speech_list_view);

        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.addBtn).setOnClickListener(this);

        findViewById(R.id.closeBtn).setOnClickListener(this);

        findViewById(R.id.searchBtn).setOnClickListener(this);

        findViewById(R.id.deleteBtn).setOnClickListener(this);

        backgroundView = findViewById(R.id.rootBg);

        deleteButton = findViewById(R.id.deleteBtn);

        deleteButton.setOnClickListener(this);

        searchInput = findViewById(R.id.searchInput);

        listView = findViewById(R.id.listView);

        emptyView = findViewById(R.id.emptyLayout);

        // Starts empty, and rows arrive only through the handler's message 100.
        adapter = new SpeechListAdapter(
            this,
            new ArrayList<>(), selectionListener, itemListener
        );

        listView.setAdapter(adapter);

        // registerForActivityResult must be called before the activity reaches STARTED. The result
        // callback is empty, so coming back from a settings or permission screen does not resume
        // the action; the user has to tap again.
        activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            }
        );

        // Every text change calls reloadList, which removes a pending load that has not run yet,
        // so fast typing does not queue one query per key.
        searchInput.addTextChangedListener(
            new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(
                    Editable s
                ) {

                    super.afterTextChanged(s);

                    reloadList();
                }
            }
        );

        applyBackground();
    }

    /**
     * The background is built from a single colour string: one colour fills it.
     */
    public final void applyBackground() {

        List<String> colors = new ArrayList<>();
        colors.add(
            getString(R.string.V3_bg_gradient_1)
        );

        GradientDrawable background = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException if the string resource is not a colour
        // it accepts, such as #RRGGBB or #AARRGGBB.
        background.setColor(Color.parseColor(colors.get(0)));
        backgroundView.setBackground(background);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The list loads on the first resume, and again only when a rename has set
        // SpeechTextFiles.needsRefresh. Deletes and renames made here reload directly.
        if (!initialized
            || SpeechTextFiles.needsRefresh) {

            reloadList();

            // The flag is cleared after the reload is posted, so one rename elsewhere causes a
            // single reload here.
            SpeechTextFiles.needsRefresh = false;

            initialized = true;
        }
    }

    /**
     * Does not query directly. It replaces any pending reloadTask with a new one posted to the
     * handler, and the search text is read when that task runs, not when reloadList is called.
     */
    public final void reloadList() {

        handler.removeCallbacks(
            reloadTask
        );

        reloadTask = new Runnable() {

            @Override
            public void run() {

                // The key stays empty without a search box, giving the pattern "%%", which in SQL
                // LIKE matches every non-null name.
                String key = "";

                if (searchInput != null) {

                    // Any exception while reading the text leaves the key empty, which lists all
                    // records.
                    try {
                        key =
                            searchInput.getText()
                                .toString()
                                .trim();
                    } catch (Exception ignored) {
                    }
                }

                List<LocalSpeechText> result =
                    new ArrayList<>();

                // a search text containing "%" yields an empty list
                if (!key.contains("%")) {

                    // For example, the key "meet" gives "%meet%", which matches a name such as
                    // "team meeting". Rows come back with the largest time first.
                    result = LitePal
                        .where("name like ?",
                            "%" + key + "%")
                        .order("time desc")
                        .find(
                            LocalSpeechText.class
                        );
                }

                // The adapter is not touched here; the result goes to handleMessage as message
                // 100.
                handler.obtainMessage(
                    100,
                    result
                ).sendToTarget();
            }
        };

        handler.post(reloadTask);
    }

    /**
     * Flips the search box between VISIBLE and GONE. Hiding it clears the text first, and that
     * change reaches the watcher from initViews, which reloads the unfiltered list. Showing it
     * keeps the current list until the user types.
     */
    public final void toggleSearch() {

        if (searchInput == null
            || adapter == null) {
            return;
        }

        int v =
            (
                searchInput.getVisibility() ==
                    View.VISIBLE
            )
                ? View.GONE
                : View.VISIBLE;

        if (v == View.GONE) {
            searchInput.setText("");
        }

        adapter.onModeChanged(0);

        searchInput.setVisibility(v);
    }

    public final void clearSelection() {

        if (adapter != null) {
            adapter.onModeChanged(0);
        }
    }

    /**
     * The checks run in a fixed order, and each failing one returns early: record permission
     * first, then all-files access on API 30 (R) and later, or storage permission below it.
     * V5SpeechTextActivity opens only when every check passes, and granting a permission along the
     * way does not continue to it.
     */
    public final void requestStorageAndOpen() {

        if (!BluetoothChecks.hasRecordPermission(this)) {
            // A permission state of 1 only shows the message. Any other value opens
            // V2PermissionActivity for RECORD.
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
                    // The package-specific settings screen is tried first. If launching it throws,
                    // the general all-files-access screen is tried, and the message appears only
                    // if that also throws.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    activityLauncher.launch(intent);
                }catch (Exception e){
                    try{
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        activityLauncher.launch(intent);
                    }catch (Exception t){
                        showMessage(MessageIds.storagePermissionRequired, false);
                    }
                }
                return;
            }
        }else{
            if (!BluetoothChecks.hasStoragePermission(this)) {
                // Below API 30, STORAGE_MEDIA is handled like RECORD above, except that the
                // permission screen goes through activityLauncher.
                if (BluetoothChecks.getPermissionState("STORAGE_MEDIA") == 1) {
                    showMessage(MessageIds.storagePermissionRequired, false);
                } else {
                    Intent intent = new Intent(this, V2PermissionActivity.class).putExtra("PERMISSION_TYPE", "STORAGE_MEDIA");
                    activityLauncher.launch(intent);
                }
                return;
            }
        }

        Intent intent = new Intent(this, V5SpeechTextActivity.class);
        startActivity(intent);
    }

    /**
     * For each uuid, loads the first matching row, deletes its file on disk, then deletes the row;
     * a uuid with no row is skipped. The mode reset and reloadList run on every pass, and since
     * reloadList removes its pending task, passes whose reloads have not yet run collapse into
     * one.
     */
    private void deleteSelected(List<String> selected) {

        if (hasAllFilesAccess()) {
            for (String uuid : selected) {
                LocalSpeechText file = LitePal.where("uuid = ?", uuid).findFirst(LocalSpeechText.class);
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

    private void deleteItem(LocalSpeechText file) {

        if (hasAllFilesAccess()) {
            // The file at the record's path is removed before the database row, then the list
            // reloads.
            FileUtils.deleteFile(file.getPath());
            file.delete();
            reloadList();
        } else {
            showMessage(MessageIds.storagePermissionRequired, false);
        }
    }

    /**
     * Builds a new sheet on every call and replaces dialog, sheetView and editTextView with it.
     */
    public void showRenameSheet(LocalSpeechText file) {

        dialog =
            new BottomSheetDialog(
                this,
                R.style.V3WavBottomSheet
            );

        sheetView = LayoutInflater
            .from(this)
            .inflate(
                R.layout.v3_wav_rename_sheet,
                null
            );

        editTextView =
            sheetView.findViewById(R.id.nameInput);

        String name = file.getName();

        String base = name;

        // drop the four-character file extension
        if (name != null && name.length() > 4) {

            // For example, "memo.txt" (8 characters) becomes "memo". A name of four characters or
            // fewer is shown unchanged.
            base = name.substring(
                0,
                name.length() - 4
            );
        }

        editTextView.setText(base);

        sheetView.findViewById(R.id.cancelBtn)
            .setOnClickListener(
                v -> dismissSheet(v)
            );

        // The lambda captures file, so the sheet renames the record it was opened for.
        sheetView.findViewById(R.id.confirmBtn)
            .setOnClickListener(
                v -> confirmRename(file, v)
            );

        dialog.setContentView(sheetView);

        dialog.show();
    }

    private void dismissSheet(View v) {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the trimmed input to SpeechTextFiles.rename and shows its message whatever the
     * outcome; the list reloads only on success. The sheet is dismissed on every path, including
     * when access is missing.
     */
    private void confirmRename(LocalSpeechText file, View v) {

        if (hasAllFilesAccess()) {

            String name =
                editTextView.getText()
                    .toString()
                    .trim();

            RenameResult result = SpeechTextFiles.rename(this, file, name);

            showMessage(result.message, false);

            if (result.success) {
                reloadList();
            }

        } else {
            showMessage(MessageIds.storagePermissionRequired, false);
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void confirmDelete(LocalSpeechText file) {

        // Deletion runs only from the dialog's confirm callback.
        ConfirmDialog.showConfirmDialog(
            this,
            MessageIds.deleteConfirm,
            () -> deleteItem(file)
        );
    }

    /**
     * The selected uuid list is read before the dialog opens and is captured by the callback. A
     * null or empty selection stops with the noSelection message and no dialog.
     */
    public void onDeleteSelected() {

        List<String> selected =
            adapter.getSelectedUuids();

        if (selected == null
            || selected.isEmpty()) {

            showMessage(MessageIds.noSelection, false);

            return;
        }

        ConfirmDialog.showConfirmDialog(
            this,
            MessageIds.deleteConfirm,
            () -> deleteSelected(selected)
        );
    }

    @Override
    public void onClick(View v) {

        // Each of the five ids registered in initViews maps to one action, and other ids fall
        // through with no effect.
        switch (v.getId()) {

            case R.id.back:
                onBackPressed();
                break;

            case R.id.addBtn:
                requestStorageAndOpen();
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
