/*
 * Tests the older start, login, about, feedback, app-list, text-explanation and small utility
 * screens. The server is reached through AppHost: accounts and passwords live in AccountRoutes,
 * feedback in MainRoutes, and SMS codes are read back from the server's console. The helpers at
 * the end fill in the phone and tick the agreement on the login screen, read a code, submit it,
 * capture the next started screen by class name, and install fake packages for the app list.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.LogsActivity;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.imagepicker.PhotoSelectActivity;
import com.sd.quantum.ble.table.LocalAppOpened;
import com.sd.quantum.stub.AccountRoutes;
import com.sd.quantum.stub.MainRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SettingsHelper;
import unnamed.UrlConstants;

/** The older start, login and general screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Test
    public void splashOpensLoginForNewUserAndMainForSavedSession() throws Exception {
        AppHost.launch(SplashActivity.class);
        // A new user first sees the agreement dialog; accepting it leads to V2LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertEquals(V2LoginActivity.class.getName(), nextScreen());

        AppHost.logInWithSms("13700000001");
        // After logInWithSms there is a saved session, so the second splash goes straight to
        // V5MainActivity.
        AppHost.launch(SplashActivity.class);
        assertEquals(V5MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void loginByCodeThenByPassword() throws Exception {
        V2LoginActivity login = openLogin("13700000002");
        // Logs in first with the SMS code read from the console.
        submit(login, smsCode(login));
        assertEquals(V5MainActivity.class.getName(), nextScreen());

        accounts().passwords.put("13700000002", "246810");
        // Clearing the token ends the saved session. The password set on the server, typed into
        // the code field, must then log in, and the server maps the new token back to the same
        // phone.
        SettingsHelper.setAccountToken(login, "");
        submit(openLogin("13700000002"), "246810");
        assertEquals(V5MainActivity.class.getName(), nextScreen());
        assertEquals("13700000002", AppHost.server().account(SettingsHelper.getAccountToken(login)));
    }

    @Test
    public void loginRefusesWrongCodeAndWrongPassword() throws Exception {
        accounts().accounts.add("13700000003");
        accounts().passwords.put("13700000003", "135790");
        V2LoginActivity login = openLogin("13700000003");
        String sent = smsCode(login);
        // Chooses a code that cannot equal the one sent: "1111" when the sent code is "0000",
        // otherwise "0000".
        submit(login, sent.equals("0000") ? "1111" : "0000");
        AppHost.waitFor(() -> AccountRoutes.INVALID_SMS_CODE.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts keeps the next wait from being met by the first failure's message.
        ShadowToast.reset();
        // A password one digit off is refused with the same INVALID_SMS_CODE text, and neither
        // attempt starts a screen.
        submit(openLogin("13700000003"), "135791");
        AppHost.waitFor(() -> AccountRoutes.INVALID_SMS_CODE.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forUsShowsVersionAndOpensItsPages() throws Exception {
        ForUsActivity about = AppHost.launch(ForUsActivity.class);
        assertEquals("Version1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_person_agreement).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), privacy.getComponent().getClassName());
        // Compares only the part before "_cn.html", so any language variant of the privacy page
        // passes.
        assertTrue(privacy.getStringExtra("load_url").startsWith(UrlConstants.privacyPolicyUrl.replace("_cn.html", "")));
        AppHost.idle(500);
        about.findViewById(R.id.tv_copy_right_notice).performClick();
        assertEquals(UrlConstants.officialSiteUrl, shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackSendsTextAndPhotoAndRefusesEmpty() throws Exception {
        AppHost.signIn("13700000004");
        AppHost.grantStorage();
        AppHost.addPhoto("case.jpg");
        FeedBackActivity feedback = AppHost.launch(FeedBackActivity.class);
        feedback.submitButton.performClick();
        // Submitting with no text must show hintText.
        assertEquals(feedback.hintText, ShadowToast.getTextOfLatestToast());

        feedback.contentEdit.setText("充电盒不亮灯");
        // The first cell of photoRecycler opens the picker; follow returns the screen it started,
        // and returnResult hands the picker's result back to feedback.
        feedback.photoRecycler.getChildAt(0).performClick();
        PhotoSelectActivity picker = (PhotoSelectActivity) AppHost.follow(feedback, 100);
        AppHost.waitFor(() -> picker.getPhotoAdapter().getCount() > 0);
        picker.getPhotoAdapter().getView(0, null, null).findViewById(R.id.checkbox).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();
        AppHost.returnResult(feedback, picker);
        feedback.submitButton.performClick();
        MainRoutes routes = (MainRoutes) AppHost.server().areas.get("MainRoutes");
        // Finds this account's entry among all stored feedbacks, because other tests may have
        // added entries of their own.
        AppHost.waitFor(() -> routes.feedbacks.stream().anyMatch(f -> f.account.equals("13700000004")));
        MainRoutes.Feedback sent = routes.feedbacks.stream().filter(f -> f.account.equals("13700000004")).findFirst().get();
        assertEquals("充电盒不亮灯", sent.content);
        assertTrue(sent.attaches.stream().anyMatch(url -> url.endsWith("/case.jpg")));
    }

    @Test
    public void appListPutsChatAppsFirstAndKeepsTheChoice() throws Exception {
        AppHost.signIn("13700000005");
        install("com.example.notes");
        install("com.whatsapp");
        V2AppListActivity list = AppHost.launch(V2AppListActivity.class);
        ListView apps = list.appListView;
        // The chat app sorts first, ahead of the other installed package.
        assertEquals("com.whatsapp", ((ApplicationInfo) apps.getAdapter().getItem(0)).packageName);
        int seeded = LitePal.count(LocalAppOpened.class);
        // Opening the list stores one LocalAppOpened row for each entry in chatAppPackages.
        assertEquals(list.chatAppPackages.size(), seeded);
        int notes = 1;
        // Starts at 1 because row 0 is the chat app, then walks down to the notes package.
        while (!((ApplicationInfo) apps.getAdapter().getItem(notes)).packageName.equals("com.example.notes")) {
            notes++;
        }
        CheckBox box = (CheckBox) apps.getAdapter().getView(notes, null, apps);
        box.performClick();
        // Ticking the box adds one row, and reset brings the count back to the seeded value.
        assertEquals(seeded + 1, LitePal.count(LocalAppOpened.class));
        list.findViewById(R.id.bt_reset).performClick();
        assertEquals(seeded, LitePal.count(LocalAppOpened.class));
    }

    @Test
    public void textExplanationOpensAccessibilityHelpAndItsGuides() throws Exception {
        V3TextExplainActivity explain = AppHost.launch(V3TextExplainActivity.class);
        explain.findViewById(R.id.v3_text_explain_float_btn).performClick();
        // The float button opens a screen told by VIDEO_KEY which video to show.
        assertEquals("VIDEO_FLOAT_OPERATE", shadowOf(explain).getNextStartedActivity().getStringExtra("VIDEO_KEY"));
        explain.findViewById(R.id.v3_text_explain_turn_on).performClick();
        // The turn-on button leads to V2AccessibilityActivity, whose brand icon passes HUAWEI as
        // BRAND_KEY and whose feedback link opens FeedBackActivity.
        Activity help = AppHost.follow(explain, 100);
        assertTrue(help instanceof V2AccessibilityActivity);
        help.findViewById(R.id.huawei_iv).performClick();
        assertEquals("HUAWEI", shadowOf(help).getNextStartedActivity().getStringExtra("BRAND_KEY"));
        help.findViewById(R.id.feedback_tv).performClick();
        assertTrue(AppHost.follow(help, 100) instanceof FeedBackActivity);
    }

    @Test
    public void fadeAndLogScreensRun() {
        // Fades from opaque black to opaque white. After 600 ms the screen has finished and its
        // background holds the end colour.
        Intent colors = new Intent().putExtra("startColor", 0xFF000000).putExtra("endColor", 0xFFFFFFFF);
        AntiSplashActivity fade = Robolectric.buildActivity(AntiSplashActivity.class, colors).setup().get();
        AppHost.idle(600);
        assertTrue(fade.isFinishing());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) fade.rootLayout.getBackground()).getColor());

        LogsActivity logs = Robolectric.setupActivity(LogsActivity.class);
        // The log screen keeps the display on while its info text is shown.
        assertTrue(logs.infoText.getKeepScreenOn());
    }

    private static V2LoginActivity openLogin(String phone) {
        V2LoginActivity login = AppHost.launch(V2LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        // Ticks the agreement checkbox that login requires before the code can be sent or
        // submitted.
        login.findViewById(R.id.ll_checkbox).performClick();
        return login;
    }

    /** Taps "send code" and reads the code off the stand-in's console. */
    private static String smsCode(V2LoginActivity login) {
        // The marker is the exact console text written just before the code. Noting the console
        // size first means only lines printed after this tap count, so a code from an earlier send
        // is never returned.
        String marker = "SMS to " + ((EditText) login.findViewById(R.id.edit_phone)).getText() + ": your sign-in code is ";
        int from = AppHost.server().console.size();
        login.findViewById(R.id.btn_send_code).performClick();
        AppHost.waitFor(() -> AppHost.lastPrinted(marker, from) != null);
        return AppHost.lastPrinted(marker, from);
    }

    private static void submit(V2LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.edit_code)).setText(code);
        login.findViewById(R.id.tv_login).performClick();
    }

    /** Waits until the app asks for another screen, and names it. */
    private static String nextScreen() {
        Intent[] next = new Intent[1];
        // Uses the same polling pattern as MeetingTest: the started intent is captured inside the
        // condition because getNextStartedActivity removes it from the queue.
        AppHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private static AccountRoutes accounts() {
        return (AccountRoutes) AppHost.server().areas.get("AccountRoutes");
    }

    private static void install(String packageName) {
        // Both the PackageInfo and its ApplicationInfo carry the package name, since the list's
        // adapter items are ApplicationInfo objects identified by packageName.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
