/*
 * Activity that lists the user's meetings from a member-query service and lets them create a
 * meeting, join one, leave or dissolve one, and load a meeting's group key onto an earbud. To
 * join, the user scans a QR code holding Base64-encoded JSON: startScan → onScanResult →
 * handleScanResult stores scannedQr, then showJoinConfirm → openCamera, which uses createImageFile
 * to set imagePath → onCameraResult → showMeetingJoin → submitJoinApplication. Loading a key runs
 * onEdit → loadGroupKey, which stores groupId, meetingName and groupKeyCipher, →
 * sendGroupKeyToEarbud, and then earbudListener chains sendMeetingToEarbud. The mode and
 * searchShowing fields decide which views are visible and what back does. Network callbacks end in
 * loadMemberList, which rebuilds the list.
 */
package com.sd.quantum.ble.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.sd.quantum.ble.table.LocalMeeting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import unnamed.AppConstants;
import unnamed.AppMessage;
import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.CardHelper;
import unnamed.ConfirmDialog;
import unnamed.DialogHelper;
import unnamed.EarbudController;
import unnamed.EntryFactory;
import unnamed.ErrorText;
import unnamed.EventListener;
import unnamed.EventBus;
import unnamed.GroupListAdapter;
import unnamed.InputDialog;
import unnamed.JoinMeetingDialog;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.MeetingApi;
import unnamed.MapBuilder;
import unnamed.MeetingCipherSync;
import unnamed.MeetingCreateApi;
import unnamed.MeetingJoinApi;
import unnamed.MemberQueryApi;
import unnamed.MeetingQrDialog;
import unnamed.NavTarget;
import unnamed.NavigationHelper;
import unnamed.PermissionUtil;
import unnamed.StringResolver;
import unnamed.ResponseCallback;
import unnamed.SelectableListAdapter;
import unnamed.SettingsHelper;
import unnamed.TimeFormatter;
import unnamed.GuideBuilder;
import com.sd.quantum.ble.sm2.ByteUtil;
import unnamed.ByteUtils;

public class V5MeetListActivity extends BaseActivity {
    /**
     * Folder for the selfie photos taken before joining. It is computed once when the class loads,
     * and it ends in a slash so createImageFile can add a file name directly.
     */
    public final static String MEETING_DIR = Environment.getExternalStorageDirectory().getPath() + "/com.sd.quantum.ble/meeting/";

    /**
     * Path of the latest photo file. createImageFile sets it before the camera opens, and
     * onCameraResult, showMeetingJoin and submitJoinApplication read it. It starts empty, so it
     * points at no file until a photo file has been created.
     */
    public String imagePath = "";

    /**
     * QR payload from the last successful scan. handleScanResult sets it, and the join dialog and
     * join request read it. It must be set before the photo step, or showMeetingJoin and
     * submitJoinApplication show an error.
     */
    public SecureMeetingQR scannedQr = null;
    public ListView meetingListView;
    public View createGuideView, joinGuideView, progressView;

    public View listLayout, inviteLayout, searchLayout, contentLayout, refreshButton, emptyView;
    public TextView actionText;
    public ImageView actionIcon;
    public GroupListAdapter meetingAdapter;
    /**
     * Registered in initViews, so startScan relies on initViews having run first.
     */
    public ActivityResultLauncher scanLauncher;

    public ActivityResultLauncher cameraLauncher;

    /**
     * Bound to the main looper, so the delayed list load, the guide and the cipher sync all run on
     * the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    //列表模式：0 为普通模式，1 为编辑模式
    public int mode = 0;
    /**
     * True while the search layout replaces the content layout. showSearch and hideSearch keep it
     * in step with the two views' visibility, and handleBack and the create and join clicks check
     * it first.
     */
    public boolean searchShowing = false;

    /**
     * Group id returned by the last successful create. The create callback's onCreated reads it to
     * build the shared QR code.
     */
    public String createdGroupId;
    /**
     * groupId, meetingName and groupKeyCipher are written together, and only when loadGroupKey
     * receives code "2000". They then describe the group whose key was fetched last, which
     * sendMeetingToEarbud and earbudListener send and record.
     */
    public String groupId = "";
    public String meetingName = "";
    public String groupKeyCipher;

    //消息转换
    public static final Map<String, String> REVIEW_MESSAGES = MapBuilder.build(new Map.Entry[]{
            EntryFactory.create("您的申请正在审批中，请勿重复提交。",
                    "Your application is currently under review. Please do not resubmit."),
            EntryFactory.create("您的申请已被拒绝三次，无法继续提交。",
                    "Your application has been rejected three times and cannot be resubmitted."),
            EntryFactory.create("您的申请已通过，无需再次提交。",
                    "Your application has been approved. No further submission is required.")
    });

