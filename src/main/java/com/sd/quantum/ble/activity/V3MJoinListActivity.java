/*
 * Shows one joined meeting and its members. The meeting arrives as JSON in the GROUP_INFO extra.
 * parseIntent decodes it into a SecureMeetingQR, fills in the name, date and a QR image, and then
 * calls fetchMembers. joinCallback picks the entry whose group id matches and hands its members to
 * the adapter. A tapped member opens V5MemberActivity. On return, onResume applies any change that
 * activity left in its static fields.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.meeting.JoinFetchResp;
import com.sd.quantum.ble.modelv.meeting.MeetingData;
import com.sd.quantum.ble.modelv.meeting.MeetingMember;
import com.sd.quantum.ble.modelv.meeting.SecureMeetingQR;
import com.sd.quantum.ble.pullrefresh.MaterialRefreshLayout;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BitmapUtils;
import unnamed.LogHelper;
import unnamed.MaterialRefreshListener;
import unnamed.MeetingApi;
import unnamed.MemberListAdapter;
import unnamed.SettingsHelper;

/**
 * 加入的聚会列表
 */
public class V3MJoinListActivity extends BaseActivity {

    public TextView nameView;
    public TextView dateView;
    /**
     * Raw JSON from the intent. It is kept unchanged so the QR encodes exactly what was received.
     */
    public String groupInfo;
    /**
     * Taken from the decoded QR. joinCallback matches entries against it, and while it is null no
     * entry ever matches.
     */
    public String groupId;

    public ImageView tipImage;
    public MaterialRefreshLayout refreshLayout;
    public ListView memberList;

    public SecureMeetingQR meetingQr;
    public ImageView qrImage;

