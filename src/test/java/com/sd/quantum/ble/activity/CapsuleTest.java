/*
 * Exercises the floating clipboard capsule end to end. Text copied to the clipboard is encrypted
 * through the popup screen that the capsule's encrypt button opens, and ciphertext copied back is
 * decrypted by the decrypt button into the capsule's own text view. setUp resets the app, verifies
 * an earbud session, allows overlays and starts ClipboardService directly. The earbud object from
 * AppHost holds the seed and the active cipher, so a test can change them and make decryption
 * fail. The same tests cover the chat-protection guide and building an own corpus from the corpus
 * popup.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
import com.sd.quantum.ble.service.ClipboardService;
import com.sd.quantum.ble.table.LocalChatItem;
import com.sd.quantum.ble.table.LocalChatType;
import com.sd.quantum.stub.device.FakeEarbud;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.AppMessage;
import unnamed.ChatPopupManager;
import unnamed.ClipboardUtil;
import unnamed.SettingsHelper;
import unnamed.SpeechToggleController;
import unnamed.TextCodec;

/** The floating capsule: text copied in another app is encrypted and decrypted by the earbud. */
@RunWith(RobolectricTestRunner.class)
public class CapsuleTest {

    /**
     * Fields are set anew in setUp for every test; the service and main screen belong to that test
     * only.
     */
    Application app;
    ClipboardService capsule;
    V5MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Starts from a reset app; verified(ACCOUNT, 1) then gives the main screen with the earbud
        // session already verified.
        SeedsTest.restartApp();
        main = DeviceSession.verified(SeedsTest.ACCOUNT, 1);
        // Granted before the service is created, so the capsule, which is drawn over other apps,
        // sees overlay permission from the start.
        ShadowSettings.setCanDrawOverlays(true);
        // create and then startCommand(0, 1) run the service's start path once; get returns the
        // instance whose encrypt and decrypt buttons the tests click.
        capsule = Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1).get();
    }

    @After
    public void tearDown() {
        // The chained assignment clears all three static flags at once; static fields outlive the
        // test object and would otherwise carry into the next test.
        ClipboardService.stopped = ClipboardService.enabled = SpeechToggleController.panelShown = false;
        DeviceSession.forget();
        // Resetting again after forgetting the session leaves the next test class no earbud state
        // from this one.
        SeedsTest.restartApp();
    }

    /** Copies the text (another app), taps the capsule's encrypt button, pastes it and submits it. */
    private void submit(String text) throws Exception {
        ClipboardUtil.copy(app, text);
        capsule.encryptButton.performClick();
        // null because the popup is started from the service, not from an activity of the test.
        V3EncryptActivity popup = (V3EncryptActivity) AppHost.waitForScreen(null);
        ((EditText) popup.findViewById(R.id.encrypt_et)).setText(ClipboardUtil.getText(app));
        popup.findViewById(R.id.encrypt_button_next).performClick();
    }

    /** The ciphertext the popup leaves in the clipboard. */
    private String encrypt(String text) throws Exception {
        submit(text);
        // The popup overwrites the plain text in the clipboard with ciphertext; waiting until the
        // clipboard differs keeps the old text from being returned.
        AppHost.waitFor(() -> !text.equals(ClipboardUtil.getText(app)));
        return ClipboardUtil.getText(app);
    }

    /** Taps the capsule's decrypt button with the text in the clipboard. */
    private void decrypt(String cipherText) throws Exception {
        ClipboardUtil.copy(app, cipherText);
        capsule.decryptButton.performClick();
        // Returns once the screen the decrypt button starts is up; the capsule shows the text or a
        // toast after that.
        AppHost.waitForScreen(null);
    }

    @Test
    public void copiedTextIsEncryptedAndDecryptsBack() throws Exception {
        String cipherText = encrypt("meet at noon");
        // parseV7Content recognises the format the popup writes, and the plain words must not
        // appear in it.
        assertTrue(TextCodec.parseV7Content(cipherText).isV7);
        assertFalse(cipherText.contains("meet"));

        decrypt(cipherText);
        AppHost.waitFor(() -> capsule.showingText);
        assertEquals("meet at noon", capsule.contentText.getText().toString());
    }

    @Test
    public void tamperedCipherTextIsRefused() throws Exception {
        byte[] data = TextCodec.parseV7Content(encrypt("meet at noon")).data;
        // Flips the lowest bit of the byte 20 from the end of the payload; for a 100-byte payload
        // that is index 80. One changed bit must be enough to make decryption refuse with
        // UNSUPPORTED_MESSAGE and show no text.
        data[data.length - 20] ^= 1;
        // buildV7Content wraps the changed bytes in the same format, so only the payload differs
        // from a good ciphertext.
        decrypt(TextCodec.buildV7Content(data));
        AppHost.waitFor(() -> AppConstants.UNSUPPORTED_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capsule.showingText);
    }

    @Test
    public void textUnderASeedDecryptsOnlyWithThatSeed() throws Exception {
        FakeEarbud earbud = AppHost.earbud();
        // Seed, the earbud's active cipher 3 and the app's cipher type "3" are set together, so
        // the text is encrypted under this seed.
        earbud.seed = "ab12";
        earbud.activeCipher = 3;
        AppMessage.cipherType = "3";
        String cipherText = encrypt("meet at noon");

        // The same ciphertext is refused under a different seed and decrypts again once the first
        // seed is back.
        earbud.seed = "cd34";
        decrypt(cipherText);
        AppHost.waitFor(() -> AppConstants.UNSUPPORTED_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));

        earbud.seed = "ab12";
        decrypt(cipherText);
        AppHost.waitFor(() -> capsule.showingText);
        assertEquals("meet at noon", capsule.contentText.getText().toString());
    }

    @Test
    public void expiredTextIsRefused() throws Exception {
        // A limit of 1 and the 5 ms sleep let the ciphertext expire before it is decrypted; the
        // toast is accepted in either language.
        SettingsHelper.setTextEncryptLimit(app, 1);
        String cipherText = encrypt("meet at noon");
        Thread.sleep(5);
        decrypt(cipherText);
        AppHost.waitFor(() -> Arrays.asList("消息已过期", "Message expired").contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void popupRefusesCipherTextAndWorksOnlyWithTheEarbud() throws Exception {
        String cipherText = encrypt("meet at noon");
        // Submitting text that is already ciphertext is refused with jia_mi_error.
        submit(cipherText);
        assertEquals(app.getString(R.string.jia_mi_error), ShadowToast.getTextOfLatestToast());

        // After the reset the popup no longer finds a connected earbud, so plain text is refused
        // with notConnectedTip.
        SeedsTest.restartApp();
        submit("meet at noon");
        assertEquals(AppConstants.notConnectedTip, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatProtectionGuideRunsItsCardsToTheEnd() throws Exception {
        // The guide adds its cards on timers; each idle gives the next card time to appear, and
        // the steps between do what the card asks: turn on the clipboard switch, encrypt, return
        // to the guide (pause, resume), tick both options in the input popup, long-press the
        // encrypted text and decrypt it. Ten children means every card was added.
        ActivityController<V5CTPGuideActivity> screen = Robolectric.buildActivity(V5CTPGuideActivity.class).setup();
        V5CTPGuideActivity guide = screen.get();
        AppHost.idle(6000);
        guide.clipboardSwitch.performClick();
        AppHost.idle(1000);
        encrypt("meet at noon");
        screen.pause().resume();
        AppHost.idle(3000);
        View input = guide.inputPopup.getContentView();
        input.findViewById(R.id.high_enhance_cb).performClick();
        input.findViewById(R.id.high_weaken_cb).performClick();
        AppHost.idle(4000);
        guide.encryptedTextView.performLongClick();
        decrypt(ClipboardUtil.getText(app));
        AppHost.waitFor(() -> capsule.showingText);
        AppHost.idle(7000);
        assertEquals(10, guide.guideContainer.getChildCount());
    }

    /** The chat-protection switch on, its summary row tapped: the corpus popup. */
    private View corpusPopup() {
        // Waits until the speech toggle is ready, since option_a opens the popup only after that.
        AppHost.waitFor(() -> SpeechToggleController.ready);
        main.findViewById(R.id.option_a).performClick();
        return ChatPopupManager.popupWindow.getContentView();
    }

    /**
     * Returns the first row whose textView reads exactly the title, scanning in order; null when
     * none matches, which assertNotNull then reports.
     */
    private static View row(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.textView)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void ownCorpusIsMadeFromThePopupsEditAndUsed() throws Exception {
        AppHost.waitFor(() -> SpeechToggleController.ready);
        // Turns chat protection on and waits until its panel is shown before the popup is opened.
        main.findViewById(R.id.toggle_switch).performClick();
        AppHost.waitFor(() -> SpeechToggleController.panelShown);
        // Clears earlier started activities, so the next one read is the one image2 starts.
        shadowOf(app).clearNextStartedActivities();
        corpusPopup().findViewById(R.id.image2).performClick();
        // One-element array, because the lambda can't assign a local variable.
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(V2TextCommonActivity.class.getName(), next[0].getComponent().getClassName());
        // Built from the captured intent, so the list screen gets the same extras the app sent.
        ActivityController<V2TextCommonActivity> screen = Robolectric.buildActivity(V2TextCommonActivity.class, next[0]).setup();
        V2TextCommonActivity list = screen.get();

        // The first row is a preset: its editor is read-only, with save and add hidden.
        list.itemContainer.getChildAt(0).performClick(); // a preset
        V3EditCTextActivity preset = (V3EditCTextActivity) AppHost.waitForScreen(list);
        assertFalse(preset.contentInput.isEnabled());
        assertEquals(View.GONE, preset.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, preset.findViewById(R.id.add_item).getVisibility());

        list.findViewById(R.id.add_item).performClick();
        V3EditCTextActivity editor = (V3EditCTextActivity) AppHost.waitForScreen(list);
        // Each line is added through add_item's input dialog; the name is typed afterwards, and
        // btn_next saves the corpus and finishes the editor.
        for (String line : new String[]{"今天天气不错", "晚上一起吃饭"}) {
            editor.findViewById(R.id.add_item).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input_edit_text)).setText(line);
            dialog.findViewById(R.id.input_confirm).performClick();
        }
        editor.contentInput.setText("日常");
        editor.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(editor::isFinishing);
        // Pausing and resuming the list makes it read the corpora again and show the new one.
        screen.pause().resume();
        assertNotNull(row(list.itemContainer, "日常"));

        View popup = corpusPopup();
        // Picking the new row in the popup marks its type as in use ("1"); both lines are stored
        // under its uuid and the summary shows its name.
        row(popup.findViewById(R.id.linear), "日常").performClick();
        LocalChatType own = LitePal.where("name = ?", "日常").findFirst(LocalChatType.class);
        assertEquals("1", own.getUsing());
        assertEquals(2, LitePal.where("type_uuid = ?", own.getUuid()).count(LocalChatItem.class));
        assertEquals("日常", SpeechToggleController.summaryText.getText().toString());
    }
}
