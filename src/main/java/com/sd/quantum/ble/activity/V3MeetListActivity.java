/*
 * Shows the user's meeting groups in a pull-to-refresh list and drives creating a meeting, joining
 * one by scanned QR code plus a photo, leaving or dissolving a group, and loading a group key into
 * an earbud. Server calls go through callback APIs, and their results are moved to the UI thread
 * before the adapter is touched. Joining is a chain: the scan result is Base64-decoded and parsed
 * into secureMeetingQr, a confirm dialog leads to the camera writing to imagePath, and a join
 * dialog then uploads both. Key loading is a second chain: fetchGroupKey stores meetingId,
 * meetingName and groupKeyCipher and sends a pairing command, then earbudListener sends the
 * meeting id frame and later records the active group. Because those fields are shared between
 * steps, a new key fetch overwrites them before the earbud has replied to the previous one.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.journeyapps.barcodescanner.ScanCodeActivity;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.model.GroupKeyGetResponseData;
import com.sd.quantum.ble.modelv.meeting.CreateResp;
import com.sd.quantum.ble.modelv.meeting.CreateRespData;
import com.sd.quantum.ble.modelv.meeting.GroupState;
import com.sd.quantum.ble.modelv.meeting.MemberQueryData;
import com.sd.quantum.ble.modelv.meeting.MemberQueryRequest;
import com.sd.quantum.ble.modelv.meeting.MemberQueryResp;
import com.sd.quantum.ble.modelv.meeting.MemberQueryRespData;
import com.sd.quantum.ble.modelv.meeting.SecureMeetingQR;
import com.sd.quantum.ble.pullrefresh.MaterialRefreshLayout;
import com.sd.quantum.ble.table.LocalMeeting;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.MaterialRefreshListener;
import unnamed.ConfirmDialog;
import unnamed.EventListener;
import unnamed.MeetingApi;
import unnamed.MeetingQrDialog;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.InputDialog;
import unnamed.JoinMeetingDialog;
import unnamed.MemberQueryApi;
import unnamed.TimeFormatter;
import unnamed.AppConfig;
import unnamed.AppMessage;
import unnamed.LogHelper;
import unnamed.LoginState;
import unnamed.MessageIds;
import unnamed.CardHelper;
import unnamed.SettingsHelper;
import unnamed.PermissionUtil;
import unnamed.ErrorMessages;
import unnamed.BitmapUtils;
import unnamed.EntryFactory;
import unnamed.MapBuilder;
import unnamed.NetworkUtils;
import unnamed.ResponseCallback;
import unnamed.MeetingCipherSync;
import unnamed.GroupListAdapter;
import unnamed.MeetingCreateApi;
import unnamed.MeetingJoinApi;

/**
 * 界面
 * 1 界面上面显示加入后的会议列表
 * 2 支持下拉刷新
 * 3 会议创建、扫描加入
 */
public class V3MeetListActivity extends BaseActivity {

    /**
     * Photos taken for join requests are written here by createImageFile; the trailing slash lets
     * file names be appended directly.
     */
    public static final String MEETING_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.sd.quantum.ble/meeting/";

    // 会议列表
    public MaterialRefreshLayout refreshLayout;
    public ListView listView;

    /**
     * Bound to the main looper; used for the delayed first refresh and for the delayed cipher sync
     * after a key is accepted.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());   // 异步
    /**
     * Stays null until initView, so refreshAdapter and the earbud listener check it before use.
     */
    public GroupListAdapter adapter = null;

    /**
     * Both launchers are registered in initView, which must happen before the activity is started
     * under the AndroidX result API; startScan and openCamera launch them.
     */
    public ActivityResultLauncher<Intent> scanLauncher = null;    // 扫描
    public ActivityResultLauncher<Intent> cameraLauncher;    // 照相
    /**
     * Set by createImageFile and read by onCameraResult, showJoinMeetingDialog and uploadQrCode;
     * it stays empty until a photo file has been prepared.
     */
    public String imagePath = "";
    /**
     * Holds the last QR code parsed by parseQrContent, so the join dialog and the upload that
     * follow the camera step can still reach it.
     */
    public SecureMeetingQR secureMeetingQr = null;

