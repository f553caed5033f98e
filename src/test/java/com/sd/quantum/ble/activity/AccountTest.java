/*
 * Drives the login screens end to end against the StubServer, reading each code from its console.
 * logIn goes splash, SMS screen, captcha dialog, code screen, then whatever screen follows;
 * openLogin, requestCode and type are the steps the tests reuse. Each test uses its own phone
 * number.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.CodeInputView;
import com.sd.quantum.ble.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SettingsHelper;

/** The start and the account: splash, SMS login, saved session, account deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void newUserLogsInWithSmsCodeAndReachesMain() throws Exception {
        Activity main = logIn("13800000001");
        assertTrue(main instanceof V5MainActivity);
        assertEquals("13800000001", SettingsHelper.getUserAccount(main));
    }

    @Test
    public void emptyPhoneAndWrongCodeAreRefused() throws Exception {
        V5SmsActivity sms = openLogin();
        ((RadioButton) sms.findViewById(R.id.agreeCheckBox)).setChecked(true);
        sms.findViewById(R.id.actionLoginBtn).performClick();
        AppHost.idle(100);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        V5CodeActivity code = requestCode(sms, "13800000002");
        String sent = AppHost.lastPrinted("your sign-in code is ");
        // The typed code always differs from the one sent: "1111" when "0000" was sent, otherwise
        // "0000".
        type(code, sent.equals("0000") ? "1111" : "0000");
        // The refusal comes back from the server, so the test polls for the toast instead of
        // idling once.
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("短信验证码不合法"));
    }

    @Test
    public void savedSessionGoesStraightToMain() throws Exception {
        logIn("13800000003");
        // A second splash launch finds the saved session and skips the login screens.
        Activity next = AppHost.follow(AppHost.launch(V5SplashActivity.class), 3000);
        assertTrue(next instanceof V5MainActivity);
    }

    @Test
    public void deletingTheAccountReturnsToLogin() throws Exception {
        logIn("13800000004");
        V5UnregisterActivity unregister = AppHost.launch(V5UnregisterActivity.class);
        // The agreement is clicked before the unregister button, and the confirm dialog is read
        // only after a short idle.
        unregister.findViewById(R.id.cl_agree).performClick();
        unregister.findViewById(R.id.tv_unregister).performClick();
        AppHost.idle(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_text).performClick();
        // Completion is seen as the saved token becoming empty; then the account's LitePal
        // database file must be gone.
        AppHost.waitFor(() -> SettingsHelper.getAccountToken(unregister).isEmpty());
        assertFalse(unregister.getDatabasePath("13800000004.db").exists());
        Activity splash = AppHost.follow(unregister, 1000);
        assertTrue(splash instanceof V5SplashActivity);
        // The splash, now without a session, must lead to the SMS login screen.
        assertTrue(AppHost.follow(splash, 2000) instanceof V5SmsActivity);
    }

    private static V5SmsActivity openLogin() throws Exception {
        // 1500 ms gives the splash time to move on; with no session it must open V5SmsActivity.
        Activity next = AppHost.follow(AppHost.launch(V5SplashActivity.class), 1500);
        assertTrue(next instanceof V5SmsActivity);
        return (V5SmsActivity) next;
    }

    /** Types the phone number and the captcha read off its image; the stand-in sends the SMS code. */
    private static V5CodeActivity requestCode(V5SmsActivity sms, String phone) throws Exception {
        ((EditText) sms.findViewById(R.id.phoneEditText)).setText(phone);
        ((RadioButton) sms.findViewById(R.id.agreeCheckBox)).setChecked(true);
        // Console size before the click, so only a captcha printed for this request is matched.
        int from = AppHost.server().console.size();
        sms.findViewById(R.id.actionLoginBtn).performClick();
        String[] shown = new String[1];
        AppHost.waitFor(() -> (shown[0] = AppHost.lastPrinted("captcha ", from)) != null);
        AppHost.idle(200);
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The matched text holds the uuid, a colon and the captcha; the part after the colon goes
        // into the dialog's first EditText.
        AppHost.find(captcha.getWindow().getDecorView(), EditText.class).setText(shown[0].substring(shown[0].indexOf(':') + 1).trim());
        AppHost.find(captcha.getWindow().getDecorView(), Button.class).performClick();
        // Pressing the dialog's first Button sends the request; the code screen opens once the
        // server answers.
        Activity code = AppHost.waitForScreen(sms);
        assertTrue(code instanceof V5CodeActivity);
        return (V5CodeActivity) code;
    }

    private static Activity logIn(String phone) throws Exception {
        V5CodeActivity code = requestCode(openLogin(), phone);
        // The latest printed sign-in code is the one requestCode just caused to be sent.
        type(code, AppHost.lastPrinted("your sign-in code is "));
        return AppHost.waitForScreen(code);
    }

    private static void type(V5CodeActivity screen, String code) {
        CodeInputView input = screen.findViewById(R.id.codeInput);
        for (int i = 0; i < code.length(); i++) {
            // One character per input box; the code must not be longer than the number of boxes in
            // editTexts.
            input.editTexts.get(i).setText(String.valueOf(code.charAt(i)));
        }
    }
}
