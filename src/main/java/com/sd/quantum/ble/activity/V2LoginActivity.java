/*
 * Runs a phone-number login screen. The user must accept the agreement, by checkbox or dialog,
 * before requesting a code or logging in. Sending a code goes through SendCodeApi and then starts
 * a 60-second countdown on the send button. Logging in validates input, tries a local-account
 * shortcut, then calls PasswordLoginApi, and on error code "4001" retries through LoginManager.
 * Every success path ends in saveCredentialsAndLogin, which stores token and account via
 * SettingsHelper and navigates on. The country code picked on V5LocationActivity changes the phone
 * string sent to both APIs.
 */
package com.sd.quantum.ble.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiUrls;
import unnamed.AppSignatureChecker;
import unnamed.LoginManager;
import unnamed.SettingsHelper;
import unnamed.LinkSpan;
import unnamed.LocalLoginChecker;
import unnamed.NetworkUtils;
import unnamed.PasswordLoginApi;
import unnamed.ScreenUtils;
import unnamed.SendCodeApi;
import unnamed.SimpleTextWatcher;

public class V2LoginActivity extends BaseActivity {


    private EditText phoneInput;
    private EditText codeInput;
    private TextView loginButton, agreementText, sendCodeButton,countryCodeView;
    private RadioButton agreeCheckBox;
    private LinearLayout agreeCheckLayout;
    private View phoneHint;
    private View agreementHint;
    /**
     * Gates the login button, code sending and submitLogin. It is changed only by
     * updateAgreement(true) and the dialog's OK button.
     */
    private boolean agreed = false;
    private AlertDialog dialog;
    /**
     * Set from the saved theme in initViews and reused for the dialog's agreement text.
     */
    private int textColor = Color.BLACK;
    /**
     * The countdown timer and task are created together in startCountdown and nulled together in
     * cancelCountdown.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Start time of the current countdown. Each tick measures its 60-second window from this
     * value.
     */
    private long lastSendTime;
    private long remainingMillis = 0L;
    /**
     * These defaults are all overwritten with localized strings later in initViews.
     */
    private String codeErrorMessage = "手机号或验证码错误" ,
            phoneErrorMessage = "手机号格式错误" ,
            noNetworkMessage = "没有网络" ,
            loggingInMessage = "登录中，请稍候..." ,
            sendingCodeMessage = "获取验证码中,请稍后..." ,
            agreementMessage = "请阅读协议并同意" ,
            sendCodeLabel = "获取验证码",
            codeSentLabel = "验证码已发送";

