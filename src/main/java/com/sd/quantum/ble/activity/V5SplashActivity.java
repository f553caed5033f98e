/*
 * Runs the startup screen: onPrepare sets the layout and loads global constants, error message
 * tables and logging, and onStartupCheck then routes through checkSession. A missing token or
 * account opens SMS login after a one-second delay, while being offline opens the main page with
 * the stored account. Otherwise SessionChecker's result picks the route on the UI thread.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sd.quantum.ble.R;

import unnamed.AppConstants;
import unnamed.AppMessage;
import unnamed.ErrorCodes;
import unnamed.CardBindErrorMessages;
import unnamed.IntentFactory;
import unnamed.LogHelper;
import unnamed.NetworkUtils;
import unnamed.SessionChecker;
import unnamed.SettingsHelper;

public class V5SplashActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置布局并初始化全局配置
     */
    @Override
    public void onPrepare() {
        super.onPrepare();

        setContentView(R.layout.act_v5_splash);


        // AppConstants is initialized before its baseMessage is copied below.
        AppConstants.init(this);
        ErrorCodes.loadMessagesAsync(this);
        CardBindErrorMessages.loadStringsAsync(this);
        LogHelper.init(getApplicationContext());

        try{
            // Any exception from the copy is ignored, and startup continues.
            AppMessage.baseMessage = AppConstants.baseMessage;
        }catch (Exception e){
            // 忽略
        }


    }


    /**
     * 检查会话是否有效，否则跳登录页
     */
    public final void checkSession() {
        String accessToken = SettingsHelper.getAccountToken(this);
        String mobile = SettingsHelper.getUserAccount(this);
        // If either the token or the account is empty, the app opens the login screen and skips
        // the server check.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(mobile)) {
            openSmsLogin();
            return;
        }


        // When offline, the stored session is accepted without server validation.
        if (!NetworkUtils.isConnected(this)) {
            openWebPage();
        } else {
            SessionChecker.check(this,
                    new SessionChecker.Callback() {
                        @Override
                        public void onResult(boolean success, String code, String msg) {
                            // The result is handled on the UI thread, where the messages and
                            // navigation run.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        openWebPage();
                                    } else {
                                        // "TI100" leads to a re-login prompt. Other failures show
                                        // the code, with "N100" swapped for the network error
                                        // text. "N100" and "J100" still open the main page, and
                                        // any other code opens login.
                                        if("TI100".equals(code)){
                                            showMessage("请重新登录", false);
                                            openSmsLogin();

                                        }else {
                                            String codeToShow = code;
                                            try {
                                                if("N100".equals(codeToShow)){
                                                    codeToShow = AppConstants.networkErrorMessage;
                                                }
                                                String message = getString(R.string.request_failed_with_code) +" "+codeToShow;
                                                showMessage(message, false);
                                            } catch (Exception e) {
                                            }
                                            if ("N100".equals(code) || "J100".equals(code)) {
                                                openWebPage();
                                            } else {
                                                openSmsLogin();
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    });
        }
    }


    /**
     * 跳转到登录页
     */
    public final void openSmsLogin() {
        Intent intent = IntentFactory.create(this, V5SmsActivity.class);

        // Waits 1000 ms, then launchIntent starts login and finishes the splash, so it leaves the
        // back stack.
        new Handler().postDelayed(() -> launchIntent(intent), 1000);
    }

    /**
     * 跳转到主页面
     */
    public final void openWebPage() {
        String mobile = SettingsHelper.getUserAccount(this);
        // Passes the stored account to the main page.
        navigateToMain(mobile);
    }

    private void launchIntent(Intent intent) {
        startActivity(intent);
        finish();
    }


    @Override
    public void onStartupCheck() {
        super.onStartupCheck();
        checkSession();
    }



}
