/*
 * Shows one image from a path passed in the intent and offers rename, export and delete actions
 * for the LitePal record whose uuid also comes from the intent. onCreate reads both extras, puts
 * the file name in the title and loads the image with Glide. For GIF and lowercase PNG paths it
 * loads the image again one second later. Rename reads the stored name from the record and shows
 * it in an input dialog. On confirm it renames the file on disk first, then saves the new name,
 * path and time to the same record and points mediaPath at the new path. Delete removes the record
 * and leaves the screen. Export first checks all-files access, and the listener reacts to the
 * status code that ExportHelper returns.
 */
package com.sd.quantum.ble.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import unnamed.StringResolver;
import unnamed.TimeFormatter;

/**
 * 单个图片预览
 */
public class PhotoSinglePreviewActivity extends BaseActivity {

  //媒体路径
  public String mediaPath = "";
  /**
   * Stays empty when the intent has no LOCAL_DB_UUID extra, so the uuid queries bind an empty
   * string rather than null.
   */
  public String dbUuid = "";
  public TextView titleView;
  public ImageView previewImage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarColor2(getColor(R.color.colorBlack));
    setContentView(R.layout.activity_single_img_preview);
    titleView = findViewById(R.id.titleView);
    //加载地址
    mediaPath = getIntent().getStringExtra("PREVIEW_MEDIA_PATH");
    String uuidExtra = getIntent().getStringExtra("LOCAL_DB_UUID");
    if (uuidExtra != null) {
      dbUuid = uuidExtra;
    }

    previewImage = findViewById(R.id.preview_img);
    titleView.setText(FileUtils.getFileName(mediaPath));

    findViewById(R.id.bt_rename).setOnClickListener(this);
    findViewById(R.id.bt_export).setOnClickListener(this);
    findViewById(R.id.bt_back).setOnClickListener(this);
    findViewById(R.id.bt_delete).setOnClickListener(this);

