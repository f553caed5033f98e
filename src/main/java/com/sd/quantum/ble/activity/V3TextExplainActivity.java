/*
 * Shows an explanation screen for the text feature with two actions: the turn-on button opens
 * V2AccessibilityActivity, and the float button opens V2AccessibilityVideoActivity with VIDEO_KEY
 * set to VIDEO_FLOAT_OPERATE. Other clicks are left to BaseActivity.handleClick, which this class
 * calls first.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.view.View;

import com.sd.quantum.ble.R;

public class V3TextExplainActivity extends BaseActivity {
	
	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.text_explain_layout);
		findViewById(R.id.title_bar_title).setOnClickListener(this);
		findViewById(R.id.v3_text_explain_turn_on).setOnClickListener(this);
		findViewById(R.id.v3_text_explain_float_btn).setOnClickListener(this);
		String title = getString(R.string.v3_text_subtile_define);
	}

	@Override
	public void handleClick(View view, int id) {
		super.handleClick(view, id);
		if (id == R.id.v3_text_explain_turn_on) {
			startActivity(new Intent(this, V2AccessibilityActivity.class));
		} else if (id == R.id.v3_text_explain_float_btn) {
			openFloatVideo();
		}
	}
	public final void openFloatVideo() {
		Intent intent = new Intent(this, V2AccessibilityVideoActivity.class);
		intent.putExtra("VIDEO_KEY", "VIDEO_FLOAT_OPERATE"); 
		startActivity(intent);
	}
}
