/*
 * Shows one locally stored file by name and lets the user share it, export it, rename it or delete
 * its database row. The file path comes from the PREVIEW_MEDIA_PATH intent extra and is used by
 * share and export. The row key comes from LOCAL_DB_UUID and is used by rename and delete, which
 * work on the LitePal LocalFileAdded table. A rename changes the file on disk first and then the
 * row, so the two stay in step when either step refuses. Export results come back asynchronously
 * through resultListener.
 */
package com.sd.quantum.ble.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalFileAdded;

import java.io.File;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.ExportHelper;
import unnamed.FileTypes;
import unnamed.FileUtils;
import unnamed.InputDialogHelper;
import unnamed.RecordUtil;
import unnamed.ShareUtils;
import unnamed.StringResolver;
import unnamed.TimeFormatter;

public class V3OtherFileActivity extends BaseActivity {

    public String mediaPath;
    public TextView fileNameView;
    public View actionView;
    /**
     * Defaults to an empty string instead of null, so the LitePal query and
     * RecordUtil.deleteByUuid always receive a non-null argument.
     */
    public String localFileUuid = "";

    // Result codes reported back by ExportHelper.export
    public ExportHelper.ExportListener resultListener = new ExportHelper.ExportListener() {
        @Override
        public void onResult(int code, String message) {
            if (code == 700) {
                startActivityWithRecord(V3OtherFileActivity.this, AppConstants.EXPORT_RESULT_TEXT, false, true);
            } else if (code == 600) {
                resetLastActivity(true);
                showMessage(AppConstants.EXPORT_NOTICE_TEXT, false);
            } else if (code == 500) {
                resetLastActivity(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarDefaultColor();
        setContentView(R.layout.v3_other_file_activity);
        // The extra is optional, so the empty default is kept when it is missing.
        String uuidExtra = getIntent().getStringExtra("LOCAL_DB_UUID");
        if (uuidExtra != null) {
            localFileUuid = uuidExtra;
        }
        fileNameView = findViewById(R.id.file_name);
        actionView = findViewById(R.id.action);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
        actionView.setOnClickListener(this);
        mediaPath = getIntent().getStringExtra("PREVIEW_MEDIA_PATH");
        fileNameView.setText(FileUtils.getFileName(mediaPath));
    }

    @Override
    public void onOtherClick(View view, int id) {
        // Only the three menu items and the action view are dispatched here; other ids fall
        // through with no effect.
        switch (id) {
            case R.id.item1:
                shareFile();
                break;
            case R.id.item2:
                deleteFile();
                break;
            case R.id.item3:
                showRenameDialog();
                break;
            case R.id.action:
                exportFile();
                break;
        }
    }

    public final void shareFile() {
        ShareUtils.shareVoiceFile(this, mediaPath, "", null);
    }

    public final void exportFile() {
        // Export runs only when all-files access is held; otherwise the user sees a message and
        // nothing is exported.
        if (!hasAllFilesAccess()) {
            showMessage(AppConstants.NO_FILE_ACCESS_TEXT, false);
        } else {
            ExportHelper.export(this, resultListener, mediaPath);
        }
    }

    public void showRenameDialog() {
        // Renaming needs the database row; when no row matches localFileUuid, no dialog is shown.
        final LocalFileAdded record = LitePal.where("uuid = ?", localFileUuid).findFirst(LocalFileAdded.class);
        if (record == null) {
            return;
        }
        // The dialog is pre-filled with FileTypes.stripExtension of the stored name, and
        // renameFile adds the old extension back.
        String base = FileTypes.stripExtension(record.getName());
        final V3OtherFileActivity owner = this;
        InputDialogHelper.showInputDialog(this,
                StringResolver.resolve(this, R.string.enter_name, "输入名称"),
                "",
                base,
                s -> owner.renameFile(record, s));
    }

    /**
     * Checks run from cheapest to costliest: empty input, name pattern, parent folder, a database
     * name clash, then the disk, and only then the rename itself.
     */
    private void renameFile(final LocalFileAdded record, String inputName) {
        String oldPath = record.getPath();
        if (TextUtils.isEmpty(inputName)) {
            showMessage(AppConstants.NAME_EMPTY_TEXT, false);
            return;
        }
        if (!FileTypes.validNamePattern.matcher(inputName).matches()) {
            showMessage(AppConstants.NAME_INVALID_TEXT, false);
            return;
        }
        // The extension is taken from the old path, so the user cannot change it. For example, old
        // path /a/b/memo.m4a and input talk give newName talk.m4a, dir /a/b/ and newPath
        // /a/b/talk.m4a.
        String newName = inputName + "." + FileUtils.getFileExtension(oldPath);
        String dir = new File(oldPath).getParent();
        if (dir == null) {
            showMessage(AppConstants.FILE_NOT_FOUND_TEXT, false);
            return;
        }
        // getParent drops the trailing separator, so it is added back before the name is appended.
        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }
        String newPath = dir + newName;
        File newFile = new File(dir + newName);
        // The clash test is case-insensitive and covers every row, this one included, so renaming
        // to the current name in any letter case is refused.
        LocalFileAdded existing = LitePal.where("lower (name)  = ?", newName.toLowerCase()).findFirst(LocalFileAdded.class);
        if (existing != null) {
            showMessage(AppConstants.NAME_EXISTS_TEXT, false);
            return;
        }
        // A file already on disk with that name is refused even if no row points to it.
        if (newFile.exists()) {
            showMessage(AppConstants.FILE_EXISTS_TEXT, false);
            return;
        }
        // The disk rename happens before the row is touched, so a failed rename leaves the
        // database unchanged.
        if (!FileUtils.rename(oldPath, newName)) {
            showMessage(AppConstants.RENAME_FAILED_TEXT, false);
            return;
        }
        record.setUpdate_time(TimeFormatter.now());
        record.setName(newName).setPath(newPath).save();
        showMessage(AppConstants.RENAME_SUCCESS_TEXT, false);
        // Sharing and exporting afterwards use the renamed file.
        mediaPath = newPath;
        fileNameView.setText(newName);
    }

    public final void deleteFile() {
        // The success toast appears only when at least one row was removed, but the screen closes
        // in every case.
        int affected = RecordUtil.deleteByUuid(localFileUuid);
        if (affected > 0) {
            showMessage(StringResolver.resolve(this, R.string.toast_delete_ok, "删除成功"), false);
        }
        onBackPressed();
    }
}
