/*
 * Lists phone brands and opens V2CiphertextGuideActivity with the chosen brand name, while a few
 * entries show a hint that points to the other brands instead.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.view.View;

import com.sd.quantum.ble.R;

import unnamed.StringResolver;

public class V5CtpConfigActivity extends BaseActivity {

    @Override
    public void onOtherClick(View v, int id) {
        // 跳转到指定品牌的设置引导页面
        if (id == R.id.huawei_mobile) {
            // Each brand string is passed as written under BRAND_KEY, so it must match what the
            // guide screen reads from that key.
            openBrandGuide("HUAWEI");
        } else if (id == R.id.tv_honor_mobile) {
            openBrandGuide("HONOR");
        } else if (id == R.id.xiaomi_mobile) {
            openBrandGuide("XIAOMI");
        } else if (id == R.id.redmi_mobile) {
            openBrandGuide("REDMI");
        } else if (id == R.id.vivo_mobile) {
            openBrandGuide("VIVO");
        } else if (id == R.id.ll_ctp_read_ctx_config ||
                id == R.id.oppo_mobile ||
                id == R.id.tv_samsung_mobile) {
            showMessage(StringResolver.getString(this, R.string.user_info_jump_not_supported, "请参考其他品牌的手机"), false);
        }
    }

    public final void openBrandGuide(String type) {
        Intent intent = new Intent(V5CtpConfigActivity.this, V2CiphertextGuideActivity.class);
        intent.putExtra("BRAND_KEY", type);
        startActivity(intent);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_v5ctp_config);
        // Every id registered here except backButton has a branch of its own in onOtherClick.
        findViewById(R.id.backButton).setOnClickListener(this);

        findViewById(R.id.huawei_mobile).setOnClickListener(this);
        findViewById(R.id.tv_honor_mobile).setOnClickListener(this);
        findViewById(R.id.xiaomi_mobile).setOnClickListener(this);
        findViewById(R.id.redmi_mobile).setOnClickListener(this);
        findViewById(R.id.vivo_mobile).setOnClickListener(this);
        findViewById(R.id.ll_ctp_read_ctx_config).setOnClickListener(this);
        findViewById(R.id.oppo_mobile).setOnClickListener(this);
        findViewById(R.id.tv_samsung_mobile).setOnClickListener(this);
    }
}