    /**
     * Row actions from the adapter; leaving and dissolving go through a confirmation dialog first,
     * while editing and removing act at once.
     */
    public final GroupListAdapter.GroupActionListener adapterListener = new GroupListAdapter.GroupActionListener() {
        @Override
        public void onEdit(int position, GroupState groupState) {

            // A group whose key status is "down" never reaches a key fetch; a toast is shown and
            // the handler returns.
            if ("down".equals(groupState.groupKeyStatus)) {
                showToast(getString(R.string.group_exit_success), false);
                return;
            }

            // Rows of type "meetingInfo" always fetch the key; other rows go by status: "1"
            // fetches, "2" shows the rejected toast, "3" the under-review toast, and any other
            // status does nothing.
            if ("meetingInfo".equals(groupState.getType())) {
                fetchGroupKey(groupState.getGroupId(), groupState.getMeetingName(), true);
            } else {
                String status = groupState.getStatus();
                if ("1".equals(status)) {
                    fetchGroupKey(groupState.getGroupId(), groupState.getMeetingName(), true);
                } else if ("2".equals(status)) {
                    showToast(getString(R.string.group_apply_reject), false);
                } else if ("3".equals(status)) {
                    showToast(getString(R.string.group_apply_audit), false);
                }
            }
        }

        @Override
        public void onRevoke(int position, GroupState groupState) {
            // The quit request is sent only if the user confirms.
            ConfirmDialog.showConfirmDialog(V3MeetListActivity.this, getString(R.string.group_exit_confirm), () -> exit(position, groupState));
        }

        @Override
        public void onSwitch(int position, GroupState groupState) {
            // The dissolve request is sent only if the user confirms.
            ConfirmDialog.showConfirmDialog(V3MeetListActivity.this, getString(R.string.group_unbind_confirm), () -> unbind(position, groupState));
        }

        @Override
        public void onRemove(int position, GroupState groupState) {
            // Only "meetingInfo" rows react: a QR object is rebuilt with the current account as
            // creator and passed as JSON to the join list screen; other types are ignored.
            if ("meetingInfo".equals(groupState.getType())) {
                SecureMeetingQR secureMeetingQR = new SecureMeetingQR();
                secureMeetingQR.setCreateId(SettingsHelper.getUserAccount(V3MeetListActivity.this));
                secureMeetingQR.setName(groupState.meetingName);
                secureMeetingQR.setType("meeting");
                secureMeetingQR.setGroupId(groupState.groupId);
                secureMeetingQR.setCreateDate(groupState.meetingTime);
                String content = new Gson().toJson(secureMeetingQR);
                V3MJoinListActivity.start(V3MeetListActivity.this, content);
            }
        }

        private void exit(int position, GroupState groupState) {
            exitMeeting(position, groupState);
        }

        private void unbind(int position, GroupState groupState) {
            unbindMember(position, groupState);
        }
    };

    /**
     * groupKeyCipher, meetingId and meetingName are set together when a key fetch succeeds, and
     * meetingId and meetingName are read back when the earbud answers.
     */
    public String groupKeyCipher;
    public String meetingId = "";
    public String meetingName = "";
    /**
     * Overwritten by each successful create response and read by onCreatedSuccess to build the
     * shared QR code.
     */
    public String groupId;

