/*
 * Shows the safety settings screen, with a back control and a row that opens the unregister
 * screen; the status bar uses the voice window colour.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sd.quantum.ble.R;

public class V2SafetyActivity extends BaseActivity {

    @Override
    public void onOtherClick(View v, int id) {
        // Only the unregister row is handled here; any other id, the back view's included, does
        // nothing in this method.
        if (id == R.id.productUnregisterView) {
            startActivity(new Intent(this, V5UnregisterActivity.class));
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        setStatusBarColor2(getColor(R.color.voice_window));
        setContentView(R.layout.activity_safety);

        findViewById(R.id.backView).setOnClickListener(this);
        findViewById(R.id.productUnregisterView).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