    Glide.with(this).load(mediaPath).placeholder(R.drawable.shape_default_pic).into(previewImage);
    previewImage.setOnClickListener(this);
    //gif 和 png 延时1秒后再加载一次
    if (mediaPath!=null){
      // The suffix test is case-sensitive: "a.GIF" and "a.png" get the delayed second load, but
      // "a.PNG" gets only the first.
      if (mediaPath.endsWith(".gif")
              ||mediaPath.endsWith(".GIF")
              ||mediaPath.endsWith(".png")){
        // The Handler is created here on the main thread, so the reload also runs there;
        // loadPreviewImage swallows any exception from it.
        new Handler().postDelayed(() -> loadPreviewImage(), 1000);
      }
    }

  }

  @Override
  public void onOtherClick(View v, int id) {
    switch (id) {
      case R.id.bt_rename:
        showRenameDialog();
        break;
      case R.id.bt_export:
        exportFile();
        break;
      // Tapping the image itself closes the screen, the same as pressing back.
      case R.id.preview_img:
        onBackPressed();
        break;
      case R.id.bt_delete:
        deleteFile();
        break;
    }
  }

  /**
   * 删除文件
   */
  public final void deleteFile() {
    //移除本地记录
    int delCount = RecordUtil.deleteByUuid(dbUuid);
    // The toast appears only when at least one row was removed, but the screen closes either way.
    if (delCount > 0) {
      String delSuccessText = StringResolver.getString(PhotoSinglePreviewActivity.this,
              R.string.del_success, "删除成功");
      showMessage(delSuccessText, false);
    }
    onBackPressed();
  }

  /**
   * 导出文件
   */
  public ExportHelper.ExportListener operationListener = new ExportHelper.ExportListener() {
    @Override
    public void onResult(int status, String message) {
      // Only 700, 600 and 500 are handled; any other status does nothing. 600 and 500 both reset
      // the last activity, and only 600 also shows the failure tip.
      if (status == 700) {
        startActivityWithRecord(PhotoSinglePreviewActivity.this, AppConstants.EXPORT_SUCCESS_TARGET, false, true);
      } else if (status == 600) {
        resetLastActivity(true);
        showMessage(AppConstants.EXPORT_FILE_FAIL_TIP, false);
      } else if (status == 500) {
        resetLastActivity(true);
      }
    }
  };

  /**
   * 导出
   */
  public final void exportFile() {
    // Without all-files access nothing is passed to ExportHelper; only the tip is shown.
    if (!hasAllFilesAccess()) {
      showMessage(AppConstants.NO_FILE_ACCESS_TIP, false);
      return;
    }
    ExportHelper.export(PhotoSinglePreviewActivity.this, operationListener, mediaPath);
  }

  //显示重命名
  public void showRenameDialog() {
    //查询名字

    LocalFileAdded available = LitePal.where("uuid = ?", dbUuid).
            findFirst(LocalFileAdded.class);
    // When no record matches dbUuid (for example, when the extra was missing), the dialog never
    // opens.
    if(available==null){
      return;
    }
    String path = available.getName();
    // The dialog is pre-filled with the stripped name; renameFile adds the extension back from the
    // stored path, not from this name.
    path = FileTypes.stripExtension(path);
    InputDialogHelper.showInputDialog(PhotoSinglePreviewActivity.this, StringResolver.getString(this
            , R.string.input_file_name, "输入名称"), "",
            path, s -> {
              renameFile(available,s);
            });

  }

  /**
   * 重命名文件
   */
  private void renameFile(LocalFileAdded added, String fileName) {
    // The checks run in order: empty, name pattern, parent directory, case-insensitive name
    // already in the table, target file on disk. The record is changed only after FileUtils.rename
    // succeeds, so any failure leaves the database as it was.
    String filePath = added.getPath();
    if (TextUtils.isEmpty(fileName)) {
      showMessage(AppConstants.RENAME_EMPTY_TIP, false);
      return;
    }
    //字符非法
    if (!FileTypes.validNamePattern.matcher(fileName).matches()) {
      showMessage(AppConstants.RENAME_ILLEGAL_TIP, false);
      return;
    }
    //文件名
    fileName = fileName + "." + FileUtils.getFileExtension(filePath);
    //父级
    File file = new File(filePath);
    String parent = file.getParent();
    if (parent == null) {
      showMessage(AppConstants.RENAME_NO_PARENT_TIP, false);
      return;
    }
    // Example: input "trip" with path "/sdcard/A/img.png" gives fileName "trip.png" and parent
    // "/sdcard/A/", so pathNew becomes "/sdcard/A/trip.png".
    if (!parent.endsWith("/")) {
      parent = parent + "/";
    }
    //新的路径
    String pathNew = parent + fileName;
    File newFile = new File(parent + fileName);

    // The lookup runs over every record, not just this folder. "Trip.PNG" is rejected if any row
    // is named "trip.png".
    LocalFileAdded tab = LitePal.where("lower (name)  = ?", fileName.toLowerCase()).
            findFirst(LocalFileAdded.class);
    //名字已经存在
    if (tab != null) {
      showMessage(AppConstants.RENAME_NAME_EXISTS_TIP, false);
      return;
    }
    //文件已经存在
    if (newFile.exists()) {
      showMessage(AppConstants.RENAME_FILE_EXISTS_TIP, false);
      return;
    }
    //重命名文件
    boolean rename = FileUtils.rename(filePath, fileName);
    // FileUtils.rename gets the bare new name with its extension, not pathNew.
    if (!rename) {
      showMessage(AppConstants.RENAME_FAIL_TIP, false);
      return;
    }
    //更新数据
    added.setUpdate_time(TimeFormatter.now());
    // Later exports from this screen use the renamed file.
    added.setName(fileName).setPath(pathNew).save();
    // Only the title changes on screen; the image is not reloaded from the new path.
    mediaPath = pathNew;
    showMessage(AppConstants.RENAME_SUCCESS_TIP, false);
    titleView.setText(fileName);

  }
  //加载预览图片
  private void loadPreviewImage() {
    try {
      // This is the same Glide request as in onCreate, and any exception it throws is ignored.
      Glide.with(PhotoSinglePreviewActivity.this).load(mediaPath).placeholder(R.drawable.shape_default_pic).into(previewImage);
    } catch (Exception ignored) {

    }

  }


}
