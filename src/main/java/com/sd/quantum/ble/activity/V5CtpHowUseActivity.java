/*
 * A help menu that links either to the brand settings list or to the usage guide.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.view.View;

import com.sd.quantum.ble.R;

public class V5CtpHowUseActivity extends BaseActivity {

    @Override
    public void onOtherClick(View v, int id) {
        if (id == R.id.tv_how_use_config) {
            startActivity(new Intent(V5CtpHowUseActivity.this, V5CtpConfigActivity.class));
        } else if (id == R.id.tv_how_to_useGuide) {
            startActivity(new Intent(V5CtpHowUseActivity.this, V5CTPGuideActivity.class));
            // The guide replaces this screen, so going back from the guide skips this menu,
            // whereas the settings list opens on top of it.
            finish();
        }
    }


    @Override
    public void initViews() {

        setStatusBarColor2(getColor(R.color.color_e3f0fd));
        setContentView(R.layout.activity_v5ctp_how_use);

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.tv_how_use_config).setOnClickListener(this);
        findViewById(R.id.tv_how_to_useGuide).setOnClickListener(this);
    }

}