    /**
     * Puts the int extra QR_PARAM on the intent. handleLaunchParam opens the scanner only when it
     * equals 1; any other value just shows the list. Any exception from starting the activity is
     * logged and swallowed.
     */
    public static void start(Context context, int scanOpen) {
        try {
            // 创建Intent对象，指定目标Activity为V5MeetListActivity
            Intent intent = new Intent(context, V5MeetListActivity.class);
            intent.putExtra("QR_PARAM", scanOpen);
            // 启动Activity
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logError("V5MeetListActivity：打开页面失败");
            LogHelper.logError(e);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        boolean hasEntered = SettingsHelper.isMeetingExperience(this);

        // Window features must be requested before setContentView, which is why this comes first.
        supportRequestWindowFeature(1);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setNavigationBarColor2(0);

        setContentView(R.layout.activity_v5_mlist);

        meetingListView = findViewById(R.id.lv_meeting_list);
        listLayout = findViewById(R.id.ll_list_layout);
        inviteLayout = findViewById(R.id.ll_invite_layout);
        refreshButton = findViewById(R.id.b_refresh_list);
        createGuideView = findViewById(R.id.b_create_group);
        joinGuideView = findViewById(R.id.b_join_group);
        emptyView = findViewById(R.id.ll_empty_view);
        actionText = findViewById(R.id.b_switch);
        actionIcon = findViewById(R.id.iv_back);
        contentLayout = findViewById(R.id.ll_content);
        searchLayout = findViewById(R.id.ll_search);
        progressView = findViewById(R.id.rl_progress);

        findViewById(R.id.iv_confirm).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        actionIcon.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        createGuideView.setOnClickListener(this);
        joinGuideView.setOnClickListener(this);
        actionText.setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.b_i_see).setOnClickListener(this);

        findViewById(R.id.iv_search_back).setOnClickListener(this);

        //设置是否显示搜索

        if (!hasEntered) {
            SettingsHelper.setMeetingExperience(this, true);
            showSearch();
        } else {
            hideSearch();
        }

        //设置群列表的Adapter
        List<GroupState> groups = new ArrayList<>();


        // The adapter starts with an empty list, which loadMemberList fills. Its filter id is
        // seeded from the group currently held in AppMessage.state.
        meetingAdapter = new GroupListAdapter(this, groups, emptyStateListener, itemListener);
        meetingAdapter.setFilterId(AppMessage.state.groupId);
        meetingListView.setAdapter(meetingAdapter);

        // Both launchers are registered before handleLaunchParam, because that method may call
        // startScan and launch the scanner right away.
        scanLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onScanResult(result));

        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));

        //加载群成员列表数据
        mainHandler.postDelayed(() -> loadMemberList(), 100);

        // Runs last, after the launchers exist. The list load posted 100 ms earlier still happens
        // after this returns.
        handleLaunchParam();
    }

    /**
     * Swaps the bottom bars on selection: any count above zero shows the invite layout in place of
     * the list layout, and a count of zero restores the list layout.
     */
    public final SelectableListAdapter.SelectionListener emptyStateListener = new SelectableListAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int mode, int count, Set<String> checkedIds, boolean checkedAll) {
            inviteLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            listLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Row actions, which go by the code rather than the method names: onRemove opens the join
     * list, onEdit loads the group key, onSwitch dissolves the meeting and onRevoke quits it.
     */
    public final GroupListAdapter.GroupActionListener itemListener = new GroupListAdapter.GroupActionListener() {

        @Override
        public void onRemove(int position, GroupState state) {
            //加群
            if ("meetingInfo".equals(state.getType())) {
                // Only "meetingInfo" rows reach here. A QR object is rebuilt from the row with the
                // current account as creator, and its JSON is passed to V3MJoinListActivity. Other
                // row types do nothing.
                SecureMeetingQR qr = new SecureMeetingQR();
                qr.setCreateId(SettingsHelper.getUserAccount(V5MeetListActivity.this));
                qr.setName(state.meetingName);
                qr.setType("meeting");
                qr.setGroupId(state.groupId);
                qr.setCreateDate(state.meetingTime);
                Gson gson = new Gson();
                String qrStr = gson.toJson(qr);
                V3MJoinListActivity.start(V5MeetListActivity.this, qrStr);
            }

        }

        @Override
        public void onEdit(int position, GroupState state) {
            // A groupKeyStatus of "down" stops the key load and shows the chapool_empty string
            // instead.
            if ("down".equals(state.groupKeyStatus)) {
                showMessage(getString(R.string.chapool_empty), false);
                return;
            }
            // "meetingInfo" rows load the key whatever their status. Other rows need status "1";
            // "2" shows the expired message, "3" the dissolved message, and any other status does
            // nothing.
            if ("meetingInfo".equals(state.getType())) {
                loadGroupKey(state.getGroupId(), state.getMeetingName(), true);
            } else {
                String status = state.getStatus();
                if ("1".equals(status)) {
                    loadGroupKey(state.getGroupId(), state.getMeetingName(), true);
                } else {
                    if ("2".equals(status)) {
                        showMessage(getString(R.string.group_authority_expired), false);
                    } else if ("3".equals(status)) {
                        showMessage(getString(R.string.group_authority_dissolved), false);
                    }
                }
            }
        }

        @Override
        public void onSwitch(int position, GroupState state) {
            //解散群
            DialogHelper.showMessageDialog(V5MeetListActivity.this, getString(R.string.dissolve_chatroom), () -> {
                // Runs only after the user confirms the dissolve dialog; cancelling sends no
                // request.
                dissolveMeetingRequest(position, state);
            });
        }

        @Override
        public void onRevoke(int position, GroupState state) {
            //退群
            DialogHelper.showMessageDialog(V5MeetListActivity.this, getString(R.string.exit_group_chat), () -> {
                quitMeeting(position, state);
            });
        }
    };

    //处理启动页传入的参数
    public final void handleLaunchParam() {
        try {
            Intent intent = getIntent();
            if (intent == null) return;
            // A missing extra reads as 0, so a launch without QR_PARAM never opens the scanner.
            int param = intent.getIntExtra("QR_PARAM", 0);
            if (param == 1) {
                startScan();
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    public final void startScan() {
        // Without camera permission the permission dialog is shown instead. A successful scan
        // comes back through onScanResult.
        if (PermissionUtil.hasCameraPermission(this)) {
            Intent intent = new Intent(this, ScanCodeActivity.class); // 创建一个 Intent 对象用于启动扫描码 Activity
            scanLauncher.launch(intent); // 启动扫描码 Activity
        } else {
            showPermissionDialog();
        }
    }

    public final void handleBack() {
        // Back is handled in layers: an open search is closed first, then edit mode drops to mode
        // 0, and only in mode 0 with no search does the activity go back. For example, in edit
        // mode with search open, the first press hides search, the second returns to mode 0 and
        // the third leaves.
        if (searchShowing) {
            hideSearch();
            return;
        }
        if (mode == 0) {
            this.onBackPressed();
        } else {
            // 设置成员列表模式
            setMode(0);
        }
    }

    //页面点击事件
    @Override
    public void onOtherClick(View view, int id) {
        if (id == R.id.iv_confirm) {
            // Both bottom-bar actions work on the adapter's current selection, not on a tapped
            // row.
            confirmLeaveMeeting();
        } else if (id == R.id.iv_delete) {
            confirmDissolveMeeting();
        } else if (id == R.id.iv_back) {
            handleBack();
        } else if (id == R.id.b_create_group) {
            //创建群
            if (searchShowing) {
                // Create and join both close search first, so the dialog or scanner opens over the
                // normal content.
                hideSearch();
            }
            // The same hasAllFilesAccess gate is used before creating a meeting and before
            // opening the camera to join one; if it fails, storage access is requested instead.
            if (hasAllFilesAccess()) {
                showInputCodeDialog();
            } else {
                requestAllFilesAccess();
            }
        } else if (id == R.id.b_join_group) {
            //加群--拍照发申请
            if (searchShowing) {
                hideSearch();
            }
            startScan();
        } else if (id == R.id.b_refresh_list) {
            //刷新数据
            loadMemberList();
        } else if (id == R.id.b_switch) {
            // Toggles between 0 and 1. In mode 1, refreshViewState hides this button, so leaving
            // edit mode goes through the back icon and handleBack.
            if (mode == 0) {
                setMode(1);
            } else {
                setMode(0);
            }
        } else if (id == R.id.b_i_see) {
            //点击知道了
            SettingsHelper.setMeetingExperience(this, true);
            // Marks the experience as seen and hides search, then starts the three-step guide 500
            // ms later on the main handler.
            hideSearch();
            mainHandler.postDelayed(() -> showCreateGuide(), 500);
        } else if (id == R.id.iv_search) {
            showSearch();
        } else if (id == R.id.iv_search_back) {
            hideSearch();
        }
    }

    //二维码扫码结果
    private void onScanResult(ActivityResult rl) {
        // A cancelled scan is ignored. Null result data returns silently, while data without
        // SCAN_RESULT shows the QR error.
        if (rl.getResultCode() == Activity.RESULT_OK) {
            Intent data = rl.getData();
            if (data == null) return;
            String content = data.getStringExtra("SCAN_RESULT");
            if (content == null) {
                showMessage(getString(R.string.qr_error), true);
                return;
            }
            handleScanResult(content);
        }
    }

    private void onCameraResult(ActivityResult rl) {
        if (rl != null && rl.getResultCode() == Activity.RESULT_OK) {
            // The join dialog opens only on RESULT_OK and when a file exists at imagePath;
            // otherwise the image-not-found text is shown.
            if (new File(imagePath).exists()) {
                showMeetingJoin();
            } else {
                showMessage(AppConstants.IMAGE_NOT_FOUND, false);
            }

        }
    }

    public final void handleScanResult(String content) {

        // The scanned text is expected to be Base64 of SecureMeetingQR JSON; for example,
        // "eyJ0eXBlIjoibWVldGluZyJ9" decodes to {"type":"meeting"}. A failed decode returns "" and
        // is reported here, and JSON errors are caught below with the same message.
        String result = decodeQrContent(content);
        if (TextUtils.isEmpty(result)) {
            showMessage(getString(R.string.qr_error), false);
            LogHelper.logError("图片内容解析失败：" + content);
            return;
        }

        try {
            Gson gson = new Gson();
            SecureMeetingQR qr = gson.fromJson(result, new TypeToken<SecureMeetingQR>() {
            }.getType());
            scannedQr = qr;
            showJoinConfirm(qr);
            LogHelper.logInfo("V5MeetListActivity获取到的QR信息：" + qr);
        } catch (Exception e) {
            showMessage(getString(R.string.qr_error), false);
            LogHelper.logError(e);
        }
    }

    //解码
    public final String decodeQrContent(String content) {
        try {
            // Turns the bytes into text with the platform default charset. Input that is not valid
            // Base64 throws, which is logged, and "" is returned.
            return new String(Base64.getDecoder().decode(content));
        } catch (Exception e) {
            LogHelper.logError("V5MeetListActivity   解码失败：" + content);
        }
        return "";
    }

    // 展示页面更替逻辑
    public final void setMode(int mode) {
        // The field is stored before refreshViewState because that method reads it.
        this.mode = mode;
        // The adapter is told the mode; what it does with it depends on the adapter.
        meetingAdapter.onModeChanged(mode);
        refreshViewState();
    }

    // 刷新页面
    public final void refreshViewState() {
        // Any mode other than 0 counts as edit mode. In edit mode the switch text and the create,
        // join and refresh buttons are hidden, and the back icon becomes a confirm icon.
        boolean isMode1 = mode != 0;
        actionText.setVisibility(isMode1 ? View.GONE : View.VISIBLE);
        actionIcon.setImageResource(isMode1 ? R.drawable.ic_confirm : R.drawable.ic_revoke);
        createGuideView.setVisibility(isMode1 ? View.GONE : View.VISIBLE);
        joinGuideView.setVisibility(isMode1 ? View.GONE : View.VISIBLE);

        refreshButton.setVisibility(isMode1 ? View.GONE : View.VISIBLE);

        //退出去列表主页面的时候还是隐藏掉
        if (!isMode1) {
            // A selection made during edit mode may have left the invite bar showing, so returning
            // to mode 0 forces the list bar back.
            inviteLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }


    //刷新列表
    public final void updateMeetingListOnUi(List<GroupState> meetings) {
        // Lets callbacks update the list from any thread. When the caller is already on the UI
        // thread, runOnUiThread runs the update at once.
        runOnUiThread(() -> updateMeetingList(meetings));
    }

    private void updateMeetingList(List<GroupState> meetings) {
        if (meetingAdapter != null) {
            // The filter id is re-read from AppMessage.state on every update, so a group recorded
            // after an earbud sync shows on the next load.
            meetingAdapter.setFilterId(AppMessage.state.groupId);
            meetingAdapter.setData(meetings);
        }
    }

    //加载成员列表
    public final void loadMemberList() {
        //进行网络请求获取群成员信息
        startActivityWithRecord(this, AppConstants.LOADING, false, false);

        String account = SettingsHelper.getUserAccount(this);
        // The query sends the account with an empty second field. The request id is a random UUID
        // with its four dashes removed, giving 32 hex characters.
        MemberQueryData data = new MemberQueryData(account, "");
        String requestId = (UUID.randomUUID().toString()).replaceAll("-", "");
        String token = SettingsHelper.getAccountToken(this);
        MemberQueryRequest request = new MemberQueryRequest(requestId, token, data);
        MemberQueryApi.query(request, new MemberQueryApi.Callback() {
            @Override
            public void onResult(String code, String message, MemberQueryResp response) {
                // The whole result is handled on the UI thread because it changes view visibility.
                runOnUiThread(() -> {
                    // On "200", a null response, null data or an empty group list all clear the
                    // adapter and show the empty view. Any other code shows the server message and
                    // the empty view but leaves the adapter's previous data as it was.
                    if ("200".equals(code)) {
                        resetLastActivity(true);
                        if (response != null) {
                            MemberQueryRespData data = response.getData();
                            if (data != null) {
                                List<GroupState> groups = data.getGroupStates();
                                if (groups == null || groups.isEmpty()) {
                                    updateMeetingListOnUi(new ArrayList<>());
                                    meetingListView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    updateMeetingListOnUi(groups);
                                    meetingListView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                            } else {
                                updateMeetingListOnUi(new ArrayList<>());
                                meetingListView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            updateMeetingListOnUi(new ArrayList<>());
                            meetingListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showMessage(message, true);
                        meetingListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                });
            }
        });
    }

    public final void quitMeeting(int position, GroupState state) {
        // Sends the account token, card id, group id and account name. On "200" it shows the quit
        // message and reloads the list; any other code goes to handleRequestResult with the code
        // and message.
        if (!checkReadyState()) return;
        String snctoken = CardHelper.getCardId(this);
        String token = SettingsHelper.getAccountToken(this);
        String memberName = SettingsHelper.getUserAccount(this);
        startActivityWithRecord(this, AppConstants.LOADING, false, false);
        MeetingApi.quit(token, snctoken, state.getGroupId(), memberName, new MeetingApi.ResultCallback() {
            @Override
            public void onResult(String code, String message) {
                if ("200".equals(code)) {
                    resetLastActivity(true);
                    showMessage(AppConstants.QUIT_SUCCESS, true);
                    loadMemberList();
                } else {
                    handleRequestResult(true, message, "错误信息：" + code + ":" + message);
                }
            }
        });
    }

    private void leaveMeeting(GroupState state) {
        // The request is only issued here, and edit mode is left right away without waiting for
        // the result. -1 stands in as the position because the group comes from the adapter's
        // selection.
        quitMeeting(-1, state);
        setMode(0);
    }

    public final void dissolveMeetingRequest(int position, GroupState state) {
        // Same request shape as quitMeeting, sent through MeetingApi.dissolve. On success it shows
        // the chapool_empty string and reloads the list.
        if (!checkReadyState()) return;
        String snctoken = CardHelper.getCardId(this);
        String token = SettingsHelper.getAccountToken(this);
        String memberName = SettingsHelper.getUserAccount(this);
        startActivityWithRecord(this, AppConstants.LOADING, false, false);
        MeetingApi.dissolve(token, snctoken, state.getGroupId(), memberName, new MeetingApi.ResultCallback() {
            @Override
            public void onResult(String code, String message) {
                if ("200".equals(code)) {
                    resetLastActivity(true);
                    showMessage(getString(R.string.chapool_empty), true);
                    loadMemberList();
                } else {
                    handleRequestResult(true, message, "错误信息：" + code + ":" + message);
                }
            }
        });
    }

    private void dissolveMeeting(GroupState state) {
        // As with leaveMeeting, mode 0 is restored as soon as the request is sent.
        dissolveMeetingRequest(-1, state);
        setMode(0);
    }

    public final void loadGroupKey(String groupId, String meetingName, boolean isShowLoadingTip) {
        // The success code here is "2000", unlike the "200" used by the other requests, and data
        // must also be non-null. The loading tip is shown only when isShowLoadingTip is true, but
        // resetLastActivity is called in every callback.
        if (!checkReadyState()) return;
        String memberName = SettingsHelper.getUserAccount(this);
        if (isShowLoadingTip) {
            startActivityWithRecord(this, getString(R.string.load_group_key), false, false);
        }
        // The device id from AppConfig is passed in the ipUrl slot of fetchGroupKey.
        String ipUrl = AppConfig.deviceId;
        CardHelper.fetchGroupKey(memberName, ipUrl, groupId, new ResponseCallback<GroupKeyGetResponseData>() {
            @Override
            public void onResult(String code, String message, GroupKeyGetResponseData data) {
                resetLastActivity(true);
                if ("2000".equals(code) && data != null) {
                    V5MeetListActivity.this.groupId = groupId;
                    V5MeetListActivity.this.meetingName = meetingName;
                    V5MeetListActivity.this.groupKeyCipher = data.getGroup_key_cipher();

                    //关于id和密钥的三个数据同步到耳机
                    sendGroupKeyToEarbud(data);
                } else {
                    try {
                        // Codes 605 and 608 are replaced with the keyapply_info603 and
                        // keyapply_info606 strings. If getString throws, the server message stays;
                        // all other codes keep the server message.
                        if ("605".equals(code)) {
                            message = getString(R.string.keyapply_info603);
                        } else if ("608".equals(code)) {
                            message = getString(R.string.keyapply_info606);
                        }
                    } catch (Exception e) {

                    }
                    handleRequestResult(true, message, "数据错误:" + code + " : " + message);
                }
            }
        });
    }

    //显示加入群弹框（附带拍摄的照片）
    public final void showMeetingJoin() {
        if (!checkReadyState()) return;
        // Both the scanned QR and the photo path must be present. An empty imagePath is not null,
        // so it passes this check.
        if (scannedQr == null || imagePath == null) {
            showMessage(AppConstants.ERROR_TITLE, false);
            LogHelper.logError("showMeetingJoin" + scannedQr + "    " + imagePath);
            return;
        }
        JoinMeetingDialog.show(this, getString(R.string.join_group), imagePath, scannedQr, new JoinMeetingDialog.Callback() {
            @Override
            public void onConfirm() {
                submitJoinApplication();
            }
        });
    }

    public final void submitJoinApplication() {
        if (!checkReadyState()) return;
        if (scannedQr == null) {
            showMessage(AppConstants.ERROR_TITLE, false);
            return;
        }
        startActivityWithRecord(this, getString(R.string.reporting_data), false, false);
        // The photo at imagePath is compressed to a Base64 string with the argument 200 and sent
        // as the avatar, together with the token, account and device id.
        String avatar = BitmapUtils.compressToBase64(this, imagePath, 200);
        String memberName = SettingsHelper.getUserAccount(this);
        String token = SettingsHelper.getAccountToken(this);
        String deviceSN = AppConfig.deviceId;
        MeetingJoinApi.join(scannedQr, token, memberName, deviceSN, avatar, new MeetingJoinApi.Callback() {
            @Override
            public void onResult(String code, String message) {
                resetLastActivity(true);
                // "200" reloads the list and then navigates to the meeting list, as two separate
                // UI-thread posts in that order. "6100" means an application already exists.
                if ("200".equals(code)) {
                    showMessage(getString(R.string.application_has_been_submitted), true);
                    runOnUiThread(() -> loadMemberList());
                    runOnUiThread(() -> navigate());
                } else if ("6100".equals(code)) {// 申请已存在
                    showMessage(getString(R.string.application_exists), true);
                } else {
                    String displayMessage = message;
                    // Only in an English locale are known review messages mapped. For example,
                    // "您的申请已通过，无需再次提交。" is shown as "Your application has been approved. No
                    // further submission is required."; unknown messages and other locales show
                    // the server text.
                    if (LocaleUtils.isEnglish(V5MeetListActivity.this) && REVIEW_MESSAGES.containsKey(message)) {
                        String mappedMessage = REVIEW_MESSAGES.get(message);
                        displayMessage = !TextUtils.isEmpty(mappedMessage) ? mappedMessage : message;
                    }
                    showMessage(displayMessage, true);
                }
            }

            private void navigate() {
                NavigationHelper.navigate(V5MeetListActivity.this, NavTarget.MEETING_LIST);
            }
        });
    }

    //输入群名称弹框
    public final void showInputCodeDialog() {
        if (!checkReadyState()) return;
        InputDialog.showInputDialog(V5MeetListActivity.this, getString(R.string.create_group), getString(R.string.input_group_name), "", new InputDialog.InputCallback() {
            @Override
            public void onInput(String input) {
                // Only an empty name is rejected. The text is not trimmed, so a name made only of
                // spaces passes.
                if (TextUtils.isEmpty(input)) {
                    showMessage(AppConstants.EMPTY_INPUT, false);
                    return;
                }
                createMeeting(input);
            }
        });
    }

    //创建会议
    public final void createMeeting(String meetingName) {
        new StringBuilder().append("名字长度：").append(meetingName.length());

        // On "200", the response's data and groupId must both be present. The meeting is then
        // saved locally with a 32-character random id, status "1", the creator, and the same
        // timestamp in both time fields, before the UI-thread follow-up.
        if (!checkReadyState()) return;

        String memberName = SettingsHelper.getUserAccount(this);
        String snctoken = CardHelper.getCardId(this);
        String token = SettingsHelper.getAccountToken(this);
        startActivityWithRecord(this, AppConstants.LOADING, false, false);
        MeetingCreateApi.create(token, snctoken, memberName, meetingName, new MeetingCreateApi.Callback() {
            @Override
            public void onResult(String code, String message, CreateResp response) {
                resetLastActivity(true);
                if ("200".equals(code) && response != null) {
                    CreateRespData data = response.getData();
                    if (data == null) {
                        handleRequestResult(true, AppConstants.ERROR_TITLE, "返回码正确但是CreateRespData为空");
                        return;
                    }
                    createdGroupId = data.getGroupId();
                    if (TextUtils.isEmpty(createdGroupId)) {
                        handleRequestResult(true, AppConstants.ERROR_TITLE, "返回码正确但是CreateRespData的groupId为空");
                        return;
                    }
                    String meetingTime = TimeFormatter.now();
                    String id = UUID.randomUUID().toString().replaceAll("-", "");
                    LocalMeeting info = new LocalMeeting(id, createdGroupId, meetingName, "1",
                            memberName, meetingTime, meetingTime);
                    info.save();
                    runOnUiThread(() -> onCreated(memberName, meetingTime, meetingName));
                } else {
                    handleRequestResult(true, message, "错误信息：" + code + ":" + message);
                }
            }

            private void onCreated(String memberName, String time, String meetingName) {
                // Reloads the list, then shares the meeting's QR code built from the creator, type
                // "meeting", the timestamp, createdGroupId and the name.
                loadMemberList();
                BitmapUtils.shareMeetingQr(V5MeetListActivity.this, memberName,
                        "meeting", time, createdGroupId, meetingName);
            }
        });
    }

    //权限请求框
    public final void showPermissionDialog() {
        // When checkPermission returns 1, only the camera tip is shown. Otherwise a confirm dialog
        // asks first and then requests the permission.
        if (PermissionUtil.checkPermission("CAMARA") == 1) {
            showMessage(AppConstants.CAMERA_PERMISSION_TIP, false);
        } else {
            ConfirmDialog.showConfirmDialog(this, AppConstants.CAMERA_PERMISSION_TIP, () -> requestCameraPermission());
        }
    }

    private void requestCameraPermission() {
        PermissionUtil.requestCamera(this);
    }

    //直接调起相机拍照
    public final void openCamera() {
        if (PermissionUtil.hasCameraPermission(this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // createImageFile also sets imagePath, which onCameraResult checks once the camera
            // returns.
            File imageFile = createImageFile();
            if (imageFile == null) {
                showMessage(StringResolver.getStringOrDefault(this, R.string.tip_create_photo_failed, "创建照片文件失败"), false);
                LogHelper.logInfo("openCamara：创建照片文件失败");
                return;
            }
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for the app, or getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1); // 1 表示前置摄像头
            cameraLauncher.launch(takePictureIntent);
        } else {
            showPermissionDialog();
        }
    }

    public final File createImageFile() {
        try {
            File storageDir = new File(MEETING_DIR);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            // Names have one-second resolution, in the form JPEG_yyyyMMdd_HHmmss.jpg. Two calls in
            // the same second reuse the same path, and an existing file is returned as it is.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp;

            // imagePath is set before the file is created, so it holds the new path even when this
            // method later returns null.
            imagePath = MEETING_DIR + imageFileName + ".jpg";

            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                if (!imageFile.createNewFile()) {
                    return null;
                }
            }

            return imageFile;
        } catch (Exception e) {
            // Any I/O or security exception returns null, which openCamera reports as a failed
            // photo file.
            return null;
        }
    }

    public final void confirmLeaveMeeting() {
        // Does nothing when no row is selected; otherwise it asks for confirmation before leaving
        // the selected meeting.
        GroupState checkId = meetingAdapter.getSelected();
        if (checkId == null) return;
        DialogHelper.showMessageDialog(V5MeetListActivity.this, getString(R.string.exit_group_chat), () -> {
            leaveMeeting(checkId);
        });
    }

    public final void confirmDissolveMeeting() {
        // Same selection rule as confirmLeaveMeeting, but the confirmed action dissolves the
        // selected meeting.
        GroupState checkId = meetingAdapter.getSelected();
        if (checkId == null) return;
        DialogHelper.showMessageDialog(V5MeetListActivity.this, getString(R.string.dissolve_chatroom), () -> {
            dissolveMeeting(checkId);
        });
    }

    //加入群弹窗
    public final void showJoinConfirm(SecureMeetingQR qr) {
        MeetingQrDialog.showMeetingQr(this,
                getString(R.string.join_group),
                qr,
                new MeetingQrDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String memberName = SettingsHelper.getUserAccount(V5MeetListActivity.this);
                        // Scanning your own QR code is refused: the account equals the QR's
                        // createId. A null account skips this check.
                        if (memberName != null && memberName.equals(qr.getCreateId())) {//此人即为管理员
                            showMessage(getString(R.string.scan_same_qr), false);
                            return;
                        }
                        // The camera opens only with all-files access; otherwise that access is
                        // requested and the user must confirm the QR dialog again.
                        if (hasAllFilesAccess()) {
                            openCamera();
                        } else {
                            requestAllFilesAccess();
                        }
                    }
                });
    }

    private void hideGuide() {
        // The last guide step ends here, restoring the status bar color and hiding the guide
        // overlay.
        setStatusBarColor2(getColor(R.color.neko));
        progressView.setVisibility(View.GONE);
    }

    public final void sendMeetingToEarbud() {
        try {
            // Builds the payload as the group id's bytes decoded from hex, then one length byte,
            // then the name's UTF-8 bytes. For example, groupId "0a1b" and name "AB" give 0A 1B 02
            // 41 42.
            byte[] groupIdBytes = ByteUtil.hexString2Bytes(groupId);
            byte[] nameBytes;
            if (TextUtils.isEmpty(meetingName)) {
                nameBytes = new byte[0];
            } else {
                nameBytes = meetingName.getBytes(StandardCharsets.UTF_8);
            }
            byte[] send = new byte[0];
            send = ByteUtils.concat(send, groupIdBytes);
            // The cast keeps only the low 8 bits, so a 300-byte name would be sent with length 44.
            byte[] src = {(byte) nameBytes.length};
            send = ByteUtils.concat(send, src);
            send = ByteUtils.concat(send, nameBytes);

            // The controller is not null-checked here; a null controller throws inside the try and
            // is only logged.
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            controller.setEventListener(earbudListener);
            controller.sendRawCommand(send);

        } catch (Exception e) {
            LogHelper.logError("sendMeetingIdToEarbud异常");
            LogHelper.logError(e);
        }
    }

    public final void sendGroupKeyToEarbud(GroupKeyGetResponseData data) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        if (controller != null) {
            controller.setEventListener(earbudListener);
            // First step of the earbud sync. The pairing command carries 1, the decrypt key SN,
            // the group key cipher and the session key hash, and its result arrives as event 48 in
            // earbudListener. Nothing is sent, and no message is shown, when there is no
            // controller.
            controller.sendPairingCommand(1, data.getDec_key_sn(), data.getGroup_key_cipher(), data.getSession_key_hash());
        }
    }

    public final EventListener earbudListener = new EventListener() {

        @Override
        public void onEvent(int type, int data) {
            // 48：群密钥下发结果
            if (type == 48) {
                // On success, the list filter moves to the new group and the meeting info is sent,
                // whose result comes back as event 50, and the cipher sync runs 800 ms later.
                // Failure codes are turned into text by ErrorText.
                if (data == 1) {
                    showMessage(getString(R.string.send_group_cipher_success), true);
                    runOnUiThread(() -> refreshList());
                    sendMeetingToEarbud();
                    mainHandler.postDelayed(MeetingCipherSync::syncMeetingCipher, 800);
                } else {
                    showMessage(ErrorText.messageFor(data), true);
                }
            // 50：群信息下发结果
            } else if (type == 50) {
                if (data == 1) {
                    // Only after the earbud accepts the meeting info is the group recorded in
                    // AppMessage.state, which updateMeetingList later reads as the filter id.
                    // Event types other than 48 and 50 are only logged.
                    AppMessage.state.groupId = groupId;
                    AppMessage.state.meetingName = meetingName;
                } else {
                    showMessage(ErrorText.messageFor(data), true);
                }
            }
            LogHelper.logInfo("密钥发送结果：MeetingEarbudListener:" + type + "   " + data);
        }

        private void refreshList() {
            if (meetingAdapter != null) {
                // Uses the groupId stored by loadGroupKey, which is the group whose key was just
                // sent.
                meetingAdapter.updateFilterId(groupId);
            }
        }
    };

    private void showCreateGuide() {
        showGuideStep(1);
    }

    private void showJoinGuide() {
        showGuideStep(2);
    }

    private void showApproveGuide() {
        showGuideStep(3);
    }

    public final void showGuideStep(int step) {
        // The overlay is shown and the status bar made transparent for every step. Each step's
        // onNext opens the next one: 1 points at the create button, 2 at the join button, 3 at the
        // refresh button, and then hideGuide.
        progressView.setVisibility(View.VISIBLE);

        setStatusBarColor2(Color.TRANSPARENT);

        if (step == 1) {
            GuideBuilder.with(this).onNext(() -> showJoinGuide()).show(createGuideView, 1,
                    StringResolver.getStringOrDefault(this,
                            R.string.group_guide_create_tip,
                            "群主创建密群后，将邀请二维码分享给群成员"));
        } else if (step == 2) {
            GuideBuilder.with(this).onNext(() -> showApproveGuide()).show(joinGuideView, 2,
                    StringResolver.getStringOrDefault(this, R.string.group_guide_invite_tip,
                            "群成员收到二维码后，点击扫码入群，扫描成功提交自拍后等待群主审核"));
        } else if (step == 3) {
            GuideBuilder.with(this).onNext(() -> hideGuide()).show(refreshButton,
                    3, StringResolver.getStringOrDefault(this, R.string.group_guide_join_tip,
                            "群主审批后，群成员点击刷新查看审批最新进度"));
        }
    }

    public final void showSearch() {
        // Shows the search layout in place of the content layout; handleBack and the create and
        // join clicks undo this through hideSearch.
        searchShowing = true;
        searchLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    public final void hideSearch() {
        // Reverses showSearch, returning the content layout and clearing the flag.
        searchShowing = false;
        searchLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }


}
