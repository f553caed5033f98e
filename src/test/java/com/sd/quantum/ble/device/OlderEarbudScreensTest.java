/*
 * Drives the older earbud screens in Robolectric against a FakeEarbud and server reached through
 * AppHost: searching and connecting, opening bind from the info screen, sending and saving custom
 * EQ curves, setting and resetting the cipher, and showing the earbud's details. Each test builds
 * its own session with DeviceSession.connected or signedInWithoutEarbud. It waits on observable
 * state with AppHost.waitFor, then checks what reached the FakeEarbud. The tests share static
 * state (the DeviceSession, LitePal tables and AppMessage fields), so the @After method resets all
 * of it whatever order the tests run in.
 */
package com.sd.quantum.ble.device;

import static com.sd.quantum.ble.device.DeviceSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.BindActivity;
import com.sd.quantum.ble.activity.CipherTypeActivity;
import com.sd.quantum.ble.activity.CipherUpdateActivity;
import com.sd.quantum.ble.activity.EarbudConnectActivity;
import com.sd.quantum.ble.activity.EarbudInfoActivity;
import com.sd.quantum.ble.activity.V2EqAdjustActivity;
import com.sd.quantum.ble.activity.V2SearchDeviceActivity;
import com.sd.quantum.ble.table.LocalCardAuth;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalEarbudCipher;
import com.sd.quantum.ble.table.LocalEarbudEqualizer;
import com.sd.quantum.ble.table.LocalEqualizer;
import com.sd.quantum.ble.widget.EqView;
import com.sd.quantum.stub.DeviceRoutes;
import com.sd.quantum.stub.device.FakeEarbud;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.AppMessage;
import unnamed.DeviceAddress;
import unnamed.MessageIds;

