/*
 * Shows the about screen. It displays the app version and opens the user agreement, the privacy
 * policy or the official site, picking English or default URLs by locale. A shared clickable flag
 * debounces all four buttons.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;

import unnamed.AppSignatureChecker;
import unnamed.LocaleUtils;
import unnamed.UrlConstants;

/**
 * 关于我们的话
 *
 */
public class ForUsActivity extends BaseActivity {

	private boolean clickable = true;

	public void initView() {
		super.initView();
		setContentView(R.layout.activity_for_us);
		findViewById(R.id.iv_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_user_agreement).setOnClickListener(clickListener);
		findViewById(R.id.btn_person_agreement).setOnClickListener(clickListener);
		findViewById(R.id.tv_copy_right_notice).setOnClickListener(clickListener);
		
		TextView versionTv = (TextView) findViewById(R.id.tv_version);
		String version = AppSignatureChecker
				.getVersionName(this);
		// The version name is appended with no space, e.g. "1.0" gives "Version1.0".
		versionTv.setText("Version" + version);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		private void reenable() {
			clickable = true;
		}

		@Override
		public void onClick(View v) {
			if (!clickable) {
				return;
			}
			// The first click locks out every button for 500 ms, so a double tap cannot open the
			// same page twice.
			clickable = false;

			new Handler().postDelayed(() -> reenable(), 500);
			Intent intent = null;
			switch (v.getId()) {
			case R.id.iv_back:// 返回
				ForUsActivity.this.onBackPressed();
				break;
			case R.id.btn_person_agreement:// 跳转到个人信息保护界面
				intent = new Intent(ForUsActivity.this,
						AgreementActivity.class);
				// An English locale selects the English policy URL; any other locale gets the
				// default one.
				intent.putExtra("load_url", LocaleUtils.isEnglish(ForUsActivity.this) ? UrlConstants.privacyPolicyEnUrl : UrlConstants.privacyPolicyUrl);
				startActivity(intent);
				break;
			case R.id.btn_user_agreement:// 跳转到用户协议界面
				intent = new Intent(ForUsActivity.this,
						AgreementActivity.class);
				intent.putExtra("load_url", LocaleUtils.isEnglish(ForUsActivity.this) ? UrlConstants.termsEnUrl : UrlConstants.termsUrl);
				startActivity(intent);
				break;
			case R.id.tv_copy_right_notice:// 跳转到产品界面
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConstants.officialSiteUrl));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
