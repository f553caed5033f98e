package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
import com.sd.quantum.ble.service.ClipboardService;
import com.sd.quantum.stub.device.FakeEarbud;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.AppMessage;
import unnamed.ClipboardUtil;
import unnamed.SettingsHelper;
import unnamed.TextCodec;

/** The floating capsule: text copied in another app is encrypted and decrypted by the earbud. */
@RunWith(RobolectricTestRunner.class)
public class CapsuleTest {

    Application app;
    ClipboardService capsule;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SeedsTest.restartApp();
        DeviceSession.verified(SeedsTest.ACCOUNT, 1);
        ShadowSettings.setCanDrawOverlays(true);
        capsule = Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1).get();
    }

    @After
    public void tearDown() {
        DeviceSession.forget();
        SeedsTest.restartApp();
    }

    /** Copies the text (another app), taps the capsule's encrypt button, pastes it and submits it. */
    private void submit(String text) throws Exception {
        ClipboardUtil.copy(app, text);
        capsule.encryptButton.performClick();
        V3EncryptActivity popup = (V3EncryptActivity) AppHost.waitForScreen(null);
        ((EditText) popup.findViewById(R.id.encrypt_et)).setText(ClipboardUtil.getText(app));
        popup.findViewById(R.id.encrypt_button_next).performClick();
    }

    /** The ciphertext the popup leaves in the clipboard. */
    private String encrypt(String text) throws Exception {
        submit(text);
        AppHost.waitFor(() -> !text.equals(ClipboardUtil.getText(app)));
        return ClipboardUtil.getText(app);
    }

    /** Taps the capsule's decrypt button with the text in the clipboard. */
    private void decrypt(String cipherText) throws Exception {
        ClipboardUtil.copy(app, cipherText);
        capsule.decryptButton.performClick();
        AppHost.waitForScreen(null);
    }

    @Test
    public void copiedTextIsEncryptedAndDecryptsBack() throws Exception {
        String cipherText = encrypt("meet at noon");
        assertTrue(TextCodec.parseV7Content(cipherText).isV7);
        assertFalse(cipherText.contains("meet"));

        decrypt(cipherText);
        AppHost.waitFor(() -> capsule.showingText);
        assertEquals("meet at noon", capsule.contentText.getText().toString());
    }

    @Test
    public void tamperedCipherTextIsRefused() throws Exception {
        byte[] data = TextCodec.parseV7Content(encrypt("meet at noon")).data;
        data[data.length - 20] ^= 1;
        decrypt(TextCodec.buildV7Content(data));
        AppHost.waitFor(() -> AppConstants.UNSUPPORTED_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capsule.showingText);
    }

    @Test
    public void textUnderASeedDecryptsOnlyWithThatSeed() throws Exception {
        FakeEarbud earbud = AppHost.earbud();
        earbud.seed = "ab12";
        earbud.activeCipher = 3;
        AppMessage.cipherType = "3";
        String cipherText = encrypt("meet at noon");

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
        SettingsHelper.setTextEncryptLimit(app, 1);
        String cipherText = encrypt("meet at noon");
        Thread.sleep(5);
        decrypt(cipherText);
        AppHost.waitFor(() -> Arrays.asList("消息已过期", "Message expired").contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void popupRefusesCipherTextAndWorksOnlyWithTheEarbud() throws Exception {
        String cipherText = encrypt("meet at noon");
        submit(cipherText);
        assertEquals(app.getString(R.string.jia_mi_error), ShadowToast.getTextOfLatestToast());

        SeedsTest.restartApp();
        submit("meet at noon");
        assertEquals(AppConstants.notConnectedTip, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatProtectionGuideRunsItsCardsToTheEnd() throws Exception {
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
}