/** The older earbud screens (search, info, bind, EQ, cipher type and update) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OlderEarbudScreensTest {

    /**
     * Runs after every test, failed ones included, so a dropped link or stored row never carries
     * into the next test.
     */
    @After
    public void disconnect() {
        DeviceSession.forget();
        // What these screens stored stays out of the other tests.
        for (Class<?> table : new Class<?>[]{LocalCardAuth.class, LocalEqualizer.class, LocalEarbudEqualizer.class,
                LocalCipherSeed.class, LocalEarbudCipher.class}) {
            LitePal.deleteAll(table);
        }
        // The cipher test changes these static fields ("3" after the update, "" after the reset),
        // so they are put back here for every test.
        AppMessage.cipherType = "1";
        AppMessage.cipherContent = "earbud_default@";
    }

    @Test
    public void searchListsAndConnectsTheEarbud() throws Exception {
        signedInWithoutEarbud();
        // Opening the connect screen first shows it stays open while no earbud is linked.
        assertTrue(!AppHost.launch(EarbudConnectActivity.class).isFinishing());
        V2SearchDeviceActivity search = AppHost.launch(V2SearchDeviceActivity.class);
        ListView list = search.findViewById(R.id.device_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        // The loop ends only at the FakeEarbud's row, so the scan must have listed that earbud for
        // the test to go on.
        int row = 0;
        while (!AppHost.earbud().address.equals(search.adapter.getItem(row).address)) {
            row++;
        }
        list.getAdapter().getView(row, null, list).performClick();
        AppHost.waitFor(() -> search.isFinishing() && DeviceAddress.isConnected());
        // A connectView state of 3 is what the screen holds once the tap has linked the earbud.
        assertEquals(3, search.connectView.state);
        assertTrue(AppHost.earbud().isLinked());
    }

    @Test
    public void bindStopsAtTheMissingCardAuthorization() throws Exception {
        // Model 1 is the QB-100 model, as the info test's title check shows.
        DeviceSession.connected(1);
        EarbudInfoActivity info = AppHost.launch(EarbudInfoActivity.class);
        info.findViewById(R.id.viewBinding).performClick();
        BindActivity bind = (BindActivity) AppHost.waitForScreen(info);
        // Before any tap the button shows the screen's own bindText.
        assertEquals(bind.bindText, text(bind, R.id.bind_button));
        // No code of the app records the account's authorization of the card before a bind
        // (README): the screen stops at its missing row, before any request.
        bind.findViewById(R.id.bind_button).performClick();
        // The toast is awaited rather than read at once, since the screen reaches its check after
        // the click returns.
        AppHost.waitFor(() -> bind.conflictMsg.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void adjustedAndSavedEqReachTheEarbud() throws Exception {
        DeviceSession.connected(1);
        V2EqAdjustActivity presets = AppHost.launch(V2EqAdjustActivity.class);
        presets.findViewById(R.id.tv_customEq).performClick();
        Activity custom = AppHost.waitForScreen(presets);
        // One value per band, from -10 to 10; there are ten bands, as the all-zero reset below
        // compares against an int[10].
        int[] values = {3, -2, 5, 0, 1, -10, 10, 4, -4, 2};
        EqView eq = custom.findViewById(R.id.eqv_equilibrium);
        // A copy is handed to the view, so `values` stays the expected curve whatever the view
        // does with its array.
        eq.setEqData(values.clone());
        // notifyListener sends the curve on as a slider move would, so the earbud receives it
        // without touch events.
        eq.notifyListener();
        AppHost.waitFor(() -> Arrays.equals(AppHost.earbud().eq, values));

        custom.findViewById(R.id.tv_save).performClick();
        // The save asks for confirmation in a dialog; only its confirm button stores the preset.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
        // The restart puts the earbud back to all zeros. The final match therefore shows the saved
        // preset was sent again, not left over.
        custom.findViewById(R.id.tv_eqRestart).performClick();
        AppHost.waitFor(() -> Arrays.equals(AppHost.earbud().eq, new int[10]));
        // The saved setting, listed by the presets screen (each opening reads them), put back on.
        RecyclerView saved = AppHost.launch(V2EqAdjustActivity.class).findViewById(R.id.rv_preset);
        // Lets the list bind its rows; @After removed earlier presets, so position 0 is the one
        // just saved.
        AppHost.idle(100);
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitFor(() -> Arrays.equals(AppHost.earbud().eq, values));
    }

    @Test
    public void customEqSavedUntouchedKeepsTheShownCurve() throws Exception {
        DeviceSession.connected(1);
        V2EqAdjustActivity presets = AppHost.launch(V2EqAdjustActivity.class);
        presets.findViewById(R.id.tv_customEq).performClick();
        Activity custom = AppHost.waitForScreen(presets);
        int[] values = {4, 2, -3, 0, 6, -1, 8, -5, 1, 3};
        EqView eq = custom.findViewById(R.id.eqv_equilibrium);
        eq.setEqData(values.clone());
        eq.notifyListener();
        AppHost.waitFor(() -> Arrays.equals(AppHost.earbud().eq, values));
        // Leaving the screen keeps the curve on the earbud; the screen is opened again from the
        // presets screen below.
        custom.findViewById(R.id.iv_back).performClick();

        // Opened again, the screen shows that curve; it is saved without touching a slider.
        presets.findViewById(R.id.tv_customEq).performClick();
        Activity again = AppHost.waitForScreen(presets);
        // No slider is touched here. A match after the reset shows the save used the curve the
        // screen showed, not an empty one.
        again.findViewById(R.id.tv_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
        again.findViewById(R.id.tv_eqRestart).performClick();
        AppHost.waitFor(() -> Arrays.equals(AppHost.earbud().eq, new int[10]));
        RecyclerView saved = AppHost.launch(V2EqAdjustActivity.class).findViewById(R.id.rv_preset);
        AppHost.idle(100);
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitFor(() -> Arrays.equals(AppHost.earbud().eq, values));
    }

    @Test
    public void cipherTypeAndUpdateSetTheEarbudsCipher() throws Exception {
        DeviceSession.connected(1);
        FakeEarbud bud = AppHost.earbud();
        CipherTypeActivity type = AppHost.launch(CipherTypeActivity.class);
        type.findViewById(R.id.tv_send_cipher).performClick();
        CipherUpdateActivity update = (CipherUpdateActivity) AppHost.waitForScreen(type);
        // The send button opens the update screen with "cipher_custom" as its CIPHER_TYPE extra.
        assertEquals("cipher_custom", update.getIntent().getStringExtra("CIPHER_TYPE"));
        // The add button fills editDialogView; its name and content fields are set before the
        // confirm button stores the seed.
        update.findViewById(R.id.iv_cipher_add).performClick();
        ((EditText) update.editDialogView.findViewById(R.id.dialog_seed_name)).setText("work");
        ((EditText) update.editDialogView.findViewById(R.id.dialog_seed_content)).setText("ab12");
        update.editDialogView.findViewById(R.id.dialog_edit_sure).performClick();
        ListView seeds = update.findViewById(R.id.cipher_list_seeds);
        // Exactly one row, the seed just added, since @After cleared the seed tables.
        AppHost.waitFor(() -> seeds.getAdapter().getCount() == 1);
        // Selecting the seed opens seedSheetView; confirming that and then detailDialog is what
        // sends the seed.
        seeds.getAdapter().getView(0, null, seeds).findViewById(R.id.sw_select).performClick();
        update.seedSheetView.findViewById(R.id.dialog_edit_sure).performClick();
        update.detailDialog.findViewById(R.id.details_sure).performClick();
        // Both the seed on the earbud and cipherType "3" are awaited, because the app updates them
        // at different moments.
        AppHost.waitFor(() -> "ab12".equals(bud.seed) && "3".equals(AppMessage.cipherType));
        assertEquals(3, bud.activeCipher);
        // The badge is hidden once the custom cipher is in use.
        assertEquals(View.GONE, update.cipherBadge.getVisibility());

        // The type screen's reset puts the earbud back on its default cipher.
        AppHost.idle(600); // the screen takes one tap per 500 ms
        type.findViewById(R.id.tv_no_send_cipher).performClick();
        // The reset makes cipher 1 active again and shows this toast; both are awaited together.
        AppHost.waitFor(() -> bud.activeCipher == 1 && "修改成功,正在重启耳机".equals(ShadowToast.getTextOfLatestToast()));
        // The reset also empties cipherContent, which @After puts back to its default.
        assertEquals("", AppMessage.cipherContent);
    }

    @Test
    public void cipherResetWithoutAnEarbudShowsTheMessage() throws Exception {
        signedInWithoutEarbud();
        AppHost.launch(CipherTypeActivity.class).findViewById(R.id.tv_no_send_cipher).performClick();
        // Without a linked earbud the toast is read straight after the click, with no wait.
        assertEquals("请检查耳机连接状态", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsVersionSerialAndCard() throws Exception {
        DeviceSession.connected(1);
        AppHost.waitFor(() -> AppConfig.connectedEarbud != null); // the card's state, read at connection
        // The first eight characters of the serial form the card number, behind the "GDBP" prefix.
        String serial = AppHost.earbud().serial.substring(0, 8);
        // The factory's record of the earbud, looked up by its card number.
        ((DeviceRoutes) AppHost.server().areas.get("DeviceRoutes")).produced.put("GDBP" + serial, "QB2024000101");
        EarbudInfoActivity info = AppHost.launch(EarbudInfoActivity.class);
        // The card number arrives from the server after launch, so it is awaited before the other
        // fields are checked.
        AppHost.waitFor(() -> "QB2024000101".equals(text(info, R.id.tvCardNumber)));
        assertEquals("QB-100", text(info, R.id.tvTitle));
        assertEquals(serial, text(info, R.id.tvSerialNumber));
        assertEquals(AppHost.earbud().version, text(info, R.id.tvVer));
        assertEquals(MessageIds.statusEnabled, text(info, R.id.tvStatus));
    }

    /** A signed-in phone whose earbud is not connected (the older screens are opened without the main screen). */
    private static void signedInWithoutEarbud() {
        // Forgetting first drops any earlier link, so the sign-in leaves a phone with no earbud.
        DeviceSession.forget();
        DeviceSession.signIn("13800000001");
    }
}