    public MemberListAdapter adapter;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each of these four handlers leaves the screen through the back dispatcher, one per failure
     * path in parseIntent.
     */
    private void handleMissingIntent() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleEmptyGroupInfo() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleInvalidQr() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void handleNullQr() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public static void start(Context context, String data) {
        Intent intent = new Intent(context, V3MJoinListActivity.class);
        intent.putExtra("GROUP_INFO", data);
        context.startActivity(intent);
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        super.onOtherClick(v, viewId);
        // The refresh and tip branches sit inside a try, so an exception there is swallowed.
        if (viewId == R.id.join_share) {
            shareQr();
        } else {
            try {
                if (viewId == R.id.join_list_refresh) {
                    // Asks the refresh layout to refresh rather than calling fetchMembers
                    // directly.
                    refreshLayout.autoRefresh();
                } else if (viewId == R.id.join_tip_image) {
                    tipImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing unless checkReadyState passes. Otherwise it reads the saved token and account,
     * shows the wait text, and queries the joined meetings for groupId, with the reply going to
     * joinCallback.
     */
    public final void fetchMembers() {
        if (!checkReadyState()) {
            return;
        }
        String token = SettingsHelper.getAccountToken(this);
        String account = SettingsHelper.getUserAccount(this);
        startActivityWithRecord(this, getString(R.string.normal_wait), false, false);
        MeetingApi.fetchJoinedMeetings(token, account, groupId, joinCallback);
    }

    /**
     * Each failure shows the data-error tip, logs a numbered tag, and goes back after 500 ms. The
     * order is: no intent, empty extra, JSON that Gson rejects, then a null result.
     */
    public final void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            showMessage(AppConstants.dataErrorTip, false);
            mainHandler.postDelayed(() -> handleMissingIntent(), 500);
            LogHelper.logError("V3MJoinListActivityparseIntent : mDataError1");
            return;
        }
        groupInfo = intent.getStringExtra("GROUP_INFO");
        if (TextUtils.isEmpty(groupInfo)) {
            showMessage(AppConstants.dataErrorTip, false);
            mainHandler.postDelayed(() -> handleEmptyGroupInfo(), 500);
            LogHelper.logError("V3MJoinListActivityparseIntent : mDataError2");
            return;
        }
        try {
            meetingQr = new Gson().fromJson(groupInfo, new TypeToken<SecureMeetingQR>() {
            }.getType());
        } catch (Exception e) {
            showMessage(AppConstants.dataErrorTip, false);
            mainHandler.postDelayed(() -> handleInvalidQr(), 500);
            LogHelper.logError("V3MJoinListActivityparseIntent : mMeetingQR json error3");
            return;
        }
        if (meetingQr == null) {
            showMessage(AppConstants.dataErrorTip, false);
            mainHandler.postDelayed(() -> handleNullQr(), 500);
            LogHelper.logError("V3MJoinListActivitymMeetingQR == null4");
            return;
        }
        nameView.setText(meetingQr.getName());
        String createDate = meetingQr.getCreateDate();
        // Keeps the first ten characters with hyphens turned into dots, so a value like
        // YYYY-MM-DD... shows as YYYY.MM.DD. Shorter or null values are shown unchanged.
        if (createDate != null && createDate.length() >= 10) {
            createDate = createDate.substring(0, 10).replaceAll("-", ".");
        }
        dateView.setText(createDate);
        groupId = meetingQr.getGroupId();
        // The QR holds the raw JSON, Base64-encoded from its bytes in the platform default
        // charset.
        String base64Group = Base64.getEncoder().encodeToString(groupInfo.getBytes());
        Bitmap qrBitmap = BitmapUtils.generateQrBitmap(base64Group);
        qrImage.setImageBitmap(qrBitmap);
        fetchMembers();
    }

    /**
     * Saving the QR image needs all-files access. Without it, access is requested and nothing is
     * saved on this tap.
     */
    public final void shareQr() {
        if (hasAllFilesAccess()) {
            BitmapUtils.saveMeetingQr(this, meetingQr);
        } else {
            requestAllFilesAccess();
        }
    }

    public final MeetingApi.JoinFetchCallback joinCallback = new MeetingApi.JoinFetchCallback() {
        private void finishRefresh() {
            refreshLayout.finishRefresh();
        }

        private void updateMembers(List<MeetingMember> items) {
            adapter.setData(items);
        }

        // Calls resetLastActivity(true) and stops the refresh animation for every reply. Status
        // "200" updates the list, "0" is silent, and any other status shows and logs the message.
        @Override
        public void onResult(String status, String message, JoinFetchResp response) {
            resetLastActivity(true);
            runOnUiThread(() -> finishRefresh());
            if ("200".equals(status)) {
                List<MeetingData> list = response.getData();
                if (list != null && !list.isEmpty()) {
                    Iterator<MeetingData> iterator = list.iterator();
                    // Stops at the first entry whose group id matches. If none matches, the list
                    // keeps its old contents.
                    while (iterator.hasNext()) {
                        MeetingData data = iterator.next();
                        if (groupId == null) {
                            continue;
                        }
                        if (groupId.equals(data.getGroupId())) {
                            List<MeetingMember> items = data.getMembers();
                            // The adapter is touched only on the UI thread.
                            runOnUiThread(() -> updateMembers(items));
                            break;
                        }
                    }
                }
            } else if (!"0".equals(status)) {
                showMessage(message, true);
                LogHelper.logError(message);
            }
        }
    };

    public final MemberListAdapter.OnMemberClickListener memberClickListener = new MemberListAdapter.OnMemberClickListener() {
        @Override
        public void onMemberClick(int position, MeetingMember item) {
            String data = new Gson().toJson(item);
            V5MemberActivity.start(V3MJoinListActivity.this, groupId, data);
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarColor2(getColor(R.color.back_normal));
        setContentView(R.layout.activity_v3_join_list);
        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        View share = findViewById(R.id.join_share);
        share.setOnClickListener(this);
        View refresh = findViewById(R.id.join_list_refresh);
        refresh.setOnClickListener(this);

        refreshLayout = findViewById(R.id.join_refresh_layout);
        tipImage = findViewById(R.id.join_tip_image);
        memberList = findViewById(R.id.join_member_list);
        nameView = findViewById(R.id.join_name);
        dateView = findViewById(R.id.join_date);
        qrImage = findViewById(R.id.join_image);
        tipImage.setOnClickListener(this);

        adapter = new MemberListAdapter(this, new ArrayList<>());
        adapter.setOnMemberClickListener(memberClickListener);
        memberList.setAdapter(adapter);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout view) {
                fetchMembers();
            }
        });
        // Runs last because it writes into the views found above and then starts the first fetch.
        parseIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a change only when V5MemberActivity left both a member and a status. Both are
        // then cleared so the change is applied once.
        if (!TextUtils.isEmpty(V5MemberActivity.lastMember)
                && !TextUtils.isEmpty(V5MemberActivity.lastStatus)) {
            if (adapter != null) {
                adapter.updateMember(V5MemberActivity.lastMember, V5MemberActivity.lastStatus);
            }
            V5MemberActivity.lastMember = "";
            V5MemberActivity.lastStatus = "";
        }
    }
}
