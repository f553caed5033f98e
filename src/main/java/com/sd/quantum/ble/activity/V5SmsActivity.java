/*
 * Runs a phone-number login screen with two paths: a carrier one-tap check through FlyVerify, and
 * an SMS code request. initViews wires the views, registers the country picker launcher, grants
 * FlySDK policy consent and then starts a one-tap attempt on its own, with userInitiated still
 * false. On the SMS path, a login tap needs the agreement box (or the privacy dialog) and a
 * non-empty phone number, then a captcha pair in pendingPair, before requestSmsCode sends the
 * number and opens the code screen. A one-tap success goes through OneKeyLoginApi into
 * loginCallback, which stores the tokens and navigates to the main page.
 */
package com.sd.quantum.ble.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.fly.FlyCustomController;
import cn.fly.FlySDK;
import cn.fly.verify.FlyVerify;
import cn.fly.verify.PreVerifyCallback;
import cn.fly.verify.VerifyCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv5.common.RespTokenData;
import com.sd.quantum.ble.modelv5.vcode.VCodeResponse;
import com.sd.quantum.ble.widget.RadioButton;

import unnamed.AgreementNavigator;
import unnamed.AppConstants;
import unnamed.CaptchaHelper;
import unnamed.ColorClickSpan;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.NetworkUtils;
import unnamed.OneKeyLoginApi;
import unnamed.OneKeyLoginPageAdapter;
import unnamed.PolicyUrls;
import unnamed.PrivacyDialogHelper;
import unnamed.StringResolver;
import unnamed.SettingsHelper;
import unnamed.SimpleTextWatcher;
import unnamed.SpannableTextBinder;
import unnamed.VCodeClient;
import unnamed.VerifyErrors;

public class V5SmsActivity extends BaseActivity {

    /**
     * Holds the dialing code without a plus sign; onLocationResult replaces it and buildFullPhone
     * adds the plus.
     */
    public String countryCode = "86";
    public TextView policyText;
    public TextView countryCodeView;
    public View clearButton;
    public EditText phoneInput;
    public RadioButton agreeCheckBox;
    /**
     * initViews replaces this default with a localized string; the suffixes ":1" to ":5" added
     * elsewhere tell apart the failure points.
     */
    public String loginErrorPrefix = "登录失败";
    /**
     * Holds the captcha result whose first and second values go to VCodeClient; null means a
     * captcha must be shown before the next SMS request. Both request outcomes set it back to
     * null, so each request uses a new captcha.
     */
    public Pair<String, String> pendingPair = null;
    public ActivityResultLauncher locationLauncher;
    /**
     * Stays false during the automatic attempt from initViews, so its non-null verify exceptions
     * are not shown; a tap on the one-tap button sets it to true.
     */
    public boolean userInitiated = false;

    /**
     * 登录回调：处理一键登录结果
     */
    public final OneKeyLoginApi.LoginCallback loginCallback = new OneKeyLoginApi.LoginCallback() {
        @Override
        public void onResult(String statusCode, String message, String mobile, RespTokenData tokenResponse) {
            // Runs first for success and failure alike, pairing with the startActivityWithRecord
            // call made before OneKeyLoginApi.login.
            resetLastActivity(true);
            // Only the literal "200" counts as success; a null status falls into the failure
            // branch.
            if ("200".equals(statusCode)) {
                // 登录成功
                try {
                    // Any exception while reading the tokens, such as a null token response, is
                    // caught and reported with the ":5" suffix.
                    handleLoginResult(mobile,
                            tokenResponse.getAccessToken().getTokenValue(),
                            tokenResponse.getRefreshToken().getTokenValue());
                } catch (Exception e) {
                    showMessage(loginErrorPrefix + ":5", true);
                    LogHelper.logError(e);
                }
            } else {
                // 登录失败
                String errorMessage = "短信验证码不合法".equals(message)
                        ? StringResolver.getString(V5SmsActivity.this, R.string.errmsg_login_invalid_sms_code, "短信验证码不合法")
                        : message;
                // The known server text "短信验证码不合法" is swapped for its localized string; any other
                // message is shown as received.
                showMessage(loginErrorPrefix + ":" + errorMessage, true);
            }
        }
    };


