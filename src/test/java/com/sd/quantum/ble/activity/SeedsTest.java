/*
 * Tests the earbud seed screen opened from the main screen's earbud card against the fake earbud,
 * which keeps one seed list per account and an active seed. restartApp clears the static seed,
 * cipher and link state a new process would lack. setUp and tearDown both call it, and
 * OlderSeedsTest reuses it. openSeeds verifies a session, opens the screen and waits until loading
 * ends with the expected row count. fillDialog fills the latest add or edit dialog and returns its
 * decor view so the caller can press a button in it.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.stub.device.FakeEarbud;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppMessage;
import unnamed.AppSignatureChecker;
import unnamed.DeviceAddress;
import unnamed.ErrorCodes;
import unnamed.ScrambleLoader;
import unnamed.SeedScrambler;
import unnamed.SettingsHelper;

/** The earbud's seeds (V5KeyActivity) against the earbud stand-in, which keeps one list per account. */
@RunWith(RobolectricTestRunner.class)
public class SeedsTest {

    /**
     * Also the account of OlderSeedsTest; the earbud's lists and the stored user account are keyed
     * by it.
     */
    static final String ACCOUNT = "13800000009";

    FakeEarbud earbud;

    @Before
    public void setUp() {
        SettingsHelper.setUserAccount(RuntimeEnvironment.getApplication(), ACCOUNT);
        AppHost.server();
        earbud = AppHost.earbud();
        restartApp();
    }

    @After
    public void tearDown() {
        DeviceSession.forget();
        restartApp();
    }

    /** What a new start of the app no longer has: its seed and cipher state, its earbud link. */
    static void restartApp() {
        // The link is stopped before the reference is dropped; nulling it alone would leave it
        // running beside the next one.
        if (DeviceAddress.instance != null) {
            DeviceAddress.instance.stop();
        }
        DeviceAddress.instance = null;
        AppSignatureChecker.verified = false;
        // Resets the scrambler and empties its cached seeds, so a reopened screen has to read its
        // list from the earbud again.
        SeedScrambler.reset();
        SeedScrambler.cachedSeeds.clear();
        ScrambleLoader.loading = false;
        // Puts the cipher type and content back to the values this method treats as a fresh start.
        AppMessage.cipherType = "1";
        AppMessage.cipherContent = "earbud_default@";
    }

    /** The seed screen, opened from the earbud card of a start whose earbud card the app verified. */
    private V5KeyActivity openSeeds(int expected) throws Exception {
        // verified(ACCOUNT, 1) returns the main screen whose earbud card the app verified; its
        // setDoubleView opens the seed screen.
        V5MainActivity main = DeviceSession.verified(ACCOUNT, 1);
        main.findViewById(R.id.setDoubleView).performClick();
        V5KeyActivity screen = (V5KeyActivity) AppHost.waitForScreen(main);
        // Waits for loading to end and the count to match; a count of 0 alone would pass before
        // the read began, so the loading flag is checked too.
        AppHost.waitFor(() -> !ScrambleLoader.loading && screen.seedAdapter.list.size() == expected);
        return screen;
    }

    private static View fillDialog(String name, String content) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_name_edit)).setText(name);
        ((EditText) dialog.findViewById(R.id.dialog_content_edit)).setText(content);
        // Returns the decor view so the caller finds the button from the dialog's own window.
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void seedIsAddedRenamedSetActiveAndSurvivesRestart() throws Exception {
        V5KeyActivity screen = openSeeds(0);
        screen.findViewById(R.id.v5_key_add_button).performClick();
        // dialog_cancel is the button the add dialog here submits with; the earbud then gets work
        // with content ab12 as its first seed.
        fillDialog("work", "ab12").findViewById(R.id.dialog_cancel).performClick();
        AppHost.waitFor(() -> !ScrambleLoader.loading && screen.seedAdapter.list.size() == 1);
        assertEquals("ab12", earbud.seedsOf(ACCOUNT).get(0)[1]);

        screen.seedAdapter.getView(0, null, null).findViewById(R.id.editBtn).performClick();
        fillDialog("office", "ab12").findViewById(R.id.dialog_save).performClick();
        // Saving the edit also makes the seed active, which shows in the adapter's selectedContent
        // and, below, in the earbud's seed.
        AppHost.waitFor(() -> "ab12".equals(screen.seedAdapter.selectedContent));
        assertEquals("office", earbud.seedsOf(ACCOUNT).get(0)[0]);
        assertEquals("ab12", earbud.seed);

        screen.finish();
        // After finishing the screen and restarting, nothing is cached, so the name shown must
        // come from the earbud.
        restartApp();
        V5KeyActivity again = openSeeds(1);
        assertEquals("office", again.seedAdapter.list.get(0).getSeed_name());
    }

    @Test
    public void invalidOrDuplicateSeedIsRefusedWithTheAppsMessage() throws Exception {
        // Starts the earbud with one seed, work, so the duplicate check below has a name to
        // collide with.
        earbud.seedLists.put(ACCOUNT, new ArrayList<>(List.<String[]>of(new String[]{"work", "ab12"})));
        V5KeyActivity screen = openSeeds(1);
        screen.findViewById(R.id.v5_key_add_button).performClick();
        // The content ab-1 holds a hyphen and is refused with the screen's alphanumeric-only
        // message.
        fillDialog("home", "ab-1").findViewById(R.id.dialog_cancel).performClick();
        assertEquals(screen.alphanumOnlyMsg, ShadowToast.getTextOfLatestToast());
        // Fills the latest dialog again with a valid content but the taken name work, which is
        // refused as a duplicate.
        fillDialog("work", "cd34").findViewById(R.id.dialog_cancel).performClick();
        assertEquals(screen.duplicateNameMsg, ShadowToast.getTextOfLatestToast());
        // Neither refused entry reached the earbud.
        assertEquals(1, earbud.seedsOf(ACCOUNT).size());
    }

    @Test
    public void earbudHoldingFiveOtherAccountsRefusesTheList() throws Exception {
        // Adds five other accounts, 13800000000 to 13800000004; none equals ACCOUNT, so the earbud
        // already holds five lists.
        for (int i = 0; i < 5; i++) {
            earbud.seedLists.put("1380000000" + i, new ArrayList<>());
        }
        V5KeyActivity screen = openSeeds(0);
        screen.findViewById(R.id.v5_key_add_button).performClick();
        fillDialog("work", "ab12").findViewById(R.id.dialog_cancel).performClick();
        // The earbud refuses a list for a sixth account, and the app shows the message ErrorCodes
        // gives for 0x29.
        AppHost.waitFor(() -> ErrorCodes.getMessageForCode(0x29).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves no list at all for this account on the earbud.
        assertNull(earbud.seedsOf(ACCOUNT));
    }
}
