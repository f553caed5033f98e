/*
 * Lists files the user has added, stored as LocalFileAdded rows through LitePal, with search,
 * open, share, rename and delete. Pickers and a file browser return paths through activity result
 * launchers to addFiles, which saves or refreshes rows by path; reloadFiles queries on a worker
 * thread and posts the rows to the main-thread handler, which fills the adapter and switches
 * between content and empty views. selectionMode is shared by the adapter callback, the toolbar
 * and ModeListener, and applySelectionMode keeps them aligned. Picking, opening, deleting,
 * renaming and sharing check storage permission first; all but sharing then start
 * requestStoragePermission.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V2PermissionActivity;
import com.sd.quantum.ble.activity.V3AllFileActivity;
import com.sd.quantum.ble.activity.V5MainActivity;
import com.sd.quantum.ble.imagepicker.AudioSelectActivity;
import com.sd.quantum.ble.imagepicker.PhotoEntity;
import com.sd.quantum.ble.imagepicker.PhotoSelectActivity;
import com.sd.quantum.ble.imagepicker.VideoSelectActivity;
import com.sd.quantum.ble.table.LocalFileAdded;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import org.litepal.LitePal;

/**
 * Buttons register this fragment as their click listener, and their view ids are branched on in
 * onViewClicked.
 */
public class LocalFileFragment extends BleFragment {

    public View rootView = null;
    public TextView selectionLabel;
    public EditText searchInput;
    public ListView listView;
    public View footerView, bottomPanel, shareButton, deleteButton, editButton, addButton;
    public LocalFileAdapter adapter;
    public ModeListener modeListener;
    /**
     * Set by requestStoragePermission to the requested follow-up action; every caller here passes
     * EMPTY.
     */
    public PendingAction pendingAction = PendingAction.EMPTY;
    public View selectionBar;
    public View contentView, emptyView;