    /**
     * While this is "86", phone numbers go to the APIs without a prefix; any other value is
     * prepended as "+code".
     */
    private String countryCode = "86";
    private ActivityResultLauncher<Intent> locationLauncher;
    /**
     * Bound to the main looper, so the delayed local login always runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown, so its timer thread no longer posts updates to this
        // activity's views.
        cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_login);
        phoneInput = findViewById(R.id.edit_phone);
        codeInput = findViewById(R.id.edit_code);
        loginButton = findViewById(R.id.tv_login);
        agreementText = findViewById(R.id.tv_agreement);
        sendCodeButton = findViewById(R.id.btn_send_code);
        agreeCheckBox = findViewById(R.id.cb_agree);
        agreeCheckLayout = findViewById(R.id.ll_checkbox);
        phoneHint = findViewById(R.id.phone_error_hint);
        agreementHint = findViewById(R.id.agreement_error_hint);
        countryCodeView = findViewById(R.id.tv_country);

        phoneInput.setOnFocusChangeListener((v, hasFocus) -> updatePhoneFocus(v, hasFocus));
        codeInput.setOnFocusChangeListener((v, hasFocus) -> updateCodeFocus(v, hasFocus));
        // The focus listeners fire only on changes, so the starting backgrounds are set here to
        // match the current focus.
        phoneInput.setBackgroundResource(phoneInput.hasFocus() ? R.drawable.bg_login_input_text : R.drawable.bg_login_input_text_normal);
        codeInput.setBackgroundResource(!codeInput.hasFocus() ? R.drawable.bg_login_input_text_normal : R.drawable.bg_login_input_text);
        // Passing false syncs the checkbox, login button and hint with agreed (initially false)
        // without toggling it.
        updateAgreement(false);
        agreeCheckLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        // The send button is enabled only while the trimmed text is 6 to 15 digits; otherwise the
        // phone hint is shown. During a countdown each tick sets the button unclickable, so
        // enabling it here does not allow a tap.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String text = phoneInput.getText().toString().trim();
                boolean phoneValid = isValidPhone(text);
                sendCodeButton.setEnabled(phoneValid);
                phoneHint.setVisibility(phoneValid ? View.GONE : View.VISIBLE);
            }
        });

        // Any exception here leaves the agreement text without its spans.
        try {
            String theme = (String) SettingsHelper.getValue(this, "theme", "");
            if("theme_black".equals(theme)){
                textColor = Color.WHITE;
            }else{
                textColor = Color.BLACK;
            }
            setAgreementText(this,textColor,agreementText);
        }catch (Exception e){

        }

        // The text watcher fires only on edits, so any text already in the field sets the button
        // state here.
        String phone = phoneInput.getText().toString().trim();
        boolean phoneValid = isValidPhone(phone);
        sendCodeButton.setEnabled(phoneValid);
        codeErrorMessage = getString(R.string.login_account_error_criper);
        phoneErrorMessage = getString(R.string.phone_format_error_criper);
        noNetworkMessage = getString(R.string.network_error_criper);
        loggingInMessage = getString(R.string.login_loading_criper);
        sendingCodeMessage = getString(R.string.getValidateing_criper);
        agreementMessage = getString(R.string.comment_agree_protocol_criper);
        sendCodeLabel = getString(R.string.send_validate_criper);
        codeSentLabel = getString(R.string.sendSuccess_critor);
        // onLocationResult receives the prefix chosen on the location page.
        locationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLocationResult
        );
    }

    private void updatePhoneFocus(View v, boolean hasFocus) {
        phoneInput.setBackgroundResource(hasFocus
                ? R.drawable.bg_login_input_text
                : R.drawable.bg_login_input_text_normal);
    }

    private void updateCodeFocus(View v, boolean hasFocus){
        codeInput.setBackgroundResource(hasFocus
                ? R.drawable.bg_login_input_text
                : R.drawable.bg_login_input_text_normal);
    }

    /**
     * Dispatches clicks by view id. Ids not listed are ignored.
     */
    @Override
    public void handleClick(View view, int id) {
        switch (id) {
            case R.id.ll_checkbox:
                updateAgreement(true);
                break;
            case R.id.btn_send_code:
                onCodeButtonClicked();
                break;
            case R.id.tv_country:{
                try{
                    // 跳转国家/地区页面
                    Intent intent = new Intent(this, V5LocationActivity.class);
                    // Any exception while launching the location page is swallowed, so the click
                    // does nothing.
                    locationLauncher.launch(intent);
                }catch (Exception e){

                }
                break;
            }
            case R.id.tv_login:
                submitLogin();
                break;
        }
    }



