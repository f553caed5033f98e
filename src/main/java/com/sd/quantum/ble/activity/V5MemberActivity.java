/*
 * Shows one meeting member's details and lets the user approve or reject that member. start packs
 * a group id and the member as JSON into the intent. onCreate parses the JSON with Gson, checks
 * the group id and fills the views. Button bt sends a rejection and bt2 an approval, both through
 * submitApproval. submitApproval shows a pending screen, sends the request through MemberApi and,
 * on code "200", records the outcome in the static fields and navigates back.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.meeting.MeetingMember;
import com.sd.quantum.ble.modelv.meeting.MemberApproveData;
import com.sd.quantum.ble.modelv.meeting.MemberApproveRequest;

import java.util.UUID;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.CardHelper;
import unnamed.MemberApi;
import unnamed.SettingsHelper;

public class V5MemberActivity extends BaseActivity {
    public TextView titleText;
    public TextView createTimeText;
    public MeetingMember member;
    public TextView memberText;
    /**
     * Static, so the values outlive this activity; they are written only after a successful
     * submit, with status "1" when the button sent true and "2" when it sent false.
     */
    public static String lastMember = "";
    public static String lastStatus = "";
    public String groupId = "";
    public ImageView avatarView;
    /**
     * These defaults are replaced by string resources at the end of onCreate, so they stay in use
     * only if onCreate returned early.
     */
    public String pendingText = "正在审批";
    public String successText = "审批成功";


    public static void start(Context ctx, String gid, String jsonMember) {
        Intent intent = new Intent(ctx, V5MemberActivity.class);
        intent.putExtra("group_id", gid);
        intent.putExtra("member_json", jsonMember);
        ctx.startActivity(intent);
    }

    @Override
    public void onOtherClick(View v, int id) {
        // bt submits status false and bt2 submits status true; other ids do nothing here.
        if (id == R.id.bt) {
            submitApproval(member, false);
        } else if (id == R.id.bt2) {
            submitApproval(member, true);
        }
    }



    public final void submitApproval(MeetingMember mMember, boolean status) {
        // Returns without sending anything when checkReadyState reports false.
        if (!checkReadyState()) return;
        MemberApproveData data = new MemberApproveData();
        data.setMember(mMember.getMember());
        data.setGroupId(groupId);
        data.setCardId(mMember.getCardId());
        data.setToken(SettingsHelper.getAccountToken(V5MemberActivity.this));
        data.setStatus(status);

        // A random UUID with its hyphens removed, giving a 32-character hex request id.
        String reqId = UUID.randomUUID().toString().replaceAll("-", "");
        String token = SettingsHelper.getAccountToken(V5MemberActivity.this);

        MemberApproveRequest request = new MemberApproveRequest(reqId, token, AppConfig.deviceId, data);
        // The pending screen is shown before the request; resetLastActivity(true) in the callback
        // runs on every response, success or not.
        startActivityWithRecord(V5MemberActivity.this, pendingText, false, false);

        MemberApi.submit(request, new MemberApi.ApproveCallback() {
            @Override
            public void onResponse(String code, String msg) {
                resetLastActivity(true);
                // Constant-first equals, so a null code falls into the else branch and shows msg.
                if ("200".equals(code)) {
                    showMessage(successText, true);
                    // Updates the member object passed in as well as the statics.
                    mMember.setStatus(status ? "1" : "2");
                    lastMember = mMember.getMember();
                    lastStatus = status ? "1" : "2";
                    // Back navigation is posted to the UI thread so it runs there whatever thread
                    // delivers the response.
                    runOnUiThread(this::finishBack);
                } else {
                    showMessage(msg, true);
                }
            }

            private void finishBack() {V5MemberActivity.this.onBackPressed();}
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor2(getColor(R.color.btn));
        setContentView(R.layout.activity_group_member);

        titleText = findViewById(R.id.c_fg2);
        memberText = findViewById(R.id.account);
        createTimeText = findViewById(R.id.c_fg1);
        getIntent().getStringExtra("PREVIEW_MEDIA_PATH");
        avatarView = findViewById(R.id.ser_cing);
        findViewById(R.id.bt).setOnClickListener(this);
        findViewById(R.id.yth_frame).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        String jsonStr = getIntent().getStringExtra("member_json");
        groupId = getIntent().getStringExtra("group_id");
        try {
            // Gson returns null for a null JSON string, which the null check below handles;
            // malformed JSON throws and is caught here.
            member = new Gson().fromJson(jsonStr, new TypeToken<MeetingMember>() {
            }.getType());
        } catch (Exception e) {
            // Returns right after onError, so the views stay empty and the texts keep their
            // defaults.
            onError("V5MemberActivityparseIntent : mMember json error" + 3);
            return;
        }
        if (member == null) {
            onError("V5MemberActivitymMember == null" + 4);
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            onError("V5MemberActivitymGroupId == null" + 4);
            return;
        }
        // The avatar is decoded from the member's Base64 image string.
        avatarView.setImageBitmap(BitmapUtils.decodeBase64ToBitmap(member.getImgBase64()));
        titleText.setText(member.getMember());
        memberText.setText(member.getMember());
        createTimeText.setText(member.getCreateTime());

        pendingText = getString(R.string.action_approval);
        successText = getString(R.string.approval_success);
    }
}
