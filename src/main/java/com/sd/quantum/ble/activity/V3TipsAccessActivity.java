/*
 * Shows the tips layout when the activity is created; it has no other logic.
 */
package com.sd.quantum.ble.activity;

import android.os.Bundle;

import com.sd.quantum.ble.R;

public class V3TipsAccessActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_start_tips_layout);
	}

}
