/*
 * Shows a help screen with two active rows: one opens the official-account URL through
 * ACTION_VIEW, and the other opens V5FeedBackActivity. The back row is wired but takes no action
 * in onOtherClick.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.sd.quantum.ble.R;

import unnamed.UrlConstants;

public class V3HelpActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onOtherClick(View v, int viewId) {
        switch (viewId) {
            case R.id.back:
                //返回键
                break;
            case R.id.help_activity_yuan_hao:
                // Any app that handles ACTION_VIEW for this URL may open it.
                Uri uri = Uri.parse(UrlConstants.officialAccountUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.help_activity_lian_xi_kefu:
                //意见反馈
                startActivity(new Intent(this, V5FeedBackActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        // Views are looked up only after setContentView, so the layout must contain all three ids.
        super.initViews();
        setStatusBarColor2(getColor(R.color.back_normal));
        setContentView(R.layout.activity_help_main);

        View activityBack = findViewById(R.id.back);
        activityBack.setOnClickListener(this);

        View activityYuanHao = findViewById(R.id.help_activity_yuan_hao);
        activityYuanHao.setOnClickListener(this);

        View activityKeFu = findViewById(R.id.help_activity_lian_xi_kefu);
        activityKeFu.setOnClickListener(this);

    }

}
