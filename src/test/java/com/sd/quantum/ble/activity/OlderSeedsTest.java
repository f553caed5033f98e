/*
 * Tests the older seed list and seed detail screens against the fake earbud, which keeps seeds per
 * account as ordered name and content pairs. Each test starts cold: setUp reuses SeedsTest's
 * account and restart, then seeds the earbud with two entries. openList waits until both are
 * shown. The helpers add, open and rename drive the dialogs and rows. Assertions check the
 * earbud's stored list, the adapter count and the latest toast.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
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

import unnamed.CipherSync;
import unnamed.MessageIds;
import unnamed.ScrambleLoader;
import unnamed.SettingsHelper;

/** The older seed list (V3KeyActivity) and seed detail (V3KeyDetailActivity) on the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderSeedsTest {

    /**
     * Shares SeedsTest's account so SeedsTest.restartApp and the earbud's per-account lists apply
     * to both test classes alike.
     */
    static final String ACCOUNT = SeedsTest.ACCOUNT;

    FakeEarbud earbud;

    @Before
    public void setUp() {
        SettingsHelper.setUserAccount(RuntimeEnvironment.getApplication(), ACCOUNT);
        AppHost.server();
        earbud = AppHost.earbud();
        // Restarts before seeding, so the list has no cached seeds and must read the two entries
        // from the earbud.
        SeedsTest.restartApp();
        // Each entry is {name, content} in display order: row 0 is work and row 1 is home, which
        // the later index checks depend on.
        earbud.seedLists.put(ACCOUNT, new ArrayList<>(List.of(new String[]{"work", "ab12"}, new String[]{"home", "cd34"})));
    }

    @After
    public void tearDown() {
        // Drops the verified session and clears static state so the next test does not inherit a
        // connection or loaded seeds.
        DeviceSession.forget();
        SeedsTest.restartApp();
    }

    private static ListAdapter seeds(V3KeyActivity list) {
        return ((ListView) list.findViewById(R.id.lv_cipher)).getAdapter();
    }

    /** The list, on a start whose earbud card the app verified: it shows the seeds the app read from the earbud. */
    private V3KeyActivity openList() throws Exception {
        DeviceSession.verified(ACCOUNT, 1);
        V3KeyActivity list = AppHost.launch(V3KeyActivity.class);
        // Waits for 2 rows, the two entries put on the earbud in setUp, so callers see the list
        // fully loaded.
        AppHost.waitFor(() -> seeds(list).getCount() == 2);
        return list;
    }

    /** Types into the list's new-seed dialog and taps "create only". */
    private static void add(V3KeyActivity list, String name, String content) {
        list.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_content)).setText(content);
        dialog.findViewById(R.id.btn_create_enable).performClick();
    }

    /** Opens the detail screen of a row, as tapping it does. */
    private static V3KeyDetailActivity open(V3KeyActivity list, int row) throws Exception {
        // Clicks the row through the ListView shadow, which calls the item-click listener as a
        // real tap would.
        shadowOf((ListView) list.findViewById(R.id.lv_cipher)).performItemClick(row);
        // waitForScreen returns the screen the list started, cast to the detail class the tests
        // expect.
        return (V3KeyDetailActivity) AppHost.waitForScreen(list);
    }

    /** Renames the seed in the detail screen's edit dialog ("save only"). */
    private static void rename(V3KeyDetailActivity detail, String name) {
        detail.findViewById(R.id.edit_seed_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cipher_dialog_input_name)).setText(name);
        dialog.findViewById(R.id.cipher_dialog_cancel).performClick();
    }

    @Test
    public void listAddsAndDeletesSeedsOnTheEarbud() throws Exception {
        V3KeyActivity list = openList();
        add(list, "trip", "ef56");
        // Waits on both sides: the earbud got the write and the list reloaded, so the third row
        // exists before it is checked.
        AppHost.waitFor(() -> earbud.seedsOf(ACCOUNT).size() == 3 && seeds(list).getCount() == 3);
        // A new seed is appended, so it lands at index 2 after work and home.
        assertEquals("ef56", earbud.seedsOf(ACCOUNT).get(2)[1]);

        seeds(list).getView(0, null, null).findViewById(R.id.shareBtn).performClick(); // the row's delete
        // The delete asks for confirmation; dialog_save is the confirming button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        AppHost.waitFor(() -> earbud.seedsOf(ACCOUNT).size() == 2 && seeds(list).getCount() == 2);
        // Row 0 was work, so after its removal home moves up to index 0.
        assertEquals("home", earbud.seedsOf(ACCOUNT).get(0)[0]);
    }

    @Test
    public void detailRenamesAndDeletesItsSeed() throws Exception {
        V3KeyActivity list = openList();
        V3KeyDetailActivity work = open(list, 0);
        assertEquals("work", work.et_voice_key_name.getText().toString());
        // The rename writes to the earbud; the wait that follows also needs CipherSync and
        // ScrambleLoader idle, so the reload is finished before row 1 is opened.
        rename(work, "office");
        // written, and read back by the list (which gives the seeds new uuids)
        AppHost.waitFor(() -> "office".equals(earbud.seedsOf(ACCOUNT).get(0)[0]) && !CipherSync.pending && !ScrambleLoader.loading);

        // The rename kept the order, so row 1 is still home.
        V3KeyDetailActivity home = open(list, 1);
        home.findViewById(R.id.bottom_left_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        // Deleting from the detail screen also closes it, hence the isFinishing check beside the
        // earbud count.
        AppHost.waitFor(() -> earbud.seedsOf(ACCOUNT).size() == 1 && home.isFinishing());
        assertEquals("office", earbud.seedsOf(ACCOUNT).get(0)[0]);
    }

    @Test
    public void wrongSeedInputIsRefused() throws Exception {
        V3KeyActivity list = openList();
        // A hyphen in the content is refused with the letters-only message before anything is
        // sent.
        add(list, "trip", "e-56");
        assertEquals(list.getString(R.string.content_letters), ShadowToast.getTextOfLatestToast());
        // The name home is already taken, so this one is refused as a repeat.
        add(list, "home", "ef56");
        assertEquals(list.getString(R.string.name_repeat), ShadowToast.getTextOfLatestToast());

        // An empty name in the detail's rename is refused with the NAME_EMPTY message.
        rename(open(list, 0), "");
        assertEquals(MessageIds.NAME_EMPTY, ShadowToast.getTextOfLatestToast());
        // None of the three refusals reached the earbud: it still holds its two seeds.
        assertEquals(2, earbud.seedsOf(ACCOUNT).size());
    }
}
