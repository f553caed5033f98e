/*
 * Lets the user type the SMS code for the phone number passed in through start, logs in with it,
 * and offers a new code once a 60-second countdown has run out. The int state drives the screen: 1
 * runs the countdown, 2 marks a successful login, 3 allows a resend, and 4 clears the input after
 * a failed login. updateState is the one place that sets state and changes the matching views. A
 * complete code goes through verifyAndLogin to LoginManager, and loginCallback then either stores
 * the tokens and moves on or shows the error. A resend needs a Pair chosen through CaptchaHelper,
 * and that Pair is kept until a send fails.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv5.common.RespTokenData;
import com.sd.quantum.ble.modelv5.vcode.VCodeResponse;
import com.sd.quantum.ble.widget.CodeInputView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import unnamed.CaptchaHelper;
import unnamed.DialogHelper;
import unnamed.LocaleUtils;
import unnamed.LogHelper;
import unnamed.LoginManager;
import unnamed.NetworkUtils;
import unnamed.Scheduler;
import unnamed.SettingsHelper;
import unnamed.StringResolver;
import unnamed.VCodeClient;

public class V5CodeActivity extends BaseActivity {
    /**
     * Takes only the values 1 to 4, and the code here sets it only through updateState; submit
     * clicks act only when it is 3, after the countdown has ended.
     */
    public int state = 1;                                    // 状态的切换成为页面的关键

    public String phone = "";                                // 手机号
    public String phonePrefix = "";                          // 手机号前缀 +86
    public String code = "";                                 // 手机验证码
    /**
     * Created together with timerTask by startCountdown, and cancelled and set to null by
     * cancelTimers.
     */
    public Timer timer ;                                     // 倒计时器
    public TimerTask timerTask ;                             // 每次倒计时任务
    public String mErrorText = "登录失败";                    // 默认的错误信息
    public CodeInputView codeInput ;                         // 验证码输入框
    public TextView countdownText ;                          // 倒计时期间显示文本
    public View resendView ;                                 // 再次发送布局
    public View submitButton ;                               // 提交按钮

    /**
     * The timer task reads startTime and updates remainingMillis as 60000 minus the milliseconds
     * elapsed since startTime.
     */
    public long startTime ;                                  // 开始倒计时的时间戳
    public long remainingMillis = 0 ;                        // 剩余时间的毫秒

    /**
     * Stays null until the user picks a type in CaptchaHelper, and is reset to null when a send
     * fails; its first and second values go straight to VCodeClient.requestVCode.
     */
    public Pair<String, String> pair = null;                // 获取验证码的类型

    /**
     * The extra keys written here must match the ones initViews reads back.
     */
    public static void start(Context context, String phone ,String phonePrefix) {
        Intent intent = new Intent(context, V5CodeActivity.class);
        intent.putExtra("PHONE_KEY", phone);
        intent.putExtra("PHONE_PREFIX", phonePrefix);
        context.startActivity(intent);
    }

    @Override
    public void onOtherClick(View v, int id) {
        if (id == R.id.ll_need_how) {
            // doNothing is passed as the dialog's callback, so closing the help dialog triggers
            // nothing.
            DialogHelper.showMessageDialog(this,buildHelpMessage(), V5CodeActivity::doNothing);
        } else if (id == R.id.submitButton) {
            // The submit button always gets this click, but it only sends a code in state 3, which
            // is also the state that gives it the bg_btn1 background.
            if (state == 3) {
                // 获取验证码
                selectPairAndSend();
            }
        }
    }



    /**
     * Puts the localized help text around the number: prefix "+86" and phone "123" give the title,
     * then "  +86 123  ", then the remaining steps.
     */
    public final String buildHelpMessage() {
        String title = StringResolver.getString(this, R.string.string_757, "1.确认手机号");
        String step1 = StringResolver.getString(this, R.string.string_758, "是否填写正确\n2.检查手机是否欠费停机、信号是否正常，能否正常拨打电话\n3.检查短信是否被安全软件拦截");
        return title +  "  " + phonePrefix + " " + phone + "  " + step1;
    }
    @Override
    public void initViews() {
        super.initViews();
        // Window features have to be requested before setContentView, so this call has to stay
        // ahead of it.
        supportRequestWindowFeature(1);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_v5code);
        TextView tvBackName = findViewById(R.id.tv_back_name);
        codeInput = findViewById(R.id.codeInput);
        countdownText = findViewById(R.id.countdown_text);
        submitButton = findViewById(R.id.submitButton);
        resendView = findViewById(R.id.resendView);

        phone = getIntent().getStringExtra("PHONE_KEY");
        phonePrefix = getIntent().getStringExtra("PHONE_PREFIX");

        String pre = StringResolver.getString(this, R.string.string_760, "已发送4位验证码至");
        // The heading shows only the bare number, without its prefix.
        tvBackName.setText(pre+phone);

        codeInput.setOnCodeCompleteListener(codeListener);

        findViewById(R.id.ll_need_how).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        submitButton.setOnClickListener(V5CodeActivity.this);

        mErrorText = StringResolver.getString(this, R.string.string_743, "登录失败");
        // Starts the first 60-second countdown straight away, to match the heading that says a
        // code has already been sent.
        updateState(1);
    }

    // 当获取验证码时候
    public final void selectPairAndSend() {
        // The first resend opens the captcha picker, whose choice sends the code through
        // onPairSelected; later resends reuse the stored pair.
        if(pair == null){
            CaptchaHelper.show(this, this::onPairSelected);
        } else {
            sendVerifyCode();
        }
    }

    // 选择获取验证码的方式
    private void onPairSelected(Pair pair) {
        this.pair = pair;
        sendVerifyCode();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread before the activity goes away, so no task keeps posting updates
        // to its views.
        cancelTimers();
        super.onDestroy();
    }

    public final void cancelTimers() {
        // Cancels both objects and sets them to null, so a second call does nothing; this lets it
        // run before every new countdown and again on destroy.
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 验证码输入完成
    public final CodeInputView.OnCodeCompleteListener codeListener  = this::onCodeEntered;

    // 验证码输入完成
    private void onCodeEntered(String code) {
        this.code = code;
        verifyAndLogin();
    }

    // 验证验证码并登录
    public final void verifyAndLogin() {
        // The checks run in order (phone present, code of 4 or 6 digits, network up), and each
        // failure shows a message and returns before any request is made.
        String phone = this.phone;
        String code = this.code;
        // 检查手机号
        if (TextUtils.isEmpty(phone)) {
            showMessage(StringResolver.getString(this, R.string.string_117, "请输入手机号"), true);
            return;
        }
        // 检查验证码格式
        if (!isValidCode(code)) {

            showMessage(StringResolver.getString(this, R.string.string_768, "验证码格式不正确"), true);
            return;
        }
        // 检查网络
        if (!NetworkUtils.isConnected(this)) {
            resetLastActivity(true);
            showMessage(AppConstants.NO_NETWORK_MESSAGE, true);
            return;
        }
        // 登录
        startActivityWithRecord(this, StringResolver.getString(this, R.string.string_723, "登录中，请稍后..."), false, false);
        // Logs in with the bare phone number, without phonePrefix, unlike sendVerifyCode; the
        // result arrives through loginCallback.
        LoginManager.login(this, phone, code, loginCallback);

    }

    // 登录回调监听
    public final LoginManager.LoginCallback loginCallback = new LoginManager.LoginCallback() {
        @Override
        public void onLoginResult(String respCode, String errorMsg, String account, RespTokenData data) {
            resetLastActivity(true);
            // Only the exact string "200" counts as success; any other code, null included, takes
            // the failure branch.
            if ("200".equals(respCode)) {
                try {
                    // 登录成功，把内容缓存起来，跳转主页用
                    updateState(2);
                    runOnUiThread(this::dismissLoading);
                    Scheduler.scheduleDelayed(500, () -> saveTokensAndFinish(account, data));
                } catch (Exception e) {
                    showMessage(mErrorText+":5", true);
                    LogHelper.logError(e); // 记录异常
                }
            } else {
                // 登录失败
                if ("短信验证码不合法".equals(errorMsg)) {
                    errorMsg = StringResolver.getString(V5CodeActivity.this, R.string.verification_code_incorrect_tips, "短信验证码不合法");
                }
                showMessage(mErrorText+":" + errorMsg, true);
                // State 4 clears the typed code and showLoginError marks the input as wrong, while
                // the countdown keeps running.
                updateState(4);
                runOnUiThread(this::showLoginError);

            }
        }

        private void dismissLoading() {
            runOnUiThread(CaptchaHelper::dismiss);
        }

        private void saveTokensAndFinish(String account, RespTokenData data) {
            // Dereferences data and both of its tokens without checks, so a 200 response must
            // carry all of them.
            onLoginSuccess(account,
                    data.getAccessToken().getTokenValue(),
                    data.getRefreshToken().getTokenValue());

        }

        private void showLoginError() {
            codeInput.setErrorState(true);
        }
    };

    // 保存登录信息并跳转到主页
    public final void onLoginSuccess(String account, String accessToken, String refreshToken) {
        runOnUiThread(() -> saveLoginInfo(accessToken, account, refreshToken));
    }

    // 保存登录信息并跳转到主页
    private void saveLoginInfo(String accessToken, String account, String refreshToken) {
        // Account, access token and refresh token are all written before navigateToMain runs.
        SettingsHelper.setAccountToken(this, accessToken);
        SettingsHelper.setUserAccount(this, account);
        SettingsHelper.setRefreshToken(this, refreshToken);
        navigateToMain(account);
    }


    // 发送短信验证码
    public void sendVerifyCode() {
        // Builds the number as prefix plus phone, so "+86" and "123" give "+86123"; the empty
        // check fails only when both parts are empty.
        String phone = this.phonePrefix + this.phone;

        if (TextUtils.isEmpty(phone)) {
            showMessage(StringResolver.getString(this, R.string.string_117, "请输入手机号"), true);
            return;
        }

        if (!NetworkUtils.isConnected(this)) {
            resetLastActivity(true);
            showMessage(AppConstants.NO_NETWORK_MESSAGE, true);
            return;
        }

        // 获取验证码依类型
        startActivityWithRecord(this, StringResolver.getString(this, R.string.string_769, "获取验证码中,请稍后..."), false, false);
        // An English locale picks en-US and any other locale zh-CN, but a number starting with
        // "+86" always gets zh-CN, even in English.
        String language = LocaleUtils.isEnglish(this) ? "en-US" : "zh-CN";
        if(phone.startsWith("+86")){
            language = "zh-CN";
        }
        // pair must be non-null here, and both callers reach this point only after one has been
        // chosen.
        VCodeClient.requestVCode(phone, language, this.pair.first, this.pair.second, new VCodeClient.VCodeCallback() {
            @Override
            public void onSuccess(VCodeResponse vCodeResponse) {
                resetLastActivity(true);
                runOnUiThread(this::dismissLoading);
                showMessage(StringResolver.getString(V5CodeActivity.this, R.string.string_764,"验证码已发送"), true);
                // A successful send goes back to state 1, which hides the resend view, sets the
                // bg_dis_btn background and restarts the 60-second countdown.
                runOnUiThread(this::resetCodeState);
            }



            @Override
            public void onError(String errorType, String errorMessage) {
                resetLastActivity(true);
                showMessage(errorMessage, true);
                // Dropping the pair makes the next submit open the captcha picker again.
                pair = null;
            }

            private void dismissLoading() {
                runOnUiThread(CaptchaHelper::dismiss);
            }

            private void resetCodeState() {
                // 重新开始倒计时
                updateState(1);
            }
        });
    }

    // 状态跳转
    public final void updateState(int s){

        // state changes at once on the calling thread, while the view changes are posted to the UI
        // thread and run later.
        state = s;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (s == 1) {
                    resendView.setVisibility(View.GONE);
                    submitButton.setBackgroundResource(R.drawable.bg_dis_btn);
                    startCountdown();
                } else if(s == 2) {
                    // 登录成功
                    cancelTimers();
                    // Success stops the countdown, shows the resend view and puts the success text
                    // into countdownText.
                    resendView.setVisibility(View.VISIBLE);
                    submitButton.setBackgroundResource(R.drawable.bg_btn1);
                    countdownText.setText(StringResolver.getString(V5CodeActivity.this, R.string.string_770,"验证成功"));
                } else if(s == 3){

                    resendView.setVisibility(View.GONE);
                    submitButton.setBackgroundResource(R.drawable.bg_btn1);
                    countdownText.setText(StringResolver.getString(V5CodeActivity.this, R.string.string_765,"再次获取验证码"));
                } else if(s == 4){
                    // State 4 touches only the input and leaves the countdown and the button
                    // background as they were.
                    codeInput.clearCode();
                }
            }
        });
    }

    // 启动倒计时
    public final void startCountdown() {
        // 倒计时60s
        startTime = new Date().getTime();

        // Cancelling first means a resend never leaves two timers running at the same time.
        cancelTimers();

        remainingMillis = 60 *1000L - (new Date().getTime() - startTime);
        if(remainingMillis <= 1000L){
            return;
        }
        // 创建定时器
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // 在主线程更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新
                        remainingMillis = 60 *1000L - (new Date().getTime() - startTime);
                        // Counts whole seconds by integer division, so 59400 ms shows "59s";
                        // anything under 1000 ms gives 0 and moves to state 3.
                        if(remainingMillis/1000L > 0){
                            countdownText.setText(remainingMillis/1000L + "s");
                        } else {
                            // 终止倒计时
                            updateState(3);
                        }
                    }
                });
            }
        };
        // 50毫秒后启动，每0.5秒刷新一次
        timer.schedule(timerTask,50,500);

    }

    // 验证码格式校验
    public final boolean isValidCode(String code) {
        // Accepts exactly 4 or 6 ASCII digits: "1234" and "123456" pass, while "12345", "12a4",
        // null and "" fail.
        if (TextUtils.isEmpty(code)) return false;
        try {
            if(code.length() == 4 && code.matches("[0-9]{4}")){
                return true;
            }
            if(code.length() == 6 && code.matches("[0-9]{6}")){
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * An empty callback, used for the help dialog.
     */
    public static void doNothing() {
    }
}
