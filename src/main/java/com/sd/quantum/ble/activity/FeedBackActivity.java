/*
 * Collects a feedback text, an optional contact and up to three photos, then submits them in two
 * network steps. A background task shrinks any photo over the 18 MiB upload limit, adds a zipped
 * log if one can be made, and uploads all the files. The file names the server returns are joined
 * with '#' and passed to submitWithAttaches, which posts the text fields and device details. The
 * submit button is enabled only while there is trimmed text or a selected photo. selectedPhotos is
 * the shared list that the adapter, the picker result and the upload task all read, and a
 * successful save closes the screen half a second later.
 */
package com.sd.quantum.ble.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.imagepicker.PhotoEntity;
import com.sd.quantum.ble.imagepicker.PhotoSelectActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import unnamed.ApiUrls;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.FileUtils;
import unnamed.HttpClientUtils;
import unnamed.LogHelper;
import unnamed.SettingsHelper;
import unnamed.SimpleTextWatcher;
import unnamed.ImageCompressor;

public class FeedBackActivity extends BaseActivity {
    /**
     * Current photo selection. A picker result replaces it as a whole and the delete icon shrinks
     * it. The adapter, the submit-state check and the upload task all read it.
     */
    public ArrayList<PhotoEntity> selectedPhotos=new ArrayList<>();
    public RecyclerView photoRecycler;
    public PhotoAdapter photoAdapter;
    public EditText contactEdit,contentEdit;
    public TextView countText,submitButton;

    /**
     * Fallback texts, used until loadHintStrings replaces them with localized resources during
     * initViews.
     */
    public String hintText = "请描述现象或选择图片",successMessage = "反馈成功",failMessage = "反馈失败",tooLargeMessage = "文件太大，请选择其他";
    public final void loadHintStrings() {
        hintText = getString(R.string.feedback_hint);
        successMessage=getString(R.string.feedback_success);
        failMessage=getString(R.string.feedback_failed);
        tooLargeMessage=getString(R.string.feedback_file_too_large);
    }

