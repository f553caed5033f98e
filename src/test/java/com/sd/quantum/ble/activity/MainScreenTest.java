/*
 * Drives the app's screens under Robolectric through AppHost. Each test signs an account in, opens
 * a screen, clicks its views, then waits on AppHost until the expected result appears: the shown
 * fragment, a toast, files on external storage, or the records the server's MainRoutes keeps.
 * openMain reaches V5MainActivity through the splash screen, while other tests sign in and launch
 * their screen directly. The helpers rename, text and shown read dialogs, views and the fragment
 * in main_fragment_container. freshProcess runs after every test, and once inside a test, to drop
 * listeners, the update flag and FileProvider's cached roots, which would otherwise carry over in
 * the shared process.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.imagepicker.PhotoSelectActivity;
import com.sd.quantum.ble.table.LocalFileAdded;
import com.sd.quantum.stub.MainRoutes;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConstants;
import unnamed.EarbudMainFragment;
import unnamed.FileFragment;
import unnamed.FindFragment;
import unnamed.LocalFileFragment;
import unnamed.PermissionChecker;
import unnamed.SettingsHelper;
import unnamed.ThreadBoundTask;

/** The main screen and the general screens it opens, from a logged-in start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Taken when the test instance is built, before any screen opens; freshProcess hands it to
     * AppHost.unsubscribeSince to drop the subscribers added after it.
     */
    private final List<ThreadBoundTask> earbudListeners = AppHost.subscribers();

    /**
     * Logs the number in by SMS and launches the splash screen; waitForScreen returns the screen
     * the splash moved on to, which must be V5MainActivity. Each test passes a different number.
     */
    private static V5MainActivity openMain(String phone) throws Exception {
        AppHost.logInWithSms(phone);
        Activity main = AppHost.waitForScreen(AppHost.launch(V5SplashActivity.class));
        assertTrue(main instanceof V5MainActivity);
        // the location permission the main screen asks for at once is left unanswered
        shadowOf(main.getApplication()).clearNextStartedActivities();
        return (V5MainActivity) main;
    }

    @Test
    public void mainShowsFourTabsAndEachSwitches() throws Exception {
        // The main screen opens on the earbud page. tabs and pages are parallel arrays, so
        // clicking tabs[i] must show pages[i], and the last click returns to the earbud page.
        V5MainActivity main = openMain("13900000001");
        assertTrue(shown(main) instanceof EarbudMainFragment);
        int[] tabs = {R.id.tab_file, R.id.tab_find, R.id.tab_mine, R.id.tab_buds};
        Class<?>[] pages = {LocalFileFragment.class, FileFragment.class, FindFragment.class, EarbudMainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Gives the switch 400 ms to complete before shown reads the container.
            AppHost.idle(400);
            assertTrue(pages[i].isInstance(shown(main)));
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageChangeRestartsInEnglish() throws Exception {
        // Runs under the zh-rCN qualifier, so the buds tab label starts in Chinese.
        V5MainActivity main = openMain("13900000002");
        assertEquals("耳机", text(main, R.id.tab_buds_label));
        main.findViewById(R.id.tab_mine).performClick();
        AppHost.idle(400);
        main.findViewById(R.id.find_btn_language).performClick();
        // follow returns the screen that main started, here the language picker.
        Activity language = AppHost.follow(main, 100);
        assertTrue(language instanceof V2LanguageActivity);
        language.findViewById(R.id.englishOption).performClick();
        // Picking English must restart the app through V5SplashActivity, which then leads to a new
        // main screen with the English label.
        Activity splash = AppHost.follow(language, 1000);
        assertTrue(splash instanceof V5SplashActivity);
        Activity restarted = AppHost.waitForScreen(splash);
        assertEquals(V5MainActivity.class, restarted.getClass());
        assertEquals("Earbuds", text(restarted, R.id.tab_buds_label));
    }

    @Test
    public void aboutShowsVersionAndDownloadsNewerRelease() throws Exception {
        // Signs in without opening a screen. freshProcess is called directly so that
        // PermissionChecker.updating is false, and the about screen can start its own version
        // check.
        AppHost.signIn("13900000003");
        freshProcess();
        V3ForUsActivity about = AppHost.launch(V3ForUsActivity.class);
        assertEquals("V.1.0", text(about, R.id.v_foru_version));
        about.findViewById(R.id.foru_activity_share).performClick();
        // The share button leads to the update dialog; the wait ends only once a dialog with a
        // tvVersion view is the latest one.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvVersion) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.tvVersion)).getText().toString().endsWith("1.1"));
        update.findViewById(R.id.v5_upgrade_download).performClick();
        // The download only runs once the started services are run.
        AppHost.startServices();
        // The APK file the download writes into the app's external Downloads folder.
        File apk = new File(about.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "WindWhispers.apk");
        byte[] served = routes().releases.get("stable").apk;
        // A one-slot array lets the waitFor lambda keep the intent it polled, since a lambda
        // cannot assign a local variable.
        Intent[] install = new Intent[1];
        AppHost.waitFor(() -> (install[0] = shadowOf(about.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent carries the APK MIME type, and the file on disk must equal byte for
        // byte what the server's stable release serves.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void feedbackWithTextAndPhotoReachesServer() throws Exception {
        AppHost.signIn("13900000004");
        // Storage is granted and a photo added so the picker has one item to choose.
        AppHost.grantStorage();
        AppHost.addPhoto("earbud.jpg");
        V5FeedBackActivity feedback = AppHost.launch(V5FeedBackActivity.class);
        feedback.contentInput.setText("左耳经常断连");
        // The first child of photoList opens PhotoSelectActivity. The first photo's checkbox
        // selects it, and confirm hands it back through returnResult.
        feedback.photoList.getChildAt(0).performClick();
        PhotoSelectActivity picker = (PhotoSelectActivity) AppHost.follow(feedback, 100);
        AppHost.waitFor(() -> picker.getPhotoAdapter().getCount() > 0);
        picker.getPhotoAdapter().getView(0, null, null).findViewById(R.id.checkbox).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();
        AppHost.returnResult(feedback, picker);
        feedback.submitView.performClick();
        List<MainRoutes.Feedback> saved = routes().feedbacks;
        // Polls the server's feedback list until a record for this account appears. It must hold
        // the typed text and an attachment URL ending in the photo's file name.
        AppHost.waitFor(() -> saved.stream().anyMatch(f -> f.account.equals("13900000004")));
        MainRoutes.Feedback sent = saved.stream().filter(f -> f.account.equals("13900000004")).findFirst().get();
        assertEquals("左耳经常断连", sent.content);
        assertTrue(sent.attaches.stream().anyMatch(url -> url.endsWith("/earbud.jpg")));
    }

    @Test
    public void localFilesAreAddedSearchedRenamedAndDeleted() throws Exception {
        V5MainActivity main = openMain("13900000005");
        AppHost.grantStorage();
        // Two 64-byte files at the root of external storage for the picker to list.
        Files.write(new File(Environment.getExternalStorageDirectory(), "meeting.mp3").toPath(), new byte[64]);
        Files.write(new File(Environment.getExternalStorageDirectory(), "voice.wav").toPath(), new byte[64]);
        main.findViewById(R.id.tab_file).performClick();
        AppHost.idle(400);
        LocalFileFragment files = (LocalFileFragment) shown(main);
        files.addButton.performClick();
        // The third item of the add dialog opens V3AllFileActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        V3AllFileActivity picker = (V3AllFileActivity) AppHost.follow(main, 100);
        // Clicks every row to select all listed files; icon_current_text then confirms the
        // selection.
        for (int i = 0; i < picker.fileAdapter.getCount(); i++) {
            picker.fileAdapter.getView(i, null, picker.fileListView).performClick();
        }
        picker.findViewById(R.id.icon_current_text).performClick();
        AppHost.returnResult(main, picker);
        AppHost.waitFor(() -> files.adapter.getCount() == 2);
        // Both files are listed, and add_file_success is the toast shown last.
        assertEquals(main.getString(R.string.add_file_success), ShadowToast.getTextOfLatestToast());

        files.searchInput.setText("meet");
        // Typing "meet" filters the list down to meeting.mp3.
        AppHost.waitFor(() -> files.adapter.getCount() == 1);
        Thread.sleep(1000); // the list is newest first, by update times kept to the second
        // Renames the only row to "minutes"; the extension is kept, which gives minutes.mp3.
        rename(files, "minutes");
        AppHost.waitFor(() -> files.adapter.getCount() == 0); // the search "meet" read again: the renamed file left it
        files.searchInput.setText("");
        // With the search cleared, the renamed file leads the list, since it was updated a second
        // after voice.wav; the check on disk confirms the file itself was renamed.
        AppHost.waitFor(() -> files.adapter.getCount() == 2
                && ((LocalFileAdded) files.adapter.getItem(0)).getName().equals("minutes.mp3"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "minutes.mp3").exists());

        AppHost.waitFor(() -> files.clickable);
        // Long-clicking the top row, minutes.mp3, selects it; delete and the dialog's dialog_save
        // remove it, which leaves voice.wav.
        files.adapter.getView(0, null, files.listView).performLongClick();
        files.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        AppHost.waitFor(() -> files.adapter.getCount() == 1);
        assertEquals("voice.wav", ((LocalFileAdded) files.adapter.getItem(0)).getName());
    }

    @Test
    public void feedbackRefusesEmptyTextAndShowsServerRefusal() throws Exception {
        AppHost.signIn("13900000006");
        V5FeedBackActivity feedback = AppHost.launch(V5FeedBackActivity.class);
        // Text of spaces only is refused on the screen with s_7, before any request.
        feedback.contentInput.setText("   ");
        feedback.submitView.performClick();
        assertEquals(feedback.getString(R.string.s_7), ShadowToast.getTextOfLatestToast());

        // A token the server rejects: the toast must end with the server's "token invalid" reply,
        // and no feedback for this account may be stored.
        SettingsHelper.setAccountToken(feedback, "signed-out");
        feedback.contentInput.setText("无法连接");
        feedback.submitView.performClick();
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("token invalid"));
        assertTrue(routes().feedbacks.stream().noneMatch(f -> f.account.equals("13900000006")));
    }

    @Test
    public void localFilesRefuseUnsupportedFilesAndBadNames() throws Exception {
        V5MainActivity main = openMain("13900000007");
        AppHost.grantStorage();
        File dir = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"a.mp3", "b.mp3", "notes.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[64]);
        }
        main.findViewById(R.id.tab_file).performClick();
        AppHost.idle(400);
        LocalFileFragment files = (LocalFileFragment) shown(main);
        // Of the three paths, only the two mp3 files are added.
        files.addFiles(Arrays.asList(dir + "/a.mp3", dir + "/b.mp3", dir + "/notes.txt"));
        AppHost.waitFor(() -> files.adapter.getCount() == 2);
        // The unsupported-file hint comes late, so the test idles a second before reading the
        // toast.
        AppHost.idle(1000);
        assertEquals(main.getString(R.string.unknow_file), ShadowToast.getTextOfLatestToast());

        LocalFileAdded first = (LocalFileAdded) files.adapter.getItem(0);
        // The order of a.mp3 and b.mp3 in the list is not fixed, so other is the base name of the
        // row that is not first. Renaming the first row to it must fail as a duplicate.
        String other = first.getName().equals("a.mp3") ? "b" : "a";
        // A name with a space is refused with ERR_INVALID_NAME.
        rename(files, "a b");
        assertEquals(AppConstants.ERR_INVALID_NAME, ShadowToast.getTextOfLatestToast());
        rename(files, other);
        assertEquals(AppConstants.ERR_NAME_EXISTS, ShadowToast.getTextOfLatestToast());
        // Neither refused rename moved the file on disk.
        assertTrue(new File(first.getPath()).exists());

        // another tab within the second that the unsupported-file hint waits
        files.addFiles(Arrays.asList(dir + "/notes.txt"));
        // The tab switch happens while the delayed hint is still pending, and it must still land
        // on FileFragment.
        main.findViewById(R.id.tab_find).performClick();
        AppHost.idle(1000);
        assertTrue(shown(main) instanceof FileFragment);
    }

    @Test
    public void localFilesOpenAPhotoInThePreviewAndAnotherFileInTheFileScreen() throws Exception {
        V5MainActivity main = openMain("13900000008");
        AppHost.grantStorage();
        File dir = Environment.getExternalStorageDirectory();
        Files.write(new File(dir, "beach.jpg").toPath(), new byte[64]);
        Files.write(new File(dir, "talk.mp3").toPath(), new byte[64]);
        main.findViewById(R.id.tab_file).performClick();
        AppHost.idle(400);
        LocalFileFragment files = (LocalFileFragment) shown(main);
        files.addFiles(Arrays.asList(dir + "/beach.jpg", dir + "/talk.mp3"));
        AppHost.waitFor(() -> files.adapter.getCount() == 2);
        // The list order is not assumed: each row's name decides which screen and which view ids
        // apply.
        for (int i = 0; i < 2; i++) {
            String name = ((LocalFileAdded) files.adapter.getItem(i)).getName();
            files.adapter.getView(i, null, files.listView).performClick();
            Activity opened = AppHost.waitForScreen(main);
            boolean photo = name.equals("beach.jpg");
            // The jpg opens PhotoSinglePreviewActivity and the mp3 opens V3OtherFileActivity; each
            // shows the file name in its title view.
            assertEquals(photo ? PhotoSinglePreviewActivity.class : V3OtherFileActivity.class, opened.getClass());
            assertEquals(name, text(opened, photo ? R.id.titleView : R.id.file_name));

            // renamed, the file is what the screen exports and shares
            String renamed = "方案_v2" + name.substring(name.indexOf('.'));
            // The two screens use different ids for rename (bt_rename or item3) and for export
            // (bt_export or action).
            opened.findViewById(photo ? R.id.bt_rename : R.id.item3).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edtInput)).setText("方案_v2");
            dialog.findViewById(R.id.btnOk).performClick();
            assertEquals(renamed, text(opened, photo ? R.id.titleView : R.id.file_name));
            // Export must write the renamed file into the public Downloads folder.
            File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), renamed);
            opened.findViewById(photo ? R.id.bt_export : R.id.action).performClick();
            AppHost.waitFor(exported::exists);
            if (!photo) {
                // Cleared so the next started activity is the share chooser. The send intent
                // wrapped inside it must stream a URI ending in the encoded new name.
                shadowOf(main.getApplication()).clearNextStartedActivities();
                opened.findViewById(R.id.item1).performClick();
                Intent send = shadowOf(main.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(Uri.encode(renamed)));
            }
            // Closes the opened screen before the next row is opened from main.
            opened.finish();
        }
    }

    @Test
    public void ciphertextGuideTipShowsAndHides() throws Exception {
        // Launched without signing in.
        V5CtpConfigActivity config = AppHost.launch(V5CtpConfigActivity.class);
        config.findViewById(R.id.huawei_mobile).performClick();
        V2CiphertextGuideActivity guide = (V2CiphertextGuideActivity) AppHost.follow(config, 100);
        // Three next clicks reach the step whose restart button shows tipPanel. It must be gone
        // after 3 seconds of idling.
        for (int i = 0; i < 3; i++) {
            guide.nextButton.performClick();
        }
        guide.findViewById(R.id.restart_button).performClick();
        assertEquals(View.VISIBLE, guide.tipPanel.getVisibility());
        AppHost.idle(3000);
        assertEquals(View.GONE, guide.tipPanel.getVisibility());
    }

    private static void rename(LocalFileFragment files, String name) {
        // Waits until the fragment accepts clicks, long-clicks the first row, opens the edit
        // dialog and submits name. Callers check the toast or the list for the result.
        AppHost.waitFor(() -> files.clickable);
        files.adapter.getView(0, null, files.listView).performLongClick();
        files.editButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /**
     * This process's state as a new app process has it (the earbud stand-in and the tests that
     * follow share it): the screens opened here no longer listen to the earbud, no version check is
     * under way, no FileProvider roots are kept from another test's folders.
     */
    @After
    public void freshProcess() {
        AppHost.unsubscribeSince(earbudListeners);
        PermissionChecker.updating = false;
        // FileProvider keeps its resolved path roots in a static cache keyed by authority. An
        // empty map makes the next getUriForFile read the roots again for the current test's
        // folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private static MainRoutes routes() {
        // MainRoutes is registered in AppHost's server under the key "MainRoutes"; the cast relies
        // on that.
        return (MainRoutes) AppHost.server().areas.get("MainRoutes");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Fragment shown(V5MainActivity main) {
        // The fragment currently held by the main screen's container, or null if there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }
}