    /**
     * Only an OK result carrying data is handled; a cancelled scan or missing data is ignored
     * silently, and a missing "SCAN_RESULT" extra shows a parse error.
     */
    private void onScanResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String content = data.getStringExtra("SCAN_RESULT");
                if (content == null) {
                    showToast(getString(R.string.parse_qr_code_error), true);
                } else {
                    parseQrContent(content);
                }
            }
        }
    }

    // 耳机密钥发送结果
    public final EventListener earbudListener = new EventListener() {
        @Override
        public void onEvent(int state, int errorCode) {
            // An errorCode of 1 counts as success for both states; any other code is turned into a
            // message by ErrorMessages.
            if (state == 48) {// 返回发送秘钥
                if (errorCode == 1) {
                    showToast(getString(R.string.send_key_success), true);
                    // The filter change is posted to the UI thread, so the adapter is changed only
                    // there. The meeting id frame is sent next, and the cipher sync runs 800 ms
                    // later through the main handler.
                    runOnUiThread(this::updateMeetingId);
                    sendMeetingIdToEarbud();
                    handler.postDelayed(MeetingCipherSync::syncMeetingCipher, 800);
                } else {
                    showToast(ErrorMessages.formatErrorMessage(errorCode), true);
                }
            } else if (state == 50) {// 返回发送的会议id
                if (errorCode == 1) {
                    // The global active group is updated only after the earbud acknowledges the
                    // meeting id frame; refreshAdapter reads it as the filter id on the next load.
                    AppMessage.state.groupId = meetingId;
                    AppMessage.state.meetingName = meetingName;
                } else {
                    showToast(ErrorMessages.formatErrorMessage(errorCode), true);
                }
            }
            // Every event is logged, including states other than 48 and 50, which are otherwise
            // ignored.
            LogHelper.logInfo("密钥发送结果：MeetingEarbudListener:" + state + "   " + errorCode);
        }

        private void updateMeetingId() {
            if (adapter != null) {
                adapter.updateFilterId(meetingId);
            }
        }
    };

    /**
     * Passing 1 as qrResult makes the new screen open the scanner at once through
     * handleLaunchIntent; a failure to start is logged, not thrown.
     */
    public static void start(Context context, int qrResult) {
        try {
            Intent intent = new Intent(context, V3MeetListActivity.class);
            intent.putExtra("QR_PARAM", qrResult);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logError("V3MeetListActivity：打开页面失败");
            LogHelper.logError(e);
        }
    }

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.v3_meeting_list_activity);

        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listview);

        findViewById(R.id.id_back).setOnClickListener(this);
        findViewById(R.id.id_input).setOnClickListener(this);
        findViewById(R.id.id_scanning).setOnClickListener(this);
        findViewById(R.id.id_sync).setOnClickListener(this);

        // 会议列表
        adapter = new GroupListAdapter(this, new ArrayList<>(), null, adapterListener);
        // The initial filter comes from the global active group, before any data has been loaded.
        adapter.setFilterId(AppMessage.state.groupId);
        listView.setAdapter(adapter);
        // Each pull reloads the whole list from the server.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadGroupStates();
            }
        });

        // 扫描注册
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onScanResult);
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);

        // The first load is triggered by a delayed autoRefresh, the same call the sync button
        // uses, 100 ms after setup.
        handler.postDelayed(this::finishRefresh, 100);
        // 获取Intent中的数据并处理
        handleLaunchIntent();
    }

    @Override
    public void onViewClick(View v, int vId) {
        // Creating a meeting needs a login, otherwise the login screen opens; scanning checks only
        // the camera permission; exceptions from the sync button are ignored.
        if (vId == R.id.id_input) {
            if (LoginState.isLoggedIn()) {
                showInputDialog();
            } else {
                startActivity(new Intent(this, V2LoginActivity.class));
            }
        } else if (vId == R.id.id_scanning) {
            startScan();
        } else if (vId == R.id.id_sync) {
            try {
                refreshLayout.autoRefresh();
            } catch (Exception ignored) {
            }
        }
    }

    private void onCameraResult(ActivityResult result) {
        // Cancelled or null results are dropped; otherwise the join dialog opens only if a file
        // exists at imagePath.
        if (result == null || result.getResultCode() != RESULT_OK) {
            return;
        }
        // 检查目标文件是否存在
        File targetFile = new File(imagePath);
        if (targetFile.exists()) {
            showJoinMeetingDialog();
        } else {
            showToast(MessageIds.NO_IMAGE_FILE, false);
        }
    }

    public final void requestCameraPermission() {
        // Only when the check returns 1 is a plain toast shown; any other value opens a confirm
        // dialog whose action asks for the camera permission.
        if (PermissionUtil.checkPermission("CAMARA") == 1) {
            showToast(MessageIds.CAMERA_PERMISSION_TIP, false);
        } else {
            ConfirmDialog.showConfirmDialog(this, MessageIds.CAMERA_PERMISSION_TIP, this::openSettings);
        }
    }

    public final void openCamera() {
        // 先判断拍照权限
        if (!PermissionUtil.hasCameraPermission(this)) {
            requestCameraPermission();
            return;
        }
        Intent intentToTakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        if (imageFile == null) {
            showToast("创建照片文件失败", false);
            LogHelper.logInfo("openCamara：创建照片文件失败");
            return;
        }
        // The authority is the package name plus ".provider", and it must match a FileProvider
        // declared for this package or getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        intentToTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // This extra is a hint for the front camera; camera apps are not obliged to honour it.
        intentToTakePicture.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The photo lands at imagePath, and onCameraResult handles the result.
        cameraLauncher.launch(intentToTakePicture);
    }

    private void openSettings() {
        PermissionUtil.requestCamera(this);
    }

    private void finishRefresh() {
        // Starts a refresh with autoRefresh, as the sync button does.
        refreshLayout.autoRefresh();
    }

    /**
     * QR_PARAM defaults to 0; only the value 1 opens the scanner, and any exception is logged.
     */
    public final void handleLaunchIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            int qrParam = intent.getIntExtra("QR_PARAM", 0);
            if (qrParam == 1) {
                startScan();
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    public final void loadGroupStates() {
        String userId = SettingsHelper.getUserAccount(this);
        MemberQueryData queryData = new MemberQueryData(userId, "");
        // Removing the four dashes from a random UUID leaves a 32-character hex string used as the
        // request id.
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        String accessToken = SettingsHelper.getAccountToken(this);
        // 创建请求对象
        MemberQueryRequest request = new MemberQueryRequest(requestId, accessToken, queryData);
        MemberQueryApi.query(request, new MemberQueryApi.Callback() {
            @Override
            public void onResult(String code, String message, MemberQueryResp response) {
                // The refresh spinner is stopped on every response, whether it succeeded or not.
                runOnUiThread(this::finishRefreshUi);
                // A "200" with a null or empty list clears the list, but a "200" with a null
                // response or null data leaves the list as it was; other codes show the server
                // message.
                if ("200".equals(code)) {
                    if (response != null) {
                        MemberQueryRespData respData = response.getData();
                        if (respData != null) {
                            List<GroupState> cards = respData.getGroupStates();
                            if (cards != null && !cards.isEmpty()) {
                                updateListOnUi(cards);
                            } else {
                                updateListOnUi(new ArrayList<>());
                            }
                        }
                    }
                } else {
                    showToast(message, true);
                }
            }

            private void finishRefreshUi() {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 创建会议
     *
     * @param meetingName 会议名字
     */
    public final void createMeeting(String meetingName) {
        new StringBuilder().append("名字长度：").append(meetingName.length());
        // Nothing is sent when checkReadyState returns false.
        if (!checkReadyState()) {
            return;
        }
        String userId = SettingsHelper.getUserAccount(this);
        String cardAuthId = CardHelper.getCardId(this);
        String accessToken = SettingsHelper.getAccountToken(this);
        // The loading dialog is hidden first thing in the callback, for success and failure alike.
        showLoading(this, MessageIds.LOADING, false, false);
        MeetingCreateApi.create(accessToken, cardAuthId, userId, meetingName, new MeetingCreateApi.Callback() {
            @Override
            public void onResult(String code, String message, CreateResp response) {
                hideLoading(true);
                if ("200".equals(code) && response != null) {
                    CreateRespData respData = response.getData();
                    if (respData == null) {
                        handleRequestResult(true, MessageIds.INVALID_DATA, "返回码正确但是CreateRespData为空");
                        return;
                    }
                    // Stored in the field and not in a local, because onCreatedSuccess reads it
                    // after the thread hop.
                    groupId = respData.getGroupId();
                    if (TextUtils.isEmpty(groupId)) {
                        handleRequestResult(true, MessageIds.INVALID_DATA, "返回码正确但是CreateRespData的groupId为空");
                        return;
                    }
                    String meetingTime = TimeFormatter.now();
                    // "1" is the create type given to meetings made here; the current time fills
                    // both time fields of the local row, and its key is another 32-character hex
                    // id.
                    String createType = "1";
                    // 入库
                    String key = UUID.randomUUID().toString().replaceAll("-", "");
                    LocalMeeting meeting = new LocalMeeting(key, groupId, meetingName, createType, userId, meetingTime, meetingTime);
                    meeting.save();
                    // The local row is saved before the UI step, which reloads the list and shares
                    // the meeting's QR image.
                    runOnUiThread(() -> onCreatedSuccess(userId, meetingTime, meetingName));
                } else {
                    handleRequestResult(true, message, "错误信息：" + code + ":" + message);
                }
            }

            private void onCreatedSuccess(String userId, String meetingTime, String meetingName) {
                loadGroupStates();
                BitmapUtils.shareMeetingQr(V3MeetListActivity.this, userId, "meeting", meetingTime, groupId, meetingName);
            }
        });
    }

    // 刷新列表
    private void refreshAdapter(List<GroupState> cards) {
        if (adapter != null) {
            // The filter id is read again on each refresh, so the highlighted row follows whatever
            // group the earbud last acknowledged.
            adapter.setFilterId(AppMessage.state.groupId);   // 更新显示状态
            adapter.setData(cards);
        }
    }

    public final void updateListOnUi(List<GroupState> cards) {
        // Server callbacks call this from their own thread; the adapter is only changed on the UI
        // thread.
        runOnUiThread(() -> refreshAdapter(cards));
    }

    /**
     * 创建图片文件
     */
    public final File createImageFile() {
        try {
            // 创建唯一的文件名
            File storageDir = new File(MEETING_DIR);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            // The name has a resolution of one second, so two photos in the same second get the
            // same path, and an existing file is reused and not recreated.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp;
            // imagePath is set before the file is created, so it keeps this path even when
            // creation fails.
            imagePath = MEETING_DIR + imageFileName + ".jpg";
            File targetImgPathFile = new File(imagePath);
            if (!targetImgPathFile.exists()) {
                // A false from createNewFile or any exception returns null, which openCamera
                // reports with a toast.
                if (!targetImgPathFile.createNewFile()) {
                    return null;
                }
            }
            return targetImgPathFile;
        } catch (Exception ignored) {
        }
        return null;
    }

    public final void startScan() {
        // The scanner opens only with camera permission; otherwise the permission request runs.
        if (!PermissionUtil.hasCameraPermission(this)) {
            requestCameraPermission();
            return;
        }
        Intent intent = new Intent(this, ScanCodeActivity.class);
        scanLauncher.launch(intent);
    }

    public final void showInputDialog() {
        if (!checkReadyState()) {
            return;
        }
        // The text entered becomes the name of a new meeting through createMeeting; empty input
        // shows a toast and sends nothing.
        InputDialog.showInputDialog(this, getString(R.string.join_meeting_title), getString(R.string.input_content_placeholder), "", new InputDialog.InputCallback() {
            @Override
            public void onInput(String content) {
                if (TextUtils.isEmpty(content)) {
                    showToast(MessageIds.EMPTY_INPUT, false);
                    return;
                }
                V3MeetListActivity.this.createMeeting(content);
            }
        });
    }

    public final void exitMeeting(int position, GroupState groupState) {
        if (!checkReadyState()) {
            return;
        }
        String cardAuthId = CardHelper.getCardId(this);
        String accessToken = SettingsHelper.getAccountToken(this);
        String userId = SettingsHelper.getUserAccount(this);
        showLoading(this, MessageIds.LOADING, false, false);
        // On "200" the dialog is hidden, a toast is shown and the list reloads; other codes go to
        // handleRequestResult with the code and message for logging.
        MeetingApi.quit(accessToken, cardAuthId, groupState.getGroupId(), userId, new MeetingApi.ResultCallback() {
            @Override
            public void onResult(String code, String message) {
                if ("200".equals(code)) {
                    hideLoading(true);
                    showToast(getString(R.string.group_exit_success), true);
                    loadGroupStates();
                } else {
                    handleRequestResult(true, message, "错误信息：" + code + ":" + message);
                }
            }
        });
    }

    public final void unbindMember(int position, GroupState groupState) {
        if (!checkReadyState()) {
            return;
        }
        String cardAuthId = CardHelper.getCardId(this);
        String accessToken = SettingsHelper.getAccountToken(this);
        String userId = SettingsHelper.getUserAccount(this);
        showLoading(this, MessageIds.LOADING, false, false);
        // Same flow as exitMeeting, but it calls dissolve and shows the unbind toast.
        MeetingApi.dissolve(accessToken, cardAuthId, groupState.getGroupId(), userId, new MeetingApi.ResultCallback() {
            @Override
            public void onResult(String code, String message) {
                if ("200".equals(code)) {
                    hideLoading(true);
                    showToast(MessageIds.MEMBER_UNBIND_SUCCESS, true);
                    loadGroupStates();
                } else {
                    handleRequestResult(true, message, "错误信息：" + code + ":" + message);
                }
            }
        });
    }

    public final void fetchGroupKey(String groupId, String meetingName, boolean check) {
        if (!checkReadyState()) {
            return;
        }
        String userId = SettingsHelper.getUserAccount(this);
        // check only decides whether the loading dialog is shown; the key request is sent either
        // way.
        if (check) {
            showLoading(this, getString(R.string.loading_key), false, false);
        }
        CardHelper.fetchGroupKey(userId, AppConfig.deviceId, groupId, new ResponseCallback<GroupKeyGetResponseData>() {
            @Override
            public void onResult(String code, String msg, GroupKeyGetResponseData data) {
                hideLoading(true);
                // This endpoint treats "2000" as success, unlike the "200" used by the other
                // calls.
                if ("2000".equals(code) && data != null) {
                    meetingId = groupId;
                    V3MeetListActivity.this.meetingName = meetingName;
                    groupKeyCipher = data.getGroup_key_cipher();
                    // Fields are stored before sending, because earbudListener reads meetingId and
                    // meetingName when the earbud replies.
                    sendGroupKeyToEarbud(data);
                } else {
                    // 已取消会议
                    String tipMsg = msg;
                    // "605" and "608" are replaced with localized messages; if the string lookup
                    // fails, the server message is kept.
                    if ("605".equals(code)) {
                        try {
                            tipMsg = getString(R.string.meeting_has_delete);
                        } catch (Exception ignored) {
                        }
                        // 未加入会议
                    } else if ("608".equals(code)) {
                        try {
                            tipMsg = getString(R.string.user_has_out_of_meeting);
                        } catch (Exception ignored) {
                        }
                    }
                    handleRequestResult(true, tipMsg, "数据错误:" + code + " : " + tipMsg);
                }
            }
        });
    }

    public final void showQrConfirmDialog(SecureMeetingQR qr) {
        MeetingQrDialog.showMeetingQr(this, getString(R.string.confirm_qr_code_title), qr, new MeetingQrDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String userId = SettingsHelper.getUserAccount(V3MeetListActivity.this);
                // A user cannot join a meeting they created, judged by comparing the account with
                // the QR's createId; otherwise a logged-in user goes on to the camera, and anyone
                // else to the login screen.
                if (userId != null && userId.equals(qr.getCreateId())) {
                    showToast(getString(R.string.join_meeting_by_me_tip), false);
                    return;
                } else {
                    if (LoginState.isLoggedIn()) {
                        openCamera();
                    } else {
                        startActivity(new Intent(V3MeetListActivity.this, V2LoginActivity.class));
                    }
                }
            }
        });
    }

    public final void showJoinMeetingDialog() {
        if (!checkReadyState()) {
            return;
        }
        // The dialog needs both the parsed QR code and a photo path.
        if (secureMeetingQr == null || imagePath == null) {
            showToast(MessageIds.INVALID_DATA, false);
            LogHelper.logError("showMeetingJoin" + secureMeetingQr + "    " + imagePath);
            return;
        }
        JoinMeetingDialog.show(this, getString(R.string.confirm_qr_code_title), imagePath, secureMeetingQr, new JoinMeetingDialog.Callback() {
            @Override
            public void onConfirm() {
                // Confirming the dialog sends the join request with the photo.
                uploadQrCode();
            }
        });
    }

    public final void uploadQrCode() {
        if (!checkReadyState()) {
            return;
        }
        if (secureMeetingQr == null) {
            showToast(MessageIds.INVALID_DATA, false);
            return;
        }
        showLoading(this, getString(R.string.uploading_apply_meeting), false, false);
        // BitmapUtils compresses the photo at imagePath and returns it as Base64 for the request
        // body.
        String qrImage = BitmapUtils.compressToBase64(this, imagePath, 200);
        String userId = SettingsHelper.getUserAccount(this);
        String accessToken = SettingsHelper.getAccountToken(this);
        MeetingJoinApi.join(secureMeetingQr, accessToken, userId, AppConfig.deviceId, qrImage, new MeetingJoinApi.Callback() {
            @Override
            public void onResult(String code, String message) {
                hideLoading(true);
                // "200" reloads the list on the UI thread and "6100" means already joined. Other
                // messages are translated through ERROR_MESSAGES only when the device is online
                // and the exact text is a key; an empty translation falls back to the raw message.
                if ("200".equals(code)) {
                    showToast(getString(R.string.upload_success), true);
                    runOnUiThread(this::refreshGroups);
                } else if ("6100".equals(code)) {
                    showToast(getString(R.string.upload_has_join), true);
                } else {
                    if (NetworkUtils.isConnected(V3MeetListActivity.this) && ERROR_MESSAGES.containsKey(message)) {
                        String msg = ERROR_MESSAGES.get(message);
                        if (TextUtils.isEmpty(msg)) {
                            msg = message;
                        }
                        showToast(msg, true);
                    } else {
                        showToast(message, true);
                    }
                }
            }

            private void refreshGroups() {
                loadGroupStates();
            }
        });
    }

    public final void parseQrContent(String content) {
        // The QR payload is Base64 text that wraps JSON; a decode failure comes back as an empty
        // string and stops here.
        String json = decodeBase64(content);
        if (TextUtils.isEmpty(json)) {
            showToast(getString(R.string.parse_qr_code_error), false);
            LogHelper.logError("图片内容解析失败：" + content);
            return;
        }
        try {
            SecureMeetingQR qr = new Gson().fromJson(json, new TypeToken<SecureMeetingQR>() {
            }.getType());
            // Stored before the dialog, because the camera and upload steps read it later.
            secureMeetingQr = qr;
            showQrConfirmDialog(qr);
            LogHelper.logInfo("V3MeetListActivity获取到的QR信息：" + qr);
        } catch (Exception e) {
            showToast(getString(R.string.parse_qr_code_error), false);
            LogHelper.logError(e);
        }
    }

    /**
     * Base64 解码：直接将 Base64 编码的字符串解码为字符串
     */
    public final String decodeBase64(String content) {
        try {
            byte[] decodedBytes = Base64.getDecoder().decode(content);
            // new String uses the platform default charset, which is UTF-8 on Android.
            return new String(decodedBytes);
        } catch (Exception e) {
            LogHelper.logError("V3MeetListActivity   解码失败：" + content);
        }
        return "";
    }

    /**
     * Builds the frame as the meeting id hex decoded to bytes, then one length byte, then the
     * UTF-8 name. For id "0a1b" and name "AB" the buffer is 2+1+2 = 5 bytes: 0a 1b 02 41 42.
     */
    public final void sendMeetingIdToEarbud() {
        try {
            byte[] meetingIdBytes = com.sd.quantum.ble.sm2.ByteUtil.hexString2Bytes(meetingId);
            // 会议名字
            byte[] meetingNameBytes;
            if (TextUtils.isEmpty(meetingName)) {
                meetingNameBytes = new byte[0];
            } else {
                meetingNameBytes = meetingName.getBytes(StandardCharsets.UTF_8);
            }
            // The name length has to fit in a single byte. An
            // empty or null name sends a length of 0 with no name bytes.
            byte[] meetingNameLength = new byte[]{(byte) meetingNameBytes.length};
            // 合并数据
            byte[] data = ByteBuffer.allocate(meetingIdBytes.length + 1 + meetingNameBytes.length)
                    .put(meetingIdBytes).put(meetingNameLength).put(meetingNameBytes).array();
            // The listener is set before sending, so the reply reaches earbudListener as state 50;
            // any exception, including a missing controller, is logged here.
            EarbudController earbudDevice = EventBus.getQtilManager().getEarbudController();
            earbudDevice.setEventListener(earbudListener);
            earbudDevice.sendRawCommand(data);
        } catch (Exception e) {
            LogHelper.logError("sendMeetingIdToEarbud异常");
            LogHelper.logError(e);
        }
    }

    public final void sendGroupKeyToEarbud(GroupKeyGetResponseData data) {
        // With no controller the key is not sent and nothing is shown.
        EarbudController earbudDevice = EventBus.getQtilManager().getEarbudController();
        if (earbudDevice != null) {
            earbudDevice.setEventListener(earbudListener);
            earbudDevice.sendPairingCommand(1, data.getDec_key_sn(), data.getGroup_key_cipher(), data.getSession_key_hash());
        }
    }

    /**
     * Keys are the exact Chinese messages the server returns and values their English text;
     * uploadQrCode looks them up by exact string match.
     */
    public static final Map<String, String> ERROR_MESSAGES = MapBuilder.ofEntries(
            EntryFactory.create("您的申请正在审批中，请勿重复提交。"
                    , "Your application is currently under review. Please do not resubmit."),
            EntryFactory.create("您的申请已被拒绝三次，无法继续提交。"
                    , "Your application has been rejected three times and cannot be resubmitted."),
            EntryFactory.create("您的申请已通过，无需再次提交。"
                    , "Your application has been approved. No further submission is required.")
    );
}
