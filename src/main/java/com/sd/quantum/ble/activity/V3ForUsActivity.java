/*
 * Shows an "about" screen whose rows lead to feedback, a help bottom sheet, the official site in a
 * browser, and the privacy policy or terms page. The share row runs a version check through
 * PermissionChecker, and versionCallback reacts to its error states. The two policy rows pick an
 * English or default URL by locale and open it in AgreementActivity under the "load_url" extra.
 * initViews wires every row to onOtherClick and fills in the version name.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.R;

import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.ContactHelper;
import unnamed.LocaleUtils;
import unnamed.PermissionCallback;
import unnamed.PermissionChecker;
import unnamed.UrlConstants;

public class V3ForUsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        // Ids not listed fall to default and do nothing; back also takes no action in this switch.
        switch (viewId) {
            case R.id.back:
                //返回键
                break;
            case R.id.foru_activity_feedback:
                //意见反馈
                startActivity(new Intent(this, V5FeedBackActivity.class));
                break;
            case R.id.foru_activity_help:
                //帮助
                showBottomSheet(this);
                break;
            case R.id.foru_activity_to_notice:
                //公司官网
                Uri uri = Uri.parse(UrlConstants.officialSiteUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.foru_activity_p_p_c:
                //隐私政策
                String policyUrl = LocaleUtils.isEnglish(this) ? UrlConstants.privacyPolicyEnUrl : UrlConstants.privacyPolicyUrl;
                Intent policyIntent = new Intent(this, AgreementActivity.class);
                policyIntent.putExtra("load_url", policyUrl);
                startActivity(policyIntent);
                break;
            case R.id.foru_activity_t_c:
                //服务条款
                String termsUrl = LocaleUtils.isEnglish(this) ? UrlConstants.termsEnUrl : UrlConstants.termsUrl;
                Intent termsIntent = new Intent(this, AgreementActivity.class);
                termsIntent.putExtra("load_url", termsUrl);
                startActivity(termsIntent);
                break;
            case R.id.foru_activity_share:
                shareApp();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the checking-version tip through startActivityWithRecord, then starts the update
     * check. Its outcome arrives in versionCallback.
     */
    public final void shareApp() {
        startActivityWithRecord(this, AppConstants.checkingVersionTip, false, false);
        PermissionChecker.create2(this, versionCallback, true).checkUpdate();
    }

    /**
     * Calls resetLastActivity(true) for every state. State 4 ends the whole process with
     * System.exit(0). States 5 and 6 show the no-update and update-error tips. Any other state
     * shows nothing.
     */
    public PermissionCallback versionCallback = new PermissionCallback() {
        @Override
        public void onError(int state, String result) {
            StringBuilder sb = new StringBuilder();
            sb.append("version_request_code:").append(state);
            resetLastActivity(true);

            if (4 == state) {
                System.exit(0);
            } else if (5 == state) {
                showMessage(AppConstants.noUpdateTip, true);
            } else if (6 == state) {
                showMessage(AppConstants.updateErrorTip, true);
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        // The status bar colour is set before setContentView inflates the layout.
        setStatusBarColor2(getColor(R.color.back_normal));
        setContentView(R.layout.activity_foru_main);

        View activityBack = findViewById(R.id.back);
        activityBack.setOnClickListener(this);

        View activityFeedBack = findViewById(R.id.foru_activity_feedback);
        activityFeedBack.setOnClickListener(this);

        View activityHelp = findViewById(R.id.foru_activity_help);
        activityHelp.setOnClickListener(this);

        View activityNotice = findViewById(R.id.foru_activity_to_notice);
        activityNotice.setOnClickListener(this);

        View activityPPC = findViewById(R.id.foru_activity_p_p_c);
        activityPPC.setOnClickListener(this);

        View activityTC = findViewById(R.id.foru_activity_t_c);
        activityTC.setOnClickListener(this);

        View activityShare = findViewById(R.id.foru_activity_share);
        activityShare.setOnClickListener(this);

        showVersionInfo();
    }

    /**
     * Writes the same version name to two views, the second with a "V." prefix. A name n shows as
     * "V.n".
     */
    public final void showVersionInfo() {
        String versionName = AppSignatureChecker.getVersionName(this);
        TextView tvVersion = findViewById(R.id.foru_activity_version_name);
        tvVersion.setText(versionName);

        TextView tvBottomVersion = findViewById(R.id.v_foru_version);
        tvBottomVersion.setText("V." + versionName);
    }

    /**
     * A new dialog is built on each call. Both buttons dismiss it first, and the add button then
     * calls ContactHelper.startContact with an empty string and null.
     */
    public void showBottomSheet(Context context) {
        BottomSheetDialog dialog = new BottomSheetDialog(
                context, R.style.BottomSheetDialogTheme);

        View layout = LayoutInflater.from(context).inflate(R.layout.foru_bottom_sheet, null);

        View sheetButtonCancel = layout.findViewById(R.id.sheet_button_cancel);
        sheetButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        View sheetButtonAdd = layout.findViewById(R.id.sheet_button_add);
        sheetButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ContactHelper.startContact(context, "", null);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }
}
