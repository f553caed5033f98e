/*
 * Drives the app end to end under Robolectric against the AppHost earbud and server. Each test
 * builds its state through DeviceSession, from a bare signed-in main screen up to a connected
 * earbud. It then taps screens and checks texts, toasts, the earbud's stored values, or the
 * server's bindings and console. The @After forget() resets the shared process state, so the tests
 * do not depend on their order. One test uses no screens: it checks KeyUtils card ids and the case
 * report parser directly.
 */
package com.sd.quantum.ble.device;

import static com.sd.quantum.ble.device.DeviceSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V5BindActivity;
import com.sd.quantum.ble.activity.V5MainActivity;
import com.sd.quantum.ble.activity.V5SearchDeviceActivity;
import com.sd.quantum.ble.gaia.data.ZKBoxFirmware;
import com.sd.quantum.ble.widget.EqualizerView;
import com.sd.quantum.stub.DeviceRoutes;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import unnamed.KeyUtils;
import unnamed.ListenerRegistry;

/** Finding and connecting the earbud, its card, info, EQ and card binding. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Runs after every test, failed ones included, so the next test never inherits a link, an
     * upgrade or a bound card.
     */
    @After
    public void disconnect() {
        DeviceSession.forget();
    }

    @Test
    public void searchFindsEarbudAndCardShowsItsBattery() throws Exception {
        // Generation 1 connects as 13800000001, and the assertions fix the left and right texts
        // for this earbud at 80% and 75%.
        V5MainActivity main = DeviceSession.connected(1);
        assertTrue(AppHost.earbud().isLinked());
        assertEquals("L/80%", text(main, DeviceSession.LEFT_LEVEL));
        assertEquals("R/75%", text(main, DeviceSession.RIGHT_LEVEL));
    }

    @Test
    public void infoShowsVersionsAndCase() throws Exception {
        // Generation 2 is the earbud reported as model QB-200, whose case block zbox2_info must be
        // visible.
        V5MainActivity main = DeviceSession.connected(2);
        main.findViewById(R.id.setBatteryView).performClick();
        Activity info = AppHost.waitForScreen(main);
        // Waits only on the firmware text. Once it reads 1.0.1, the other fields are read without
        // further waiting.
        AppHost.waitFor(() -> text(info, R.id.firmware_version).equals("1.0.1"));
        assertEquals("1.0.3", text(info, R.id.buds_version));
        assertEquals("QB-200", text(info, R.id.buds_model2));
        assertEquals("A8:99:DC:5E:00:02", text(info, R.id.zbox_mac));
        assertEquals(View.VISIBLE, info.findViewById(R.id.zbox2_info).getVisibility());
    }

    @Test
    public void eqChangeIsStoredOnDeviceAndReadBack() throws Exception {
        V5MainActivity main = DeviceSession.connected(1);
        Activity eq = openCustomEq(main);
        assertEquals(View.VISIBLE, eq.findViewById(R.id.emptyView).getVisibility()); // no custom EQ: the note, no list
        assertEquals(View.GONE, eq.findViewById(R.id.listView_container).getVisibility());
        // Ten band values that reach both ends, -10 and 10. The same array is saved twice, which
        // gives two custom entries.
        int[] values = {3, -2, 5, 0, 1, -10, 10, 4, -4, 2};
        for (int n = 0; n < 2; n++) {
            Thread.sleep(300); // the list takes one tap per 260 ms
            eq.findViewById(R.id.tv_add).performClick();
            Activity editor = AppHost.waitForScreen(eq);
            ((EqualizerView) editor.findViewById(R.id.id_equalizer)).setValues(values);
            editor.findViewById(R.id.id_eq_save).performClick();
        }

        // Reopened because each opening reads the stored settings, so the two saves show only on a
        // new screen.
        eq = openCustomEq(main);
        ListView list = eq.findViewById(R.id.listView);
        assertEquals(2, list.getCount()); // two custom EQs: the list, no note
        assertEquals(View.VISIBLE, eq.findViewById(R.id.listView_container).getVisibility());
        assertEquals(View.GONE, eq.findViewById(R.id.emptyView).getVisibility());
        // Clicking the first row applies that EQ. The wait passes once the earbud's eq array
        // equals values element by element.
        list.getAdapter().getView(0, null, list).performClick();
        AppHost.waitFor(() -> Arrays.equals(AppHost.earbud().eq, values));

        // Opened a third time so the row shows the applied state: a trailing check mark on the
        // name, and the values joined by semicolons in band order.
        list = openCustomEq(main).findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.speechNameText)).getText().toString().endsWith("✓"));
        assertEquals("3;-2;5;0;1;-10;10;4;-4;2", ((TextView) row.findViewById(R.id.speechDetailText)).getText());
    }

    /** The EQ screen from the earbud card, on its custom tab (each opening reads the stored settings). */
    private static Activity openCustomEq(V5MainActivity main) throws Exception {
        Thread.sleep(600); // the card takes one tap per 500 ms
        main.findViewById(R.id.setPlayView).performClick();
        Activity eq = AppHost.waitForScreen(main);
        // The second tab text selects the custom tab. The half-second idle lets its list or its
        // empty note settle before callers read them.
        eq.findViewById(R.id.id_tab_text2).performClick();
        AppHost.idle(500);
        return eq;
    }

    @Test
    public void bindingAndUnbindingReachTheServer() throws Exception {
        DeviceSession.connected(1);
        // The card id as KeyUtils builds it: GDBP plus the first 8 characters of the serial.
        String card = "GDBP" + AppHost.earbud().serial.substring(0, 8);
        // Launched directly, not through the info screen. The button reads bind because the card
        // is still unbound at this point.
        V5BindActivity bind = AppHost.launch(V5BindActivity.class);
        assertEquals(bind.getString(R.string.bind), text(bind, R.id.bt_bind));
        bind.findViewById(R.id.bt_bind).performClick();
        // The server confirms through its console. The phone in the line is generation 1's
        // account, 13800000001.
        AppHost.waitFor(() -> (card + " bound to 13800000001").equals(AppHost.lastPrinted("card ")));
        AppHost.waitFor(bind::isFinishing);

        // A new screen instance: its button now reads unbind, and clicking it must remove the
        // server binding.
        V5BindActivity unbind = AppHost.launch(V5BindActivity.class);
        assertEquals(unbind.getString(R.string.unbind), text(unbind, R.id.bt_bind));
        unbind.findViewById(R.id.bt_bind).performClick();
        AppHost.waitFor(() -> (card + " unbound from 13800000001").equals(AppHost.lastPrinted("card ")));
        assertNull(bindings().get(card));
    }

    @Test
    public void bindingACardOfAnotherAccountIsRefused() throws Exception {
        DeviceSession.connected(1);
        String card = "GDBP" + AppHost.earbud().serial.substring(0, 8);
        // Binds the card to another account on the shared server first. The finally block removes
        // that binding even if the wait fails, so later tests find the card free.
        bindings().put(card, "13900000009");
        try {
            V5BindActivity bind = AppHost.launch(V5BindActivity.class);
            bind.findViewById(R.id.bt_bind).performClick();
            AppHost.waitFor(() -> bind.getString(R.string.device_has_bound).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            bindings().remove(card);
        }
    }

    @Test
    public void connectingWithBluetoothOffShowsTheMessage() throws Exception {
        // Uses search() and not connected(), so the earbud is listed but not linked.
        V5SearchDeviceActivity search = DeviceSession.search(DeviceSession.main(1));
        ListView list = search.findViewById(R.id.bod);
        // The row view is built before Bluetooth is switched off, so only the click happens with
        // the adapter disabled.
        View row = list.getAdapter().getView(0, null, list);
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(false);
        row.performClick();
        // Checked right after the click with no wait, so the toast must be shown within the click
        // itself.
        assertEquals(search.bluetoothTip, ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.earbud().isLinked());
    }

    @Test
    public void earbudScreensNeedAConnectedEarbud() throws Exception {
        // main() ran forget(), so no earbud is connected when the card is tapped.
        V5MainActivity main = DeviceSession.main(1);
        main.findViewById(R.id.setBatteryView).performClick();
        assertEquals("请先连接耳机", ShadowToast.getTextOfLatestToast());
        // No activity may have been started: the tap ends at the toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cardIdAndCaseReportLayout() {
        // QB-100 card id: "GDBP" + the serial's first 8 characters, only for serials longer than 8.
        assertEquals("", KeyUtils.buildKey("20240001"));
        // Worked example: 2024ABCD77 keeps 2024ABCD, which appears lowercased as 2024abcd after
        // GDBP.
        assertEquals("GDBP2024abcd", KeyUtils.buildKey("2024ABCD77"));
        // QB-200 status 0x14: [14][06][state 20][mac 6][version 10][hardware 32][flag].
        byte[] report = new byte[71];
        report[0] = 0x14;
        report[1] = 6;
        // The mac bytes A8 99 DC 01 02 03 are expected back as colon-separated two-digit
        // upper-case hex.
        System.arraycopy(new byte[]{(byte) 0xA8, (byte) 0x99, (byte) 0xDC, 1, 2, 3}, 0, report, 22, 6);
        // Version 1.0.1 fills 5 of its 10 bytes, and the zero bytes after it must not show in
        // box.version.
        System.arraycopy("1.0.1".getBytes(), 0, report, 28, 5);
        // A flag of 1 in the last byte is read as connected_to_bud true.
        report[70] = 1;
        ZKBoxFirmware box = ListenerRegistry.parseFirmware(report);
        assertEquals("1.0.1", box.version);
        assertEquals("A8:99:DC:01:02:03", box.mac_address);
        assertTrue(box.connected_to_bud);
        // With the second byte changed from 6 to 5, parseFirmware must return null for the same
        // report.
        report[1] = 5;
        assertNull(ListenerRegistry.parseFirmware(report));
    }

    /**
     * The server's live map, so a put or remove here changes what the server sees at once.
     */
    private static java.util.Map<String, String> bindings() {
        return ((DeviceRoutes) AppHost.server().areas.get("DeviceRoutes")).bindings;
    }
}
