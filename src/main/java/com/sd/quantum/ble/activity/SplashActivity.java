/*
 * Decides which screen follows the launch screen. setupViews loads app-wide constants, error
 * message tables, logging and notification resources, and onStartupCheck then examines the stored
 * account and token. One fixed demo pair goes straight to the main screen, while a missing account
 * or token shows a privacy consent sheet that leads to login. Otherwise the session is verified
 * online when possible, and only a failed check reporting code "200" sends the user back to login;
 * every other outcome, including being offline, enters the main screen.
 */
package com.sd.quantum.ble.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.ble.R;

import unnamed.NetworkUtils;
import unnamed.AppMessage;
import unnamed.SettingsHelper;
import unnamed.ErrorCodes;
import unnamed.SessionChecker;
import unnamed.ApiUrls;
import unnamed.LinkSpan;
import unnamed.NotificationSetup;
import unnamed.CardBindErrorMessages;
import unnamed.AppConstants;
import unnamed.LogHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Main-looper handler that runs the delayed entry for the demo account.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * finish removes the splash screen from the back stack, so going back from login does not
     * return here.
     */
    private void goToLogin() {
        startActivity(new Intent(this, V2LoginActivity.class));
        finish();
    }

    /**
     * 演示账户直接进入主页
     * @param id
     * @param pwd
     * @return
     */
    public final boolean checkDemoAccount(String id, String pwd) {
        // Compares the stored account and token against one fixed pair. On a match, the main
        // screen opens after 500 ms, and returning true stops the normal login checks.
        if ("12355556666".equals(id) && "666666".equals(pwd)) {
            // 延迟进入主页
            handler.postDelayed(() -> {
                enterHome();
            }, 500);
            return true;
        }
        return false;
    }

    @Override
    public void onStartupCheck() {
        super.onStartupCheck();
        checkLoginState();
    }

    public final void checkLoginState() {
        // The stored token is passed in as the demo password, so the demo pair is recognized only
        // when those exact values were saved as the account and token.
        String token = SettingsHelper.getAccountToken(this);
        String userId = SettingsHelper.getUserAccount(this);
        // ★ Demo 账户优先判断
        if (checkDemoAccount(userId, token)) {
            return;
        }

        // Either value missing means there is no saved login. The consent sheet comes first, and
        // login follows only after the user accepts.
        if(TextUtils.isEmpty(token)|| TextUtils.isEmpty(userId)){
            showPrivacyDialog();
        }else{
            // The online check runs only while checkEnabled is true and a network is available.
            // Otherwise a saved login enters the main screen without verification.
            if (checkEnabled && NetworkUtils.isConnected(SplashActivity.this)) {
                SessionChecker.check(this, new SessionChecker.Callback() {
                    @Override
                    public void onResult(boolean bSuccess, String code, String message) {
                        // The result is moved onto the UI thread before any toast or navigation.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bSuccess) {
                                    enterHome();
                                } else {
                                    try
                                    {
                                        // Any exception while building or showing the toast is
                                        // ignored, so the navigation below still runs.
                                        String info = getString(R.string.login_verify_failed) + " " + code;
                                        showToast(info, false);
                                    }catch (Exception e)
                                    {

                                    }

                                    // A failure carrying code "200" is the only case that forces
                                    // login again, after a one-second delay. Any other failure
                                    // code still enters the main screen.
                                    if ("200".equals(code)) {
                                        scheduleLogin();
                                    } else {
                                        enterHome();
                                    }
                                }
                            }
                        });

                    }
                });
            }else{
                enterHome();
            }
        }
    }

    /**
     * Builds one text from five string resources and places the agreement and policy links by
     * summing the segment lengths. For example, lengths 3, 6, 1, 4 and 5 put the agreement link on
     * [3, 9) and the policy link on [10, 14) of a 19-character text.
     */
    public final void setPrivacyText(Context context, int colorPrimary, TextView tv) {
        int textColorPrimaryLength, readedStrLength, appnameStrLength, andStrLength, privacyStrLength;
        String readedStr, appnameStr, andStr, privacyStr, tailStr;
        readedStr = getString(R.string.privacy_read);
        appnameStr =getString(R.string.privacy_user_agreement);
        andStr =getString(R.string.privacy_and);
        privacyStr =getString(R.string.privacy_policy);
        tailStr =getString(R.string.privacy_tail);
        readedStrLength = readedStr.length();
        appnameStrLength = appnameStr.length();
        andStrLength = andStr.length();
        privacyStrLength = privacyStr.length();
        textColorPrimaryLength = tailStr.length();

        int accentColor = context.getColor(R.color.colorMain);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorPrimary);
        SpannableStringBuilder spannedString = new SpannableStringBuilder(readedStr + appnameStr + andStr + privacyStr + tailStr);

        // Night mode is read from the current configuration so each link opens the dark or the
        // light variant of its page.
        boolean bisdarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String urlforLogin = bisdarkMode ?  ApiUrls.userAgreementDark: ApiUrls.userAgreement ;
        String urlforService = bisdarkMode ? ApiUrls.privacyPolicyDark  : ApiUrls.privacyPolicy;

        LinkSpan urlSpan = new LinkSpan(context, accentColor, urlforLogin);
        spannedString.setSpan(colorSpan, 0, readedStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(urlSpan, readedStrLength, readedStrLength + appnameStrLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        urlSpan = new LinkSpan(context, accentColor, urlforService);
        spannedString.setSpan(colorSpan, readedStrLength + appnameStrLength, readedStrLength + appnameStrLength + andStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(urlSpan, readedStrLength + appnameStrLength + andStrLength, readedStrLength + appnameStrLength + andStrLength + privacyStrLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannedString.setSpan(colorSpan, readedStrLength + appnameStrLength + andStrLength + privacyStrLength, readedStrLength + appnameStrLength + andStrLength + privacyStrLength + textColorPrimaryLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannedString);
        // A zero highlight color hides the tap highlight, and LinkMovementMethod is what lets the
        // link spans receive clicks.
        tv.setHighlightColor(0);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When false, checkLoginState skips online session verification for a saved login.
     */
    public boolean checkEnabled = true;

    public BottomSheetDialog permissionDialog;//用户权限声明

    /**
     * The consent sheet cannot be closed by touching outside it or, where supported, by dragging.
     * Reject finishes this screen, and accept goes to login after one second.
     */
    public final void showPrivacyDialog() {
        final RelativeLayout relativeLayout = (RelativeLayout) View.inflate(this, R.layout.dialog_disclaimer, null);
        permissionDialog = new BottomSheetDialog(this, R.style.Quantum_BottomSheetDialog);
        permissionDialog.setContentView(relativeLayout);
        permissionDialog.show();
        permissionDialog.setCanceledOnTouchOutside(false);

        TextView tv = relativeLayout.findViewById(R.id.textView4);
        try
        {
            permissionDialog.getBehavior().setDraggable(false);
        }catch (Exception e)
        {

        }

        try
        {
            int color = Color.BLACK;
            // The body text is black unless the saved theme setting is "theme_black", in which
            // case it is white. Any failure here leaves the dialog without the formatted text.
            String themeType = (String) SettingsHelper.getValue(this, "theme", "");
            if("theme_black".equals(themeType)){
                color = Color.WHITE;
            }
            setPrivacyText(this, color, tv);
        }catch (Exception e)
        {

        }

        relativeLayout.findViewById(R.id.reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                finish();
            }
        });
        relativeLayout.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                scheduleLogin();
            }
        });
    }

    /**
     * Handler() binds to the calling thread's looper, so this must run on the UI thread, as it
     * does from both the accept click and the runOnUiThread block.
     */
    public final void scheduleLogin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToLogin();
            }
        }, 1000);
    }

    /**
     * Opens the main screen for the stored account through navigateToMain.
     */
    public final void enterHome() {
        navigateToMain(SettingsHelper.getUserAccount(this));
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setContentView(R.layout.activity_startup);
        // AppConstants.init runs before the baseMessage copy at the end of this method, which
        // reads from it.
        AppConstants.init(this);

        ErrorCodes.loadMessagesAsync(this);
        CardBindErrorMessages.loadStringsAsync(this);
        LogHelper.init(getApplicationContext());

        NotificationSetup.warmUpResources(this);

        // A failure while copying the base message is ignored so startup continues.
        try
        {
            AppMessage.baseMessage= AppConstants.baseMessage;
        }catch (Exception e)
        {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