    /**
     * Shared by the photo, video and audio pickers; every result goes to onPhotosPicked.
     */
    public ActivityResultLauncher photoPickerLauncher;
    public ActivityResultLauncher permissionLauncher;
    public ActivityResultLauncher<Intent> shareLauncher;
    public ActivityResultLauncher<Intent> allFileLauncher;
    /**
     * Bound to the main looper so the list built on reloadFiles' worker thread reaches the views
     * on the UI thread; only message code 600 is handled.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 600) {
                List<LocalFileAdded> data = (List<LocalFileAdded>) msg.obj;
                boolean hasData = data != null && !data.isEmpty();
                // Rows always show the content view; no rows defer to checkEmptyState, which also
                // weighs the search text.
                if (hasData) {
                    showContent(true);
                } else {
                    checkEmptyState();
                }
                if (adapter != null) {
                    // From reloadFiles data is never null, since removeMissingFiles returns a new
                    // list; an empty list is passed on too.
                    adapter.setItems(data);
                }
            }
        }
    };

    public final LocalFileAdapter.ItemActionListener itemActionListener = new LocalFileAdapter.ItemActionListener() {
        @Override
        public void onItemAction(int position, LocalFileAdded item) {
            // A row tap opens the file; the position is not used.
            openFile(item);
        }
    };
    /**
     * 0 is plain browsing and any other value a selection mode; the adapter callback forces 2 when
     * every row is selected.
     */
    public int selectionMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launchers are registered here because AndroidX requires registration no later than
        // onCreate.
        photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onPhotosPicked(result));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onSettingsResult(result));
        shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onShareResult(result));
        allFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onFilesSelected(result));

    }

    /**
     * Reads path strings under "SELECT_FILE_KEY" from the browser's result and passes them to
     * addFiles; a non-OK result, no intent or an empty list changes nothing.
     */
    private void onFilesSelected(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent intent = result.getData();
        if (intent == null) {
            return;
        }
        ArrayList<String> files = intent.getStringArrayListExtra("SELECT_FILE_KEY");
        if (files == null || files.isEmpty()) {
            return;
        }
        addFiles(files);
    }

    private void onShareResult(ActivityResult result) {
        // Any share outcome, cancel included, puts the adapter back into mode 0.
        if (adapter != null) adapter.setMode(0);
    }

    private void onSettingsResult(ActivityResult result) {
        new StringBuilder().append("请求结果：").append(result.getResultCode());
        // Codes 200, 201 and a cancel all schedule a permission recheck 200 ms later on a new
        // Handler bound to the current thread's looper; other codes are ignored.
        if (result.getResultCode() == 200
                || result.getResultCode() == 201
                || result.getResultCode() == Activity.RESULT_CANCELED) {
            new Handler().postDelayed(() -> refreshAfterPermission(), 200L);
        }
    }

    private void refreshAfterPermission() {
        if (isPermissionGranted()) {
            PendingAction action = PendingAction.LOAD_FILE;
        }
    }

    private void onPhotosPicked(ActivityResult result) {
        // Keeps only the path of each PhotoEntity under "PHOTO_LIST" and hands them to addFiles,
        // which drops any camera entry; a non-OK result or empty list does nothing.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        ArrayList<PhotoEntity> photos = (ArrayList<PhotoEntity>) data.getSerializableExtra("PHOTO_LIST");
        if (photos == null || photos.size() == 0) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (PhotoEntity photo : photos) {
            paths.add(photo.getPath());
        }
        addFiles(paths);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is inflated and wired once and kept in rootView, so a recreated view
        // reuses it with its listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_local_file, container, false);
            emptyView = rootView.findViewById(R.id.empty_view);
            contentView = rootView.findViewById(R.id.content_view);
            listView = rootView.findViewById(R.id.lv_local_file);
            footerView = rootView.findViewById(R.id.footer_view);
            selectionBar = rootView.findViewById(R.id.ll_title);
            selectionLabel = rootView.findViewById(R.id.tv_title);
            searchInput = rootView.findViewById(R.id.et_input);
            addButton = rootView.findViewById(R.id.fl_more);
            bottomPanel = rootView.findViewById(R.id.ll_menu);
            shareButton = rootView.findViewById(R.id.fl_share);
            deleteButton = rootView.findViewById(R.id.fl_delete);
            editButton = rootView.findViewById(R.id.fl_edit);

            attachModeListener();
            rootView.findViewById(R.id.fl_image).setOnClickListener(this);
            rootView.findViewById(R.id.fl_video).setOnClickListener(this);
            rootView.findViewById(R.id.fl_file).setOnClickListener(this);
            rootView.findViewById(R.id.fl_cancel).setOnClickListener(this);
            rootView.findViewById(R.id.iv_close).setOnClickListener(this);
            selectionLabel.setOnClickListener(this);
            addButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            searchInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Every edit reruns the query, which also leaves selection mode.
                    reloadFiles();
                }
            });
        }
        // A new empty adapter is set on every call; its rows arrive from the next reloadFiles, run
        // in onStart and on each search edit.
        adapter = new LocalFileAdapter(getContext(), new ArrayList<>(), selectionChangeListener, itemActionListener);
        listView.setAdapter(adapter);
        // Starts in the normal state: add button shown, action panel hidden, delete and share
        // fully opaque.
        updateToolbarMode(true, 1F, 1F);
        return rootView;
    }

    public final void attachModeListener() {
        try {
            if (modeListener == null) {
                // The host must be V5MainActivity; any other host makes the cast throw, which is
                // logged and leaves modeListener null, so mode changes reach no one.
                V5MainActivity mainActivity = ((V5MainActivity) getActivity());
                if (mainActivity != null) {
                    modeListener = mainActivity.getModeListener();
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground leaves selection mode.
        applySelectionMode(0);
    }

    @Override
    public void onViewClicked(View view, int id) {
        if (id == R.id.fl_more) {
            // The add menu's choices are handled by addMenuListener.
            MenuDialog.show(getContext(), addMenuListener);
        } else if (id == R.id.fl_image) {
            // 1 and 2 are launchPicker's photo and video types.
            launchPicker(1);
        } else if (id == R.id.fl_video) {
            launchPicker(2);
        } else if (id == R.id.fl_file) {
            Intent intent = new Intent(getContext(), V3AllFileActivity.class);
            allFileLauncher.launch(intent);
        } else if (id == R.id.fl_delete) {
            deleteSelected();
        } else if (id == R.id.fl_share) {
            shareSelected();
        } else if (id == R.id.fl_edit) {
            editSelected();
        } else if (id == R.id.fl_cancel) {
            // Cancel hands control to the activity's back handling.
            requireActivity().onBackPressed();
        } else if (id == R.id.iv_close) {
            applySelectionMode(0);
        } else if (id == R.id.tv_title) {
            // Tapping the title steps to the mode SelectionHelper.nextMode picks after the current
            // one.
            applySelectionMode(SelectionHelper.nextMode(selectionMode));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is queried afresh on every start.
        reloadFiles();
    }

    /**
     * Works on exactly one selection: none or several show a message, and the uuid is looked up
     * again so a row deleted meanwhile reports not found.
     */
    public final void shareSelected() {
        List<String> keys = adapter.getSelectedKeys();
        if (keys == null || keys.isEmpty()) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        if (keys.size() > 1) {
            showMessage("不能分享多条", false);
            return;
        }
        LocalFileAdded item = LitePal.where("uuid = ?", keys.get(0)).findFirst(LocalFileAdded.class);
        if (item == null) {
            showMessage(AppConstants.ERR_NOT_FOUND, false);
            return;
        }
        shareFile(item.getPath());
    }

    public final void deleteSelected() {
        // Without permission the request flow starts and nothing is deleted, even if rows are
        // selected.
        if (!isPermissionGranted()) {
            requestStoragePermission(PendingAction.EMPTY, "");
            return;
        }
        List<String> keys = adapter.getSelectedKeys();
        if (keys == null || keys.isEmpty()) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        // The lambda captures keys, so the rows selected at the tap are the ones deleted on
        // confirm.
        ConfirmDialog.showConfirmDialog(getContext(), AppConstants.CONFIRM_DELETE, () -> deleteByUuids(keys));
    }

    private void deleteByUuids(List<String> keys) {
        // Only database rows are removed; the files on disk stay, and a uuid with no row is
        // skipped.
        for (String key : keys) {
            LocalFileAdded record = LitePal.where("uuid = ?", key).findFirst(LocalFileAdded.class);
            if (record != null) {
                record.delete();
            }
            reloadFiles();
        }
    }

    public final void addFiles(List<String> files) {
        // One timestamp serves the whole batch, so files added together share their create and
        // update times.
        String now = TimeFormatter.now();
        boolean added = false;
        boolean hasUnsupported = false;
        for (String filePath : files) {
            // A camera entry is skipped, so it is never saved as a file.
            if (MediaUtil.isCameraEntry(filePath)) {
                continue;
            }
            if (FileTypes.isSupportedFile(filePath)) {
                LocalFileAdded existing = LitePal.where("path = ?", filePath)
                        .findFirst(LocalFileAdded.class);
                LocalFileAdded record;
                // A path already stored only gets update_time set to now, moving it to the top of
                // the newest-first list instead of duplicating it.
                if (existing != null) {
                    record = existing;
                    record.setUpdate_time(now);
                } else {
                    record = new LocalFileAdded();
                    // A new row gets a random 32-character uuid: the 36-character UUID text with
                    // its four dashes removed.
                    record.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                    record.setCreate_time(now).setUpdate_time(now)
                            .setPath(filePath)
                            .setName(FileUtils.getFileName(filePath));
                }
                record.save();
                added = true;
            } else {
                // Unsupported paths are not saved; a single delayed hint covers all of them.
                hasUnsupported = true;
            }
        }
        // The success text is shown when at least one file was saved.
        showMessage(added ? getString(R.string.add_file_success) : getString(R.string.file_add_failed), false);
        if (hasUnsupported) {
            // The hint follows 1 s after the result message instead of at the same moment.
            handler.postDelayed(() -> showInvalidFileHint(), 1000L);
        }
        reloadFiles();
    }

    private void showInvalidFileHint() {
        // The hint is dropped once the fragment has left its screen.
        if (!isAdded()) return;
        showMessage(getString(R.string.unknow_file), false);
    }

    /**
     * Type 1 opens the photo picker, 2 the video picker and 3 the audio picker, all through
     * photoPickerLauncher; other values do nothing.
     */
    public final void launchPicker(int type) {
        if (!isPermissionGranted()) {
            requestStoragePermission(PendingAction.EMPTY, "");
            return;
        }
        if (photoPickerLauncher == null) {
            return;
        }
        if (type == 1) {
            Intent intent = new Intent(getContext(), PhotoSelectActivity.class);
            photoPickerLauncher.launch(intent);
        } else if (type == 2) {
            Intent intent = new Intent(getContext(), VideoSelectActivity.class);
            photoPickerLauncher.launch(intent);
        } else if (type == 3) {
            Intent intent = new Intent(getContext(), AudioSelectActivity.class);
            photoPickerLauncher.launch(intent);
        }
    }

    public final void shareFile(String path) {
        // Permission is only checked here, not requested; FileShare reports through
        // permissionCallback and the share screen returns through shareLauncher.
        if (!isPermissionGranted()) {
            showMessage(AppConstants.ERR_PERMISSION_REQUIRED, false);
            return;
        }
        FileShare.share(getContext(), permissionCallback, path, shareLauncher);
    }

    public final FileShare.Callback permissionCallback = (errorCode, message) -> {
        // Codes from FileShare: 700 keeps a retry progress message up, 600 hides progress and
        // shows the denied message, 500 only hides progress; others are ignored.
        if (errorCode == 700) {
            updateProgress(getActivity(), AppConstants.MSG_PERMISSION_RETRY, false, true);
        } else if (errorCode == 600) {
            hideProgress(true);
            showMessage(AppConstants.MSG_PERMISSION_DENIED, false);
        } else if (errorCode == 500) {
            hideProgress(true);
        }
    };

    public final void openFile(LocalFileAdded item) {
        if (!isPermissionGranted()) {
            requestStoragePermission(PendingAction.EMPTY, item.getPath());
            return;
        }
        if (item == null) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        String path = item.getPath();
        // A record with an empty path or a path no longer on disk is offered for removal from the
        // list instead of opened; an existing file goes to FileOpener with its uuid.
        if (TextUtils.isEmpty(path)) {
            confirmDelete(item, AppConstants.FILE_MISSING);
            return;
        }
        if (!new File(path).exists()) {
            confirmDelete(item, AppConstants.FILE_MISSING);
            return;
        }
        FileOpener.open(getContext(), item.getPath(), item.getUuid());
    }

    public final void confirmDelete(LocalFileAdded item, String message) {
        if (!isPermissionGranted()) {
            requestStoragePermission(PendingAction.EMPTY, item.getPath());
            return;
        }
        ConfirmDialog.showConfirmDialog(getContext(), message, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Removes every row with this uuid from the database only, then reloads; no file
                // is deleted.
                LitePal.deleteAll(LocalFileAdded.class, "uuid = ?", item.getUuid());
                reloadFiles();
            }
        });
    }

    /**
     * visible true is the normal state with the add button shown and the action panel hidden,
     * false swaps them; the alphas apply only when both views exist, and the listener is told
     * selection is active when visible is false.
     */
    public final void updateToolbarMode(boolean visible, float deleteAlpha, float shareAlpha) {
        if (bottomPanel != null && addButton != null) {
            addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            bottomPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
            deleteButton.setAlpha(deleteAlpha);
            shareButton.setAlpha(shareAlpha);
        }
        if (modeListener != null) {
            modeListener.onModeChanged(!visible);
        }
    }

    public final void updateSelectionUi() {
        // Needs the views from onCreateView: selectionLabel and selectionBar are used without null
        // checks.
        selectionLabel.setText(SelectionHelper.labelFor(getContext(), selectionMode));
        selectionBar.setVisibility(selectionMode != 0 ? View.VISIBLE : View.GONE);
        if (modeListener != null) {
            modeListener.onModeChanged(selectionMode != 0);
        }

        if (listView != null) {
            ViewGroup.MarginLayoutParams listParams =
                    (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            // In mode 0 the list keeps 60 dp free at the bottom and the panel sits 90 dp up; in a
            // selection mode the list margin is 0 and the panel drops to 38 dp.
            listParams.bottomMargin = selectionMode == 0 ? dpToPx(60) : 0;
            listView.setLayoutParams(listParams);
        }

        if (bottomPanel != null) {
            ViewGroup.MarginLayoutParams panelParams =
                    (ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams();
            panelParams.bottomMargin = selectionMode != 0 ? dpToPx(38) : dpToPx(90);
            bottomPanel.setLayoutParams(panelParams);
        }
    }

    public final int dpToPx(int value) {
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: 60 dp at density 2.75 is 165 px, while 38 dp at 2.625 is 99.75 and
        // becomes 99.
        return (int) (value * density);
    }

    public final void checkEmptyState() {
        // Runs when the last query found no rows: with no search text the empty view shows; with
        // text the whole table is checked, so a search with no match still keeps the content area
        // while any record exists.
        boolean queryEmpty = TextUtils.isEmpty(searchInput.getText().toString().trim());
        if (queryEmpty) {
            showContent(false);
        } else {
            List<LocalFileAdded> all =
                    LitePal.order("update_time desc").find(LocalFileAdded.class);
            boolean hasData = all != null && !all.isEmpty();
            showContent(hasData);
        }
    }

    public final void showContent(boolean hasData) {
        // Shows exactly one of the content and empty views, and does nothing before onCreateView
        // has found them.
        if (contentView != null && emptyView != null) {
            contentView.setVisibility(hasData ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }

    public final void reloadFiles() {
        // Resetting mode first means every reload, including each search keystroke, drops any
        // selection.
        applySelectionMode(0);
        // The text is read on the calling thread before the worker starts, since views belong to
        // the UI thread.
        String query = searchInput.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(query)) {
                    List<LocalFileAdded> all =
                            LitePal.order("update_time desc").find(LocalFileAdded.class);
                    Message.obtain(handler, 600, removeMissingFiles(all)).sendToTarget();
                } else {
                    // The text goes in as a bound parameter between % signs, so it matches
                    // anywhere in the name, and any % or _ typed by the user act as LIKE
                    // wildcards.
                    List<LocalFileAdded> filtered =
                            LitePal.where("name like ?", "%" + query + "%")
                                    .order("update_time desc")
                                    .find(LocalFileAdded.class);
                    Message.obtain(handler, 600, removeMissingFiles(filtered)).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Keeps rows whose path FileTypes accepts and deletes the rest from the database as a side
     * effect, on the reload worker thread; null or empty input yields a new empty list.
     */
    public final List<LocalFileAdded> removeMissingFiles(List<LocalFileAdded> items) {
        List<LocalFileAdded> result = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (LocalFileAdded item : items) {
                if (FileTypes.isSupportedFile(item.getPath())) {
                    result.add(item);
                } else {
                    item.delete();
                }
            }
        }
        return result;
    }

    public final SelectionHelper.SelectionListener selectionChangeListener =
            new SelectionHelper.SelectionListener() {
                @Override
                public void onSelectionChanged(int mode, int selectedCount, Set<String> keys, boolean allSelected) {
                    // Records the mode, 2 when all rows are selected, then sets buttons by count:
                    // 0 hides the panel and shows add, 1 shows edit, share, delete and the footer,
                    // more than 1 keeps only delete, matching the single-record rule of
                    // shareSelected and editSelected.
                    selectionMode = allSelected ? 2 : mode;
                    updateSelectionUi();
                    if (selectedCount == 0) {
                        bottomPanel.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                    } else if (selectedCount == 1) {
                        bottomPanel.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.GONE);
                        footerView.setVisibility(View.VISIBLE);
                    } else if (selectedCount > 1) {
                        bottomPanel.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        footerView.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                    }
                }
            };
    public final MenuDialog.Listener addMenuListener =
            new MenuDialog.Listener() {
                @Override
                public void onMenuSelected(int actionId) {
                    // Menu ids 1 and 2 open the photo and video pickers and 3 the file browser.
                    if (actionId == 1) {
                        launchPicker(1);
                    } else if (actionId == 2) {
                        launchPicker(2);
                    } else if (actionId == 3) {
                        Intent intent = new Intent(getContext(), V3AllFileActivity.class);
                        allFileLauncher.launch(intent);
                    }
                }
            };

    public void showRenameDialog(LocalFileAdded item) {
        if (!isPermissionGranted()) {
            requestStoragePermission(PendingAction.EMPTY, item.getPath());
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The dialog starts with the current name minus its extension, and the entered text goes
        // to renameFile.
        String baseName = FileTypes.stripExtension(item.getName());
        InputDialogHelper.showInputDialog(context,
                StringResolver.resolve(context, R.string.edit, "输入名称"),
                "",
                baseName,
                inputValue -> renameFile(item, inputValue));
    }

    private void renameFile(LocalFileAdded item, String inputName) {

        String filePath = item.getPath();

        // Empty input and text failing FileTypes.validNamePattern are refused before any file
        // work.
        if (TextUtils.isEmpty(inputName)) {
            showMessage(AppConstants.ERR_EMPTY_NAME, false);
            return;
        }
        Matcher matcher = FileTypes.validNamePattern.matcher(inputName);
        if (!matcher.matches()) {
            showMessage(AppConstants.ERR_INVALID_NAME, false);
            return;
        }


        // The old extension is kept: if FileUtils gives pdf for /storage/docs/old.pdf, input
        // report becomes report.pdf at /storage/docs/report.pdf.
        String newName = inputName + "." + FileUtils.getFileExtension(filePath);

        String oldFile = filePath;
        File source = new File(filePath);
        String parentDir = source.getParent();
        if (parentDir == null) {
            showMessage(AppConstants.ERR_NOT_FOUND, false);
            return;
        }
        // A slash is added only when missing; the root parent "/" of /old.pdf already ends with
        // one.
        if (!parentDir.endsWith("/")) {
            parentDir = parentDir + "/";
        }

        String newFile = parentDir + newName;
        File target = new File(parentDir + newName);

        // The name check is case-insensitive across every row in any folder, so report.pdf is
        // refused if Report.PDF is listed anywhere, while the file check only looks in the target
        // folder.
        if (LitePal.where("lower (name)  = ?", newName.toLowerCase()).findFirst(LocalFileAdded.class) != null) {
            showMessage(AppConstants.ERR_NAME_EXISTS, false);
        } else if (target.exists()) {
            showMessage(AppConstants.ERR_FILE_EXISTS, false);
        } else {
            // The row is changed only after FileUtils.rename succeeds, so a failed rename leaves
            // the row pointing at the old file.
            if (!FileUtils.rename(oldFile, newName)) {
                showMessage(AppConstants.RENAME_FAILED, false);
            } else {
                // The row keeps its uuid; its name, path and update_time change, so it moves to
                // the top of the list.
                item.setUpdate_time(TimeFormatter.now());
                item
                        .setName(newName)
                        .setPath(newFile)
                        .save();
                showMessage(AppConstants.RENAME_SUCCESS, false);
                reloadFiles();
            }
        }
    }

    public final void editSelected() {
        // Same single-selection rule as shareSelected; selection mode is left before the rename
        // dialog opens, and showRenameDialog checks permission again.
        List<String> keys = adapter.getSelectedKeys();
        if (keys == null || keys.isEmpty()) {
            showMessage(AppConstants.NOTHING_SELECTED, false);
            return;
        }
        if (keys.size() > 1) {
            showMessage("不能编辑多条", false);
            return;
        }
        LocalFileAdded item = LitePal.where("uuid = ?", keys.get(0)).findFirst(LocalFileAdded.class);
        if (item == null) {
            showMessage(AppConstants.ERR_NOT_FOUND, false);
            return;
        }
        if (!isPermissionGranted()) {
            requestStoragePermission(PendingAction.EMPTY, item.getPath());
            return;
        }
        applySelectionMode(0);
        showRenameDialog(item);
    }

    public final void applySelectionMode(int mode) {
        // The one place a mode change reaches both the views and the adapter; the adapter step is
        // skipped until onCreateView has built it.
        selectionMode = mode;
        updateSelectionUi();
        if (adapter != null) {
            adapter.setMode(selectionMode);
        }
    }

    public final void requestStoragePermission(PendingAction action, String data) {
        // pendingAction is stored even when no activity is attached and nothing else happens.
        pendingAction = action;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // From Android 11 (API 30) a confirm dialog leads to the app's own all-files-access
        // settings page, falling back to the general list if that launch throws; both return
        // through permissionLauncher to onSettingsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Context finalActivity = getContext();
            if (finalActivity == null) {
                return;
            }
            ConfirmDialog.showConfirmDialog(finalActivity,
                    finalActivity.getString(R.string.manage_permission_tip),
                    new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                permissionLauncher.launch(intent);
                            } catch (Exception e) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    permissionLauncher.launch(intent);
                                } catch (Exception e2) {
                                    showMessage(AppConstants.ERR_PERMISSION_REQUIRED, false);
                                    LogHelper.logError(e2);
                                }
                            }
                        }
                    });
        } else {
            // Before Android 11, nothing happens if storage permission is already held; permission
            // state 1 only shows a message, any other state opens V2PermissionActivity for
            // STORAGE_MEDIA.
            if (!BluetoothChecks.hasStoragePermission(activity)) {
                int state = BluetoothChecks.getPermissionState("STORAGE_MEDIA");
                if (state == 1) {
                    showMessage(AppConstants.ERR_PERMISSION_REQUIRED, false);
                } else {
                    Intent intent = new Intent(activity, V2PermissionActivity.class)
                            .putExtra("PERMISSION_TYPE", "STORAGE_MEDIA");
                    permissionLauncher.launch(intent);
                }
            }

        }

    }

    /**
     * Receives true while a selection mode or the action panel is active; updateToolbarMode and
     * updateSelectionUi both call it.
     */
    public interface ModeListener {
        void onModeChanged(boolean selectionMode);
    }

    public enum PendingAction {
        LOAD_FILE,
        SHARE,
        EMPTY
    }

}