    private void onLocationResult(ActivityResult result) {
        // Only an OK result with data replaces countryCode. The new value comes from the
        // LOCATION_PREFIX extra and is shown as "+code".
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String pre = "pre" + countryCode;
                countryCode = data.getStringExtra("LOCATION_PREFIX");
                if (countryCodeView != null) {
                    countryCodeView.setText("+" + countryCode);
                }
            }
        }
    }

    /**
     * Checks run in this order: agreement, phone format, code format, network, local shortcut,
     * remote login. Each failure shows a message and stops the chain.
     */
    private void submitLogin() {
        if (!agreed) {
            showMessage(agreementMessage, true);
            return;
        }
        String verifyCode = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (!isValidPhone(phone)) {
            // An invalid phone shows the combined phone-or-code error, not phoneErrorMessage.
            showMessage(codeErrorMessage, true);
        }else {
            // The code must be exactly 4 or 6 digits, or no request is made.
            if (!isValidVerificationCode(verifyCode)) {
                showMessage(codeErrorMessage, true);
                return;
            }
            if (!NetworkUtils.isConnected(this)) {
                dismissLoading(true);
                showMessage(noNetworkMessage, true);
                return;
            }

            // This comes after the network check, so even a local account needs connectivity to
            // log in.
            if(tryLocalLogin(phone, verifyCode)){
                return;
            }
            // The loading dialog stays up until a callback path dismisses it.
            showLoading(this, loggingInMessage, false, false);
            String versionName= AppSignatureChecker.getAppVersion(this);
            // The code is sent as the password argument, and the version is prefixed with "v". For
            // example, version 1.2.0 is sent as "v1.2.0".
            PasswordLoginApi.login(prefixedPhone(phone), verifyCode, "qbuds", "v" + versionName, new PasswordLoginApi.Callback() {
                @Override
                public void onError(String msg, String code) {
                    // On "4001" the loading dialog stays open while loginByCode retries, and that
                    // path dismisses it. Any other error shows the generic message.
                    if ("4001".equals(code)) {
                        loginByCode(phone, verifyCode);
                    } else {
                        dismissLoading(true);
                        showMessage(codeErrorMessage, true);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    dismissLoading(true);
                    // The success payload itself is stored as the account token.
                    saveCredentialsAndLogin(phone, data);

                }
            });
        }
    }


    private void loginByCode(String phone, String code) {
        // Connectivity is checked again here because this runs later, from the password-login
        // error callback.
        if (!NetworkUtils.isConnected(this)) {
            dismissLoading(true);
            showMessage(noNetworkMessage, true);
            return;
        }
        LoginManager.login(this, prefixedPhone(phone), code, (respCode, msg, account, data) -> {
            dismissLoading(true);
            if ("200".equals(respCode)) {
                // Only response code "200" logs in, using the token value from the returned data.
                // Any other code shows the server message.
                saveCredentialsAndLogin(phone, data.getAccessToken().getTokenValue());
            } else {
                showMessage(msg, true);
            }
        });
    }

    /**
     * For a local account, account and token are stored at once, then login completes after a
     * 1-second delay. Returning true stops submitLogin before any network login.
     */
    private boolean tryLocalLogin(String phone, String verifyCode){
        if(LocalLoginChecker.isLocalAccount(phone, verifyCode)){
            showLoading(this, loggingInMessage, false, false);
            SettingsHelper.setUserAccount(this, phone);
            SettingsHelper.setAccountToken(this, "666666");
            mainHandler.postDelayed(() -> loginWithFixedCode(phone), 1000);
            return true;
        }
        return false;
    }

    private void loginWithFixedCode(String phone) {
        dismissLoading(true);
        saveCredentialsAndLogin(phone, "666666");
    }

    private void saveCredentialsAndLogin(String phone, String token) {
        // API callbacks may arrive off the UI thread, and navigateToMain touches the UI.
        // runOnUiThread runs the body at once when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingsHelper.setAccountToken(V2LoginActivity.this, token);
                SettingsHelper.setUserAccount(V2LoginActivity.this, phone);
                navigateToMain(phone);
            }
        });
    }

    /**
     * true toggles agreed; false only pushes the current value to the checkbox, login button and
     * hint.
     */
    private void updateAgreement(boolean action) {
        if (action)
            agreed = !agreed;
        agreeCheckBox.setChecked(agreed);
        loginButton.setEnabled(agreed);
        agreementHint.setVisibility(agreed ? View.GONE : View.VISIBLE);

    }

    private void onCodeButtonClicked() {
        // Without agreement, the dialog's OK button sets agreed and then sends the code itself.
        if (agreed) {
            sendVerificationCode();
        } else {
            showAgreementDialog();
        }
    }

    public void sendVerificationCode() {
        String phone = phoneInput.getText().toString().trim();
        if (!isValidPhone(phone)) {
            showMessage(phoneErrorMessage, true);
            return;
        }
        // A test phone gets "6666" filled in locally, with no loading dialog and no request.
        if(LocalLoginChecker.isTestPhone(phone)){
            codeInput.setText("6666");
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            dismissLoading(true);
            showMessage(noNetworkMessage, true);
            return;
        }
        String versionName= AppSignatureChecker.getAppVersion(this);
        showLoading(this, sendingCodeMessage, false, false);
        SendCodeApi.sendCode(prefixedPhoneForCode(phone), "qbuds", "v" + versionName, new SendCodeApi.Callback() {
            @Override
            public void onError(String msg) {
                // Callbacks may come from a worker thread, so dialog and toast work is posted to
                // the UI thread.
                runOnUiThread(() -> {dismissLoading(true); showMessage(msg, true);});
            }

            @Override
            public void onSuccess() {
                runOnUiThread(()->{dismissLoading(true);showMessage(codeSentLabel, true);
                    // The countdown starts 300 ms after the success message, using a Handler
                    // created on the UI thread inside runOnUiThread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCountdown();
                        }
                    }, 300);
                });
            }
        });
    }

    /**
     * Builds one string from four localized parts and makes the second and fourth parts links. For
     * example, with part lengths 4, 6, 1 and 4, the service link covers [4,10) and the privacy
     * link covers [11,15).
     */
    protected void setAgreementText(Context context, int textColor, TextView textView) {
        String alreadyString = getString(R.string.already_readed_criper);
        String serviceProtocolString = getString(R.string.usingService_criper);
        String simpleString = getString(R.string.agreeProtocolSimple_criper);
        String privacyPolicyString = getString(R.string.privacy_policy_criper);

        int alreadyStringLength = alreadyString.length();
        int serviceStringLength = serviceProtocolString.length();
        int simpleStringLength = simpleString.length();
        int privacyStringLength = privacyPolicyString.length();

        int linkColor = context.getColor(R.color.blue);
        ForegroundColorSpan foregroundCnorSpan = new ForegroundColorSpan(textColor);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(alreadyString + serviceProtocolString + simpleString + privacyPolicyString);
        // In night mode the dark variants of both agreement URLs are used.
        boolean isBlack = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String userUri = isBlack ? ApiUrls.userAgreementDark : ApiUrls.userAgreement;
        String privacyUri = isBlack ? ApiUrls.privacyPolicyDark : ApiUrls.privacyPolicy;

        LinkSpan serviceSpanClick = new LinkSpan(context,linkColor, userUri);
        LinkSpan privacySpanClick = new LinkSpan(context,linkColor, privacyUri);

        spannableStringBuilder.setSpan(foregroundCnorSpan, 0, alreadyStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(serviceSpanClick, alreadyStringLength, alreadyStringLength + serviceStringLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(foregroundCnorSpan, alreadyStringLength + serviceStringLength, alreadyStringLength + serviceStringLength + simpleStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacySpanClick, alreadyStringLength + serviceStringLength + simpleStringLength, alreadyStringLength + serviceStringLength + simpleStringLength + privacyStringLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
        // A transparent highlight stops tapped links from flashing a background.
        // LinkMovementMethod is what routes taps to clickable spans.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Ticks every 500 ms after a 50 ms delay, on the UI thread. For example, 12,300 ms after
     * lastSendTime, remainingMillis is 47,700, so the label reads "47(S)". Once under 1000 ms,
     * integer division gives 0, so the label, clickability and enabled state are restored and the
     * timer is cancelled.
     */
    private void startCountdown() {
        sendCodeButton.setEnabled(false);
        lastSendTime = new Date().getTime();
        // Any earlier timer is cancelled first so two tasks never update the button at once.
        cancelCountdown();
        remainingMillis = 60000L - (new Date().getTime() - lastSendTime);
        if (remainingMillis <= 1000) {
            return;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingMillis = 60000L - (new Date().getTime() - lastSendTime);
                        if (remainingMillis / 1000 > 0) {
                            sendCodeButton.setText((remainingMillis / 1000) + "(S)");
                            sendCodeButton.setClickable(false);
                            if (phoneHint.getVisibility() != View.VISIBLE) {
                                phoneHint.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sendCodeButton.setText(sendCodeLabel);
                            sendCodeButton.setClickable(true);
                            phoneHint.setVisibility(View.GONE);
                            sendCodeButton.setEnabled(true);
                            cancelCountdown();
                        }
                    }
                });
            }
        };
        countdownTimer.schedule(countdownTask, 50, 500);
    }

    /**
     * Safe to call repeatedly or when nothing is running, because both fields are null-checked and
     * then nulled. It is also called from inside the timer's own task.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void showAgreementDialog() {
        LinearLayout root = (LinearLayout) View.inflate(this, R.layout.dialog_agreement, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(root);
        Window window = dialog.getWindow();
        // The window background is made transparent, so only the dialog layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        dialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is four fifths of the screen. For example, a 1080-pixel screen gives 1080 / 5
        // * 4 = 864.
        layoutParams.width = (ScreenUtils.getScreenWidth(this) / 5) * 4;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView dialogAgreementTextView = dialog.findViewById(R.id.tv_dialog_agreement);
        setAgreementText(this, textColor, dialogAgreementTextView);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Accepting in the dialog counts as checking the box. The UI is synced without
                // toggling, then the code is sent directly.
                agreed = true;
                updateAgreement(false);
                sendVerificationCode();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Accepts exactly 4 or exactly 6 ASCII digits. For example, "1234" and "123456" pass, while
     * "12345" and "12a4" fail.
     */
    private boolean isValidVerificationCode(String code) {
        if (TextUtils.isEmpty(code)) return false;
        try {
            if (code.length() == 4 && code.matches("[0-9]{4}")) return true;
            if (code.length() == 6 && code.matches("[0-9]{6}")) return true;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isValidPhone(String phone) {
        // Java's \d matches ASCII digits, so 6 to 15 of them are required. Callers trim the text
        // first, and a leading "+" or spaces fail.
        return phone.matches("\\d{6,15}");
    }

    private String prefixedPhone(String phone) {
        // For example, country code "852" with phone "91234567" gives "+85291234567", while "86"
        // returns the phone unchanged.
        if ("86".equals(countryCode)) return phone;
        return "+" + countryCode + phone;
    }

    /**
     * Same prefix rule as prefixedPhone, applied to the number sent to SendCodeApi.
     */
    private String prefixedPhoneForCode(String phone) {
        if ("86".equals(countryCode)) return phone;
        return "+" + countryCode + phone;
    }
}
