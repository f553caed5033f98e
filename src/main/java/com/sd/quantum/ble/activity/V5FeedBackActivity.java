/*
 * Collects a feedback message, optional contact details and up to three photos, then uploads the
 * photos and submits the text. Typing, picking and deleting photos all end in updateSubmitState,
 * which enables the submit button when there is text or a photo. A draft lives in a single
 * LocalFeedbackCache row: restoreCache fills the form from it when the screen opens, and leaving
 * the screen asks whether to keep or drop it. Submitting first uploads the photos through
 * ImageUploader, joins the returned paths and passes them to FeedbackApi. On success the draft is
 * cleared, submitted is set and the handler closes the screen.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.imagepicker.PhotoEntity;
import com.sd.quantum.ble.imagepicker.PhotoSelectActivity;
import com.sd.quantum.ble.table.LocalFeedbackCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import unnamed.AppConstants;
import unnamed.FeedbackApi;
import unnamed.LogHelper;
import unnamed.ImageUploader;
import unnamed.StringResolver;
import unnamed.TwoButtonDialog;
import unnamed.SimpleTextWatcher;

public class V5FeedBackActivity extends BaseActivity {

    public EditText contactInput;
    public EditText contentInput;
    public TextView countView;
    public TextView submitView;
    public PhotoAdapter photoAdapter;
    public RecyclerView photoList;

    /**
     * Registered in onCreate; its results arrive in onPhotoResult.
     */
    public ActivityResultLauncher<Intent> photoPicker;  // 启动照片选择

    //选择的文件
    public ArrayList<PhotoEntity> selectedPhotos = new ArrayList<>();

    /**
     * These Chinese defaults are replaced from string resources by loadStrings during initViews.
     */
    public String hintText = "请描述现象或选择图片";
    public String successMsg = "反馈成功";
    public String failMsg = "反馈失败";
    public String tooLargeMsg = "文件太大，请选择其他";
    /**
     * Set only after a successful submit; onBackRequested then clears the draft and leaves without
     * asking.
     */
    public boolean submitted = false;

    /**
     * The current selection is sent under PHOTO_LIST, the same key that onPhotoResult reads back.
     */
    public void openPhotoPicker() {
        Intent intent = new Intent(this, PhotoSelectActivity.class);
        intent.putExtra("PHOTO_LIST", selectedPhotos);
        photoPicker.launch(intent);
    }

    /**
     * 照片选择结果
     *
     * @param result 结果
     */
    private void onPhotoResult(ActivityResult result) {

        // Only an OK result carrying a non-empty list replaces the selection; a cancelled pick or
        // an empty list keeps the previous photos.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            ArrayList<PhotoEntity> photos = (ArrayList<PhotoEntity>) data.getSerializableExtra("PHOTO_LIST");
            if (photos == null || photos.size() == 0) {
                return;
            }
            // The field itself is replaced; the adapter reads selectedPhotos on every call, so
            // after the refresh it shows the new list.
            selectedPhotos = photos;
            photoAdapter.notifyDataSetChanged();
            updateSubmitState();
        }
    }

    @Override
    public void onOtherClick(View view, int viewId) {
        if (viewId == R.id.id_feedback_back) {
            // 先把键盘关闭
            if (isKeyboardVisible()) {
                hideKeyboard();
            } else {
                onBackRequested();
            }

        } else if (viewId == R.id.id_submit) {
            // As with back, a tap while the keyboard is up only hides it, and a second tap
            // submits.
            if (isKeyboardVisible()) {
                hideKeyboard();
            } else {
                uploadPhotosAndSubmit();
            }
        }
    }

    public final void clearCache() {
        // Removes every cached draft row, not only the row that restoreCache read.
        LitePal.deleteAll(LocalFeedbackCache.class);
    }

    public final void submitFeedback(String photos) {
        FeedbackApi.submit(this, photos, contentInput.getText().toString().trim(), contactInput.getText().toString().trim(), new FeedbackApi.SubmitCallback() {
            @Override
            public void onFailure(String code, String msg) {

                resetLastActivity(true);
                // Server code N100 is shown with a shared message instead of the returned text,
                // and every failure message gets the failMsg prefix.
                if ("N100".equals(code)) {
                    msg = AppConstants.codeN100Message;
                }
                showMessage(failMsg + msg, true);
            }

            @Override
            public void onSuccess() {
                // Both outcomes call resetLastActivity(true) before showing their message.
                resetLastActivity(true);
                showMessage(successMsg, true);
                LogHelper.startCleanupThread();
                // submitted is set before the close message is sent, so a tap on the back button
                // before the screen closes takes the submitted branch and skips the dialog.
                submitted = true;
                clearCache();
                // Message 200 makes the handler close the screen half a second later.
                handler.obtainMessage(200).sendToTarget();
            }
        });
    }

    /**
     * 返回的方法
     */
    public final void onBackRequested() {
        if (submitted) {
            clearCache();
            onBackPressed();
            return;
        }
        String content = contentInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        // noCache is true whenever something would be lost: non-blank content, non-blank contact
        // or at least one photo. Only in that case is the keep-or-drop dialog shown.
        boolean noCache;
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(contact)) {
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                noCache = true;
            } else {
                noCache = false;
            }
        } else {
            noCache = true;
        }
        if (noCache) {
            String msg = StringResolver.getString(this, R.string.s_73, "是否保留本次编辑内容？");
            String left = StringResolver.getString(this, R.string.s_71, "保留");
            String right = StringResolver.getString(this, R.string.s_72, "放弃");
            // onConfirm stores the draft before leaving and cancel deletes it; either way the
            // screen closes.
            TwoButtonDialog.show(this, msg, null, left, right, new TwoButtonDialog.Listener() {
                @Override
                public void onConfirm() {
                    saveCache();
                    onBackPressed();
                }

                @Override
                public void cancel() {
                    clearCache();
                    onBackPressed();
                }
            });
        } else {
            onBackPressed();
        }
    }

    public final boolean isKeyboardVisible() {
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as shown when the visible frame ends above two thirds of the decor
        // height. With a 1920 px decor the threshold is 1280, so a frame bottom of 1100 reports
        // the keyboard as visible. Integer division truncates the threshold.
        return screenHeight * 2 / 3 > rect.bottom;
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 恢复缓存到页面
     */
    public final void restoreCache() {
        // Reads the first cached row, which is the same row that saveCache updates.
        LocalFeedbackCache cache = LitePal.findFirst(LocalFeedbackCache.class);
        if (cache == null) {
            return;
        }
        String content = cache.getFb_content();
        String contact = cache.getContact_info();
        String imgPaths = cache.getImg_paths();
        // Only non-empty fields overwrite the form. The text watcher is already attached when
        // content is set here, so the counter and the submit button update too.
        if (!TextUtils.isEmpty(content)) {
            contentInput.setText(content);
        }
        if (!TextUtils.isEmpty(contact)) {
            contactInput.setText(contact);
        }
        if (!TextUtils.isEmpty(imgPaths)) {
            // saveCache joined the paths with ';'. Paths whose files no longer exist are dropped,
            // so a draft of '/a.jpg;/b.jpg' whose /b.jpg was deleted restores one photo.
            String[] arr = imgPaths.split(";");
            selectedPhotos.clear();
            for (String p : arr) {
                if (!TextUtils.isEmpty(p)) {
                    File f = new File(p);
                    if (f.exists()) {
                        PhotoEntity photoEntity = new PhotoEntity();
                        photoEntity.setPath(p);
                        selectedPhotos.add(photoEntity);
                    }
                }
            }
            photoAdapter.notifyDataSetChanged();
        }
        updateSubmitState();
    }

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(getColor(R.color.theme_bg_color));
        setContentView(R.layout.feedback_actvity_layout);
        findViewById(R.id.id_feedback_back).setOnClickListener(this);
        photoList = findViewById(R.id.id_photos);
        contactInput = findViewById(R.id.id_contact);
        contentInput = findViewById(R.id.id_content);
        countView = findViewById(R.id.id_count);
        submitView = findViewById(R.id.id_submit);
        submitView.setOnClickListener(this);
        // The strings are loaded before any message can be shown.
        loadStrings();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Photo thumbnails scroll horizontally.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        photoList.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter(this);
        photoList.setAdapter(photoAdapter);
        contentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                int len = 0;
                if (s != null) {
                    String raw = s.toString();
                    if (raw != null) {
                        len = raw.length();
                    }
                }
                if (countView != null) {
                    // The counter shows the raw, untrimmed length out of 200 and turns red at 200
                    // or more, so 200 characters show 200/200 in red.
                    countView.setText(len + "/200");
                    countView.setTextColor(len >= 200 ? getColor(R.color.theme_h_red) : getColor(R.color.theme_h_blue2));
                }
                updateSubmitState();
            }
        });
        // The button state is set once for the empty form before restoreCache may fill it;
        // restoreCache then recomputes it.
        updateSubmitState();
        restoreCache();
    }

    /**
     * 保存缓存
     */
    public final void saveCache() {

        String content = contentInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        StringBuilder sb = new StringBuilder();
        // Paths are joined with ';', so two photos give '/a.jpg;/b.jpg' and no photos store an
        // empty string.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                if (i > 0) {
                    sb.append(";");
                }
                sb.append(selectedPhotos.get(i).getPath());
            }
        }

        long now = System.currentTimeMillis();
        // The first row is reused, so repeated saves update one draft; a new row gets a random
        // UUID and its creation time.
        LocalFeedbackCache cache = LitePal.findFirst(LocalFeedbackCache.class);
        if (cache == null) {
            cache = new LocalFeedbackCache();
            cache.setUuid(UUID.randomUUID().toString());
            cache.setCreate_time(now);
        }
        cache.setFb_content(content);
        cache.setContact_info(contact);
        cache.setImg_paths(sb.toString());
        // These times are epoch milliseconds.
        cache.setUpdate_time(now);
        cache.save();
    }

    /**
     * 加载文案
     */
    public final void loadStrings() {
        hintText = getString(R.string.s_7);
        successMsg = getString(R.string.s_12);
        failMsg = getString(R.string.feedback_failed);
        tooLargeMsg = getString(R.string.s_13);
    }

    /**
     * 更新按钮状态
     */
    public final synchronized void updateSubmitState() {

        boolean emptyContent = TextUtils.isEmpty(contentInput.getText().toString().trim());
        int photoCount = selectedPhotos == null ? 0 : selectedPhotos.size();
        // The button is enabled when the content is non-blank or any photo is chosen. A form with
        // only photos enables it, yet uploadPhotosAndSubmit still refuses that form with the hint
        // because it requires content.
        boolean enable = !(emptyContent && photoCount == 0);
        submitView.setEnabled(enable);
        // The disabled state is also shown at 30% opacity.
        submitView.setAlpha(enable ? 1f : 0.3f);
    }


    /**
     * 上传图片并提交反馈
     */
    public final synchronized void uploadPhotosAndSubmit() {
        String content = contentInput.getText().toString().trim();
        // Content is required here whether or not photos are chosen.
        if (TextUtils.isEmpty(content)) {
            showMessage(hintText, false);
            return;
        }

        // startActivityWithRecord runs with the progress message before the upload starts; each
        // callback path later calls resetLastActivity(true).
        startActivityWithRecord(this, AppConstants.progressMessage, false, false);
        ImageUploader.uploadImages(this, selectedPhotos, new ImageUploader.UploadCallback() {
            @Override
            public void onFailure2(String code, String msg) {
                // Code 4000 maps to the file-too-large text and N100 to the shared message, while
                // other codes keep the server text. Every message gets the upload-failed text and
                // a colon in front.
                if ("4000".equals(code)) {
                    msg = tooLargeMsg;
                } else if ("N100".equals(code)) {
                    msg = AppConstants.codeN100Message;
                }
                resetLastActivity(true);
                String failMsg = StringResolver.getString(V5FeedBackActivity.this, R.string.s_75, "文件上传失败，请重试") + ":" + msg;
                showMessage(failMsg, true);
            }

            @Override
            public void onSuccess(List<String> paths) {
                StringBuilder sb = new StringBuilder();
                // The returned paths are joined with '#', not with the ';' used for the local
                // draft: ['u1','u2'] becomes 'u1#u2', and an empty list gives ''.
                for (int i = 0; i < paths.size(); i++) {
                    if (i == paths.size() - 1) {
                        sb.append(paths.get(i));
                    } else {
                        sb.append(paths.get(i)).append("#");
                    }
                }
                submitFeedback(sb.toString());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate meets the ActivityResult rule that launchers must be registered
        // before the activity is started.
        photoPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPhotoResult);
    }

    /**
     * 适配器
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        public LayoutInflater inflater;
        public Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.photo_item_layout, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // Positions below the photo count are photos with a delete button. The one extra
            // position, present only when there are fewer than three photos, is the add cell.
            if (position < selectedPhotos.size()) {    // 显示删除按钮
                holder.deleteView.setVisibility(View.VISIBLE);
                PhotoEntity photoEntity = selectedPhotos.get(position);
                // 加载图片
                com.bumptech.glide.Glide.with(context).load(new File(photoEntity.getPath())).into(holder.photoView);

                // 删除按钮
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time; removal relies on the full refresh
                        // from notifyDataSetChanged() to rebind the remaining positions.
                        selectedPhotos.remove(position);
                        new StringBuilder().append("文件数量===").append(selectedPhotos.size());
                        notifyDataSetChanged();
                        updateSubmitState();
                    }
                });
                // 图片项点击无操作
                holder.rootView.setOnClickListener(null);

            } else { // 隐藏删除按钮
                holder.deleteView.setVisibility(View.GONE);
                // The add cell shows a placeholder icon and opens the picker, with its delete
                // button hidden.
                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_b3m_feedback_photo).into(holder.photoView);
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开照片选择
                        openPhotoPicker();
                    }
                });
            }

        }

        /**
         * A photo count of 0 gives 1 cell, 2 gives 3 cells and 3 gives 3 cells with no add cell; a
         * list of more than three still shows only three cells.
         */
        @Override
        public int getItemCount() {
            //根据当前文件个数显示+号按钮
            return selectedPhotos.size() < 3 ? selectedPhotos.size() + 1 : 3;
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public ImageView photoView;
            public ImageView deleteView;

            public PhotoViewHolder(View view) {
                super(view);
                rootView = view;
                photoView = view.findViewById(R.id.id_photo);
                deleteView = view.findViewById(R.id.id_delete_photo);
            }
        }
    }

    /**
     * Bound to the main looper, so the delayed close runs on the UI thread; only message 200 is
     * handled.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                // onBackPressed is called directly, bypassing onBackRequested and its dialog.
                postDelayed(() -> V5FeedBackActivity.this.onBackPressed(), 500);
            }
        }
    };

}