    /**
     * Launches the photo picker. It is registered in onCreate because AndroidX requires result
     * launchers to be registered before the activity is started.
     */
    public ActivityResultLauncher<Intent> photoPickerLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPhotoPicked
        );
    }

    /**
     * Accepts only an OK result that carries a non-empty list under the same PHOTO_LIST key the
     * picker was started with. A cancelled or empty result leaves the current selection untouched,
     * so the picker can never clear every photo.
     */
    private void onPhotoPicked(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) return;
        Intent data = result.getData();
        if (data == null) return;

        ArrayList<PhotoEntity> list =
                (ArrayList<PhotoEntity>) data.getSerializableExtra("PHOTO_LIST");

        if (list == null || list.size() == 0) return;
        // The returned list replaces the old one rather than being merged into it, so whatever
        // comes back becomes the whole selection.
        selectedPhotos =list;
        photoAdapter.notifyDataSetChanged();
        updateSubmitState();
    }

    /**
     * Submit is disabled only when the trimmed text is empty and no photo is selected. For
     * example, spaces alone with zero photos gives a disabled button at 0.3 alpha, while one photo
     * with no text enables it.
     */
    public final synchronized void updateSubmitState() {
        boolean contentEmpty = TextUtils.isEmpty(contentEdit.getText().toString().trim());
        boolean photoEmpty = selectedPhotos == null || selectedPhotos.size() == 0;
        boolean disable = contentEmpty && photoEmpty;
        submitButton.setEnabled(!disable);
        submitButton.setAlpha(disable ? 0.3f : 1f);
    }


    /**
     * 尝试逐步压缩，直到压缩后的大小不超过上传上限
     *
     * @param srcPath  原图路径
     * @param ratio    初始缩放比例
     * @param outPath  输出路径
     */
    public final boolean compressUntilSmall(String srcPath, int ratio, String outPath) {
        // Each call compresses the original srcPath again, not the previous output. The result
        // counts as a success once the output file is at most MAX_UPLOAD_SIZE.
        boolean success = ImageCompressor.compress(srcPath, ratio, outPath);
        File outFile = new File(outPath);

        // Example: if ratio 2 still gives a 20 MiB output, the next call tries ratio 3 on the
        // original, and this repeats until the output fits or compression fails.
        if (success && outFile.length() <= MAX_UPLOAD_SIZE) {
            return true; // 已经达标
        }

        // A failed compression stops the retries and returns false, and the caller then queues the
        // original file instead.
        if (!success) {
            return false;
        }

        // 压缩后体积依旧大，继续增大比例继续压
        return compressUntilSmall(srcPath, ratio + 1, outPath);
    }

    /**
     * Only the empty check and showLoading run on the calling thread. File preparation and the
     * upload run on a single-thread executor, and the outcome arrives through uploadCallback or a
     * direct call to submitWithAttaches.
     */
    public final synchronized void uploadFeedback(){
        // Repeats the empty check from updateSubmitState, so a submit with nothing to send shows
        // the hint instead of starting a request.
        boolean uploadFeedback = TextUtils.isEmpty(contentEdit.getText().toString().trim()) &&  (selectedPhotos == null || selectedPhotos.size() == 0);
        if(uploadFeedback){
            showToast(hintText,false);
            return;
        }
        showLoading(this,AppConstants.loading,false,false);
        // A new executor is made for each submit. The shutdown below only refuses new tasks, so
        // the queued upload still runs to the end and the thread then exits.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                List<File> list = new ArrayList<>();

                for (int index = 0; index < selectedPhotos.size(); index++) {
                    PhotoEntity photoEntity = selectedPhotos.get(index);
                    String photoPath = photoEntity.getPath();
                    // 文件大小超过上传上限就要压缩
                    long picCompressRatio = FileUtils.getFileLengthInUnits(photoPath, MAX_UPLOAD_SIZE);

                    // A value of 1 or more sends the photo down the compression path, while 0
                    // uploads the original unchanged.
                    if(picCompressRatio >=1){
                        // The starting ratio is ceil(sqrt(value + 1)). A value of 1 gives
                        // ceil(1.414) = 2, a value of 3 gives 2, and a value of 8 gives 3.
                        double d = Math.sqrt(picCompressRatio + 1.0);
                        int ratio = (int) Math.ceil(d);


                        // 构建压缩文件路径
                        String destFilePath = Environment.getExternalStorageDirectory().getPath()
                                + "/" + getPackageName() + "/compress_img/" + index + "/";
                        // Each photo gets its own folder named by its list index, so two photos
                        // with the same file name don't overwrite each other's compressed copy.
                        File destFile = new File(destFilePath);
                        // mkdirs also creates the package and compress_img parent folders when
                        // they are missing.
                        if (!destFile.exists()) {
                            destFile.mkdirs();
                        }

                        String compressedPath = destFilePath + FileUtils.getFileName(photoEntity.getPath());

                        // If compression fails, the original path is queued instead, and the size
                        // check further down rejects it if it is still over the limit.
                        boolean ok = compressUntilSmall(photoPath, ratio, compressedPath);
                        if(ok){
                            list.add(new File(compressedPath));
                        }else{
                            list.add(new File(photoPath));
                        }

                    } else {
                        // 不需要压缩
                        list.add(new File(photoEntity.getPath()));
                    }
                }

                // Adds the latest zipped log as an extra attachment when zipping succeeds and the
                // file exists. Any exception is swallowed, so the feedback is still sent without
                // logs.
                try{
                    if (LogHelper.zipLogs(1)){
                        File logFile= new File(LogHelper.getLastZipFile());
                        if (logFile.exists())
                        {
                            list.add(logFile);
                        }
                    }
                }catch (Exception xe)
                {

                }

                // A single file over MAX_UPLOAD_SIZE aborts the whole submission with the
                // too-large message. This covers an uncompressed original, a failed compression
                // and the log zip alike.
                boolean toomanybig = false;
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).length()>MAX_UPLOAD_SIZE ){
                        toomanybig =true;
                        break;
                    }
                }
                if(toomanybig){
                    dismissLoading(true);
                    showToast(tooLargeMessage,true);
                    return;
                }


                String attaches = "";

                // With no files at all (no photos and no log zip), the upload step is skipped and
                // the feedback is saved with an empty attaches string.
                if(list.size() == 0){
                    submitWithAttaches(attaches);
                    return;
                }


                // params is sent empty, the files go under the form field name "files", and
                // uploadCallback handles the reply.
                HttpClientUtils.uploadFiles(ApiUrls.fileUpload,params,"files", list,uploadCallback);
            }
        });
        executor.shutdown();
    }


    /**
     * Handles the file-upload reply. Every failure path dismisses the loading dialog and shows a
     * toast. On success the stored names go to submitWithAttaches, and the dialog stays open until
     * the save request finishes.
     */
    public Callback uploadCallback= new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String s;
            try {
                // A body read error is routed to onFailure, so that path also dismisses the dialog
                // and shows the failure toast.
                s = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            try {
                // 解析JSON字符串
                Gson gson = new Gson();
                // Gson stores JSON numbers in an untyped map as Double, which is why resultCode is
                // cast to Double and unboxed for the comparison. A missing or differently typed
                // field throws and falls into the catch below.
                Map<String, Object> jsonMap = gson.fromJson(s, new TypeToken<HashMap<String, Object>>(){}.getType());

                // 获取resultCode字段
                Double code = (Double) jsonMap.get("resultCode");


                if(code == 200){
                    // data is read as a list of uploaded file names. An empty or absent list
                    // counts as a failure and adds the server message to the toast.
                    List<String> dataList =(List<String>) jsonMap.get("data");

                    if(dataList == null || dataList.size() == 0){
                        dismissLoading(true);
                        showToast(failMessage + jsonMap.get("message"),true);
                    }else{
                        String files = "";
                        // Names are joined with '#' and no trailing separator, so [a, b, c]
                        // becomes a#b#c and a single name passes through unchanged.
                        for (int i = 0; i < dataList.size(); i++) {
                            if(i== dataList.size() -1 ){
                                files += dataList.get(i);
                            }else{
                                files += dataList.get(i) + "#";
                            }
                        }
                        submitWithAttaches(files);
                    }
                } else {
                    dismissLoading(true);
                    showToast(failMessage + jsonMap.get("message"),true);
                }
            } catch (Exception e) {
                dismissLoading(true);
                showToast(failMessage +":P",true);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            String s = e.getMessage();
            dismissLoading(true);
            showToast(failMessage,true);
        }
    };

    /**
     * Second step: posts the feedback text, the contact, the joined attachment names and the
     * client, firmware and card details as a JSON map to the save endpoint. attaches is an empty
     * string when nothing was uploaded.
     */
    public final void submitWithAttaches(String attaches) {
        String userId = SettingsHelper.getUserAccount(this);
        String content = contentEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();

        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("userId", userId);
        params.put("contact", contact);
        params.put("content", content);
        params.put("attaches", attaches);
        params.put("clientVersion", AppSignatureChecker.getVersionName(this));
        params.put("firmwareVersion", AppConfig.firmwareVersion);
        params.put("cardId", AppConfig.deviceId);
        params.put("clientType","bluetooth-android");
        params.put("clientName", "晨光通讯安卓版");

        HttpClientUtils.postJsonMap(params, ApiUrls.feedbackSave, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading(true);
                showToast(failMessage,true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s;
                try {
                    s=response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }

                // The loading dialog is dismissed as soon as the body has been read and before
                // parsing, so every outcome below leaves it closed.
                dismissLoading(true);
                try {
                    // 解析JSON字符串
                    Gson gson = new Gson();
                    Map<String, Object> jsonMap = gson.fromJson(s, new TypeToken<HashMap<String, Object>>(){}.getType());

                    // 获取resultCode字段
                    Double code = (Double) jsonMap.get("resultCode");

                    if(code == 200){
                        showToast(successMessage,true);
                        // On success, a message with what = 200 makes backHandler leave the screen
                        // half a second later. The log cleanup thread starts only after the
                        // feedback, including any log zip, has been saved.
                        Message.obtain(backHandler,200).sendToTarget();

                        LogHelper.startCleanupThread();

                    } else {
                        showToast(failMessage + jsonMap.get("message"),true);
                    }
                } catch (Exception e) {
                    showToast(failMessage + ":P",true);
                }
            }
        });
    }


    /**
     * Treats the soft keyboard as shown when the bottom of the visible frame sits above two thirds
     * of the decor view height. For example, a height of 2400 gives a threshold of 1600, so a
     * visible bottom of 1500 counts as shown and 2300 as hidden.
     */
    public final boolean isKeyboardShown() {
        int heightDif = this.getWindow().getDecorView().getHeight();
        Rect r = new Rect();
        //window对应于手机屏幕，获取当前View可视区域
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom;

        return heightDif * 2 / 3 > visibleHeight;
    }

    public final void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Binds the views, loads localized texts, and sets up the horizontal photo strip and the live
     * character counter. It ends with updateSubmitState so an empty form starts with submit
     * disabled.
     */
    @Override
    public void initViews() {
        super.initViews();
        this.setContentView(R.layout.activity_feedback);
        findViewById(R.id.imageButton4).setOnClickListener(this);
        photoRecycler=(RecyclerView)findViewById(R.id.imageRecycler);
        contactEdit=(EditText)findViewById(R.id.contact_edittext);
        contentEdit=(EditText)findViewById(R.id.content_edittext);
        countText=(TextView) findViewById(R.id.count_textview);
        submitButton=(TextView) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        loadHintStrings();

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(linearLayoutManager);
        photoAdapter=new PhotoAdapter(this);
        photoRecycler.setAdapter(photoAdapter);

        contentEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                int count=0;
                if(s!=null){
                    String str=s.toString();
                    if(str!=null){
                        count=str.length();
                    }
                }
                if(countText!=null){
                    // Shows the current length against 200. The number is only displayed; this
                    // watcher does not limit input.
                    countText.setText(count+"/200");
                }

                updateSubmitState();
            }
        });
        updateSubmitState();
    }

    /**
     * 打开图片选择页面
     */
    public void openPhotoPicker() {
        Intent intent = new Intent(this, PhotoSelectActivity.class);
        // The current selection is passed under PHOTO_LIST, the same key that onPhotoPicked reads
        // back.
        intent.putExtra("PHOTO_LIST", selectedPhotos);
        photoPickerLauncher.launch(intent);
    }

    /**
     * Both buttons first close an open keyboard, so a tap while typing only hides it, and a second
     * tap goes back or submits.
     */
    @Override
    public void handleClick(View v, int id) {
        switch(id){
            case R.id.imageButton4:
                if (isKeyboardShown()){
                    hideKeyboard();
                } else {
                    this.onBackPressed();
                }
                break;

            case R.id.submit_button:
                if (isKeyboardShown()){
                    hideKeyboard();
                } else {
                    uploadFeedback();
                }
                break;
        }
    }

    /**
     * Shows each selected photo with a delete icon. While fewer than three are chosen, it also
     * shows one trailing add tile that opens the picker.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;
        public Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater =LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(inflater.inflate(R.layout.recommend_letter_item,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView") int position) {
            PhotoViewHolder holder1= (PhotoViewHolder) holder;
            // Positions below the selection size are photo tiles, and the single position past
            // them is the add tile.
            if(position<selectedPhotos.size()){
                holder1.deleteView.setVisibility(View.VISIBLE);
                PhotoEntity photoEntity=selectedPhotos.get(position);
                Glide.with(context).load(new File(photoEntity.getPath())).into(holder1.photoImage);
                holder1.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is bound. notifyDataSetChanged then
                        // rebinds every row, so the remaining tiles get fresh indices before the
                        // next tap.
                        selectedPhotos.remove(position);

                        new StringBuilder()
                                .append("文件数量===").append(selectedPhotos.size())
                                .toString();
                        notifyDataSetChanged();
                        updateSubmitState();
                    }
                });
                // Holders are recycled, so a photo tile must drop any add-tile click listener it
                // carried before.
                holder1.itemView.setOnClickListener(null);
            }else{
                holder1.deleteView.setVisibility(View.GONE);
                Glide.with(context).load(R.mipmap.add_pic).into(holder1.photoImage);
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoPicker();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Example: 0 photos gives 1 tile (add only), 2 photos give 3 tiles (two photos plus
            // add), and 3 photos give 3 tiles with no add tile. Longer lists are cut to three
            // tiles.
            return selectedPhotos.size() < 3?selectedPhotos.size()+1: 3;
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder{

            public ImageView photoImage, deleteView;
            public View itemView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                photoImage =itemView.findViewById(R.id.item_image_container);
                deleteView =itemView.findViewById(R.id.item_image_delete);
            }
        }
    }

    /**
     * Main-thread handler for a successful save. On what = 200 it waits 500 ms and then goes back,
     * and it ignores every other message code.
     */
    public final Handler backHandler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==200){
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                }, 500);
            }
        }

        private void goBack() {
            FeedBackActivity.this.onBackPressed();
        }
    };

    /**
     * Per-file upload limit: 1024 * 1024 * 18 = 18,874,368 bytes (18 MiB). It drives both the
     * compression decision and the final size check.
     */
    private static final long MAX_UPLOAD_SIZE =  1024 * 1024 * 18;
}