    @Override
    public void onOtherClick(View view, int v) {
        // Dispatches on the clicked view id; initViews registers this activity as the click
        // listener for each of these views.
        if (v == R.id.actionLoginBtn) { // 登录按钮
            onLoginClick();

        } else if (v == R.id.agreeCheckBox) { // 同意协议
            agreeCheckBox.toggle();

        } else if (v == R.id.countryCodeLayout) { // 国家/地区选择
            // Any failure to launch the country picker is swallowed, leaving countryCode
            // unchanged.
            try {
                Intent intent = new Intent(this, V5LocationActivity.class);
                locationLauncher.launch(intent);
            } catch (Exception e) {
                // 忽略
            }
        } else if (v == R.id.oneKeyLoginBtn) { // 一键登录

            // Set before the call so this attempt's verify failures are shown to the user.
            userInitiated = true;
            startOneTapVerify();

        } else if (v == R.id.clearPhoneBtn) { // 清除手机号
            // The text watcher would hide the button as well; hiding it here takes effect at once.
            phoneInput.setText("");
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * 构建完整手机号（携带区号）
     */
    public final String buildFullPhone(String phone) {
        // For example, countryCode "86" and phone "1234" give "+861234"; phone should already be
        // trimmed.
        return "+" + countryCode + phone;
    }

    /**
     * 设置政策文本（带可点击链接）
     */
    public final void setupPolicyText() {
        String label1 = StringResolver.getString(this, R.string.policy_read_and_agree_part1, "我已经阅读并同意");
        String label2 = StringResolver.getString(this, R.string.policy_user_agreement, "用户协议");
        String label3 = StringResolver.getString(this, R.string.policy_and, "&");
        String label4 = StringResolver.getString(this, R.string.policy_privacy, "隐私政策");


        // Picks the English URLs for an English locale and the Chinese ones otherwise. The
        // listener array lines up with the labels by index, so only the second and fourth labels
        // become clickable.
        boolean isEnglish = LocaleUtils.isEnglish(this);
        String userAgreementUrl = isEnglish ? PolicyUrls.USER_AGREEMENT_EN : PolicyUrls.USER_AGREEMENT_CN;
        String privacyPolicyUrl = isEnglish ? PolicyUrls.PRIVACY_POLICY_EN : PolicyUrls.PRIVACY_POLICY_CN;

        // 构建可点击文本
        SpannableTextBinder.bind(this, policyText, true,
                new String[]{label1, label2, label3, label4},
                new ColorClickSpan.ClickListener[]{
                        null,
                        () -> openUserAgreement(userAgreementUrl),
                        null,
                        () -> openPrivacyPolicy(privacyPolicyUrl)
                });
    }

    /**
     * 打开用户协议
     */
    private void openUserAgreement(String url) {
        // Both agreement links go through the same navigator and differ only by URL.
        AgreementNavigator.openAgreement(this, url);
    }

    /**
     * 打开隐私政策
     */
    private void openPrivacyPolicy(String url) {
        AgreementNavigator.openAgreement(this, url);
    }

    /**
     * 一键登录（SDK 调用）
     */
    public final void startOneTapVerify() {
        // The page adapter is set again before each preVerify, for the automatic attempt and for
        // every tap.
        FlyVerify.setAdapterClass(OneKeyLoginPageAdapter.class);
        // Verification runs in two stages: verify is only started from preVerify's onComplete.
        FlyVerify.preVerify(new PreVerifyCallback() {
            @Override
            public void onComplete(Void data) {
                FlyVerify.verify(new VerifyCallback() {
                    @Override
                    public void onComplete(VerifyResult verifyResult) {
                        // A null result is treated as a failure and shown with the shared
                        // verify-failed message.
                        if (verifyResult != null) {
                            // Started before the login request; loginCallback's resetLastActivity
                            // call pairs with it when the result arrives.
                            startActivityWithRecord(V5SmsActivity.this,
                                    StringResolver.getString(V5SmsActivity.this, R.string.login_in_progress, "登录中，请稍候..."),
                                    false, true);

                            // 用运营商凭证登录
                            OneKeyLoginApi.login(V5SmsActivity.this,
                                    verifyResult.getToken(),
                                    verifyResult.getOpToken(),
                                    verifyResult.getOperator(),
                                    loginCallback);
                        } else {
                            resetLastActivity(true);
                            showMessage(AppConstants.verifyFailedMessage, true);
                        }
                    }

                    @Override
                    public void onFailure(VerifyException e) {
                        LogHelper.logInfo("Verify失败3" + e);
                        // A non-null exception is shown only when the user tapped one-tap, while a
                        // null exception is always reported as ":3". No resetLastActivity runs
                        // here.
                        if (e != null) {
                            if (userInitiated) {
                                showMessage(VerifyErrors.messageFor(e.getCode()), true);
                            }
                        } else {
                            showMessage(loginErrorPrefix + ":3", true);
                        }
                    }

                    @Override
                    public void onOtherLogin() {
                        LogHelper.logInfo("onOtherLogin====");
                        // Choosing another login method is reported as ":1", while a user cancel
                        // only resets, with no message.
                        resetLastActivity(true);
                        showMessage(loginErrorPrefix + ":1", true);
                    }

                    @Override
                    public void onUserCanceled() {
                        LogHelper.logInfo("onUserCanceled====");
                        resetLastActivity(true);
                    }
                });
            }

            @Override
            public void onFailure(VerifyException e) {
                LogHelper.logInfo("PreVerify失败4" + e);
                // Mirrors the verify failure rule: silent unless user-initiated, and ":4" for a
                // null exception.
                if (e != null) {
                    if (userInitiated) {
                        showMessage(VerifyErrors.messageFor(e.getCode()), true);
                    }
                } else {
                    showMessage(loginErrorPrefix + ":4", true);
                }
            }
        });
    }

    /**
     * 点击登录按钮时，校验输入并触发登录流程
     */
    public final void onLoginClick() {

        // Checks run in this order: agreement first, then a non-empty phone, then a captcha pair.
        if (agreeCheckBox.isChecked()) {  // 已同意协议

            if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                showMessage(StringResolver.getString(this, R.string.errmsg_phone_required, "请输入手机号"), true);
                return;
            }
            // A captcha pair left over from an earlier attempt that was not sent, such as one
            // stopped by the network check, is reused without showing the captcha again.
            if (pendingPair != null) {
                requestSmsCode();
            } else {
                // The pair is stored before requestSmsCode runs, because requestSmsCode reads
                // pendingPair.first and second.
                CaptchaHelper.show(this, pair -> {
                    pendingPair = pair;
                    requestSmsCode();
                });
            }
        } else { // 需要用户同意政策协议
            requirePolicyAgreement();
        }

    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        super.initViews();

        supportRequestWindowFeature(1);
        // 设置状态栏透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.act_v5_sms);


        agreeCheckBox = (RadioButton) findViewById(R.id.agreeCheckBox);

        policyText = (TextView) findViewById(R.id.policyText);
        countryCodeView = (TextView) findViewById(R.id.countryCodeText);

        clearButton = findViewById(R.id.clearPhoneBtn);
        clearButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.phoneEditText);

        findViewById(R.id.oneKeyLoginBtn).setOnClickListener(this);
        findViewById(R.id.countryCodeLayout).setOnClickListener(this);
        findViewById(R.id.actionLoginBtn).setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);

        // Registered during initialization, as AndroidX requires for launchers registered before
        // the activity starts; onOtherClick uses it for the country picker.
        locationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLocationResult
        );


        // 错误前缀
        loginErrorPrefix = getString(R.string.login_failed_prefix);

        setupPolicyText();

        // Starts hidden because the phone field starts empty.
        clearButton.setVisibility(View.GONE);

        phoneInput.addTextChangedListener(
                new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Shows the clear button only while the trimmed input is non-empty, so
                        // input made only of spaces keeps it hidden.
                        String phone1 = phoneInput.getText().toString().trim();
                        clearButton.setVisibility(TextUtils.isEmpty(phone1) ? View.GONE : View.VISIBLE);
                    }
                });


        // Policy consent is submitted to FlySDK before the automatic one-tap attempt below.
        FlySDK.submitPolicyGrantResult(new FlyCustomController() {
        }, true);

        // Automatic attempt: userInitiated is false, so non-null verify exceptions stay silent.
        startOneTapVerify();
    }


    private void onLocationResult(ActivityResult result) {
        // Only RESULT_OK with a data Intent updates the code, taken from the "LOCATION_PREFIX"
        // extra; other results keep the current value.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                countryCode = data.getStringExtra("LOCATION_PREFIX");
                if (countryCodeView != null) {
                    countryCodeView.setText("+" + countryCode);
                }
            }
        }
    }

    /**
     * 处理登录结果
     */
    public final void handleLoginResult(String userAccount, String accountToken, String refreshToken) {
        // Posts the storing and navigation to the UI thread, whichever thread delivered the login
        // result.
        runOnUiThread(() -> saveLoginInfo(accountToken, userAccount, refreshToken));
    }

    /**
     * 保存登录信息并跳转主页面
     */
    private void saveLoginInfo(String accountToken, String userAccount, String refreshToken) {
        // The tokens and account are stored before navigating, so the main page starts with them
        // saved.
        SettingsHelper.setAccountToken(this, accountToken);
        SettingsHelper.setUserAccount(this, userAccount);
        SettingsHelper.setRefreshToken(this, refreshToken);

        navigateToMain(userAccount);
    }

    public void requestSmsCode() {

        // Checks the phone again because onLoginClick, the privacy dialog and the captcha
        // callbacks all lead here.
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showMessage(StringResolver.getString(this, R.string.errmsg_phone_required, "请输入手机号"), true);
            return;
        }

        // When offline, pendingPair is kept, so the next tap skips the captcha.
        if (!NetworkUtils.isConnected(this)) {
            resetLastActivity(true);
            showMessage(AppConstants.networkUnavailableMessage, true);
            return;
        }

        startActivityWithRecord(this, StringResolver.getString(this, R.string.sms_sending, "获取验证码中,请稍后..."), false, false);
        // Uses en-US for an English locale and zh-CN otherwise, but a "+86" number always uses
        // zh-CN. For example, code "1" in an English locale gives en-US, while code "86" gives
        // zh-CN.
        String country = LocaleUtils.isEnglish(this) ? "en-US" : "zh-CN";
        String fullNumber = buildFullPhone(phone);
        if (fullNumber.startsWith("+86")) {
            country = "zh-CN";
        }
        // Needs pendingPair to be non-null; each caller sets or checks it before calling.
        VCodeClient.requestVCode(fullNumber, country,
                pendingPair.first, pendingPair.second,
                new VCodeClient.VCodeCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        resetLastActivity(true);
                        showMessage(msg, true);
                        // Clearing the pair on error means the next attempt shows the captcha
                        // again.
                        pendingPair = null;
                    }

                    @Override
                    public void onSuccess(VCodeResponse body) {
                        resetLastActivity(true);
                        showMessage(StringResolver.getString(V5SmsActivity.this, R.string.sms_sent, "验证码已发送"), true);
                        pendingPair = null;
                        // The captcha is dismissed on the UI thread; the code screen gets the bare
                        // phone and "+" plus the dialing code as separate values.
                        runOnUiThread(CaptchaHelper::dismiss);
                        V5CodeActivity.start(V5SmsActivity.this, phone, "+" + countryCode);
                    }
                });
    }


    public final void requirePolicyAgreement() {
        // onAgree ticks the agreement box and then follows the same phone and captcha steps as
        // onLoginClick.
        PrivacyDialogHelper.showPrivacyDialog(this, new PrivacyDialogHelper.PrivacyListener() {
            @Override
            public void onLinkClick(String link) {
                AgreementNavigator.openAgreement(V5SmsActivity.this, link);
            }

            @Override
            public void onAgree() {
                agreeCheckBox.setChecked(true);

                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    showMessage(StringResolver.getString(V5SmsActivity.this, R.string.errmsg_phone_required, "请输入手机号"), true);
                    return;
                }
                if (null != pendingPair) {
                    requestSmsCode();

                } else {
                    CaptchaHelper.show(V5SmsActivity.this, pair -> {
                        pendingPair = pair;
                        requestSmsCode();
                    });
                }

            }
        });
    }

}
