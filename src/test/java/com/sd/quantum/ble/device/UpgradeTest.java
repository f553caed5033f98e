/*
 * Upgrade tests through the newer V5 main screen. Each opens the info screen from the battery card
 * and then an upgrade screen from one of its buttons. connected(1) gives a QB-100 whose upgrade
 * screen is V5UpgradeGBudActivity; connected(2) gives a QB-200, with V5UpgradeZBudActivity or,
 * through updateZBox, the case screen. Beyond server installs, the tests cover a locally picked
 * file, refusal while disconnected, no download when the firmware is not newer, and the version
 * comparison itself.
 */
package com.sd.quantum.ble.device;

import static com.sd.quantum.ble.device.DeviceSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V3OtaFileActivity;
import com.sd.quantum.ble.activity.V5MainActivity;
import com.sd.quantum.ble.activity.V5UpgradeGBudActivity;
import com.sd.quantum.ble.activity.V5UpgradeZBoxActivity;
import com.sd.quantum.ble.activity.V5UpgradeZBudActivity;
import com.sd.quantum.stub.UpgradeRoutes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.AppSignatureChecker;
import unnamed.DeviceAddress;
import unnamed.SettingsHelper;

/** Firmware upgrades of the QB-100 and QB-200 buds and the QB-200CB case, from the server or a local file. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void disconnect() {
        DeviceSession.forget();
    }

    /** The info screen (from the earbud card) and the upgrade screen its button opens. */
    private static Activity[] openUpgrade(V5MainActivity main, int button) throws Exception {
        // Gives main time to finish its work after connecting before the card is tapped.
        AppHost.idle(2000);
        main.findViewById(R.id.setBatteryView).performClick();
        Activity info = AppHost.waitForScreen(main);
        info.findViewById(button).performClick();
        // The info screen is returned too, as index 0, so tests can check its version label after
        // the upgrade.
        return new Activity[]{info, AppHost.waitForScreen(info)};
    }

    @Test
    public void qb100UpgradeFromServer() throws Exception {
        Activity[] screens = openUpgrade(DeviceSession.connected(1), R.id.mine);
        Activity upgrade = screens[1];
        assertTrue(upgrade instanceof V5UpgradeGBudActivity);
        assertEquals("V.1.0.3", text(upgrade, R.id.tv_version_current));
        // The file label ends with the server's 1.0.4, the version the earbud holds after the
        // install.
        assertTrue(text(upgrade, R.id.upgrade_file).endsWith("1.0.4"));
        upgrade.findViewById(R.id.btn_start_check).performClick();
        AppHost.waitFor(() -> upgrade.getString(R.string.upgrade_11).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.0.4", AppHost.earbud().version);
        assertEquals("1.0.4", text(screens[0], R.id.buds_version));
    }

    @Test
    public void qb200UpgradeFromServer() throws Exception {
        Activity[] screens = openUpgrade(DeviceSession.connected(2), R.id.mine);
        Activity upgrade = screens[1];
        assertTrue(upgrade instanceof V5UpgradeZBudActivity);
        assertEquals("V.1.0.3", text(upgrade, R.id.tv_version_name));
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        AppHost.waitFor(() -> upgrade.getString(R.string.fw_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.0.4", AppHost.earbud().version);
        AppHost.waitFor(() -> text(screens[0], R.id.buds_version).equals("1.0.4"));
    }

    @Test
    public void localFilePickedIsSentToTheDevice() throws Exception {
        V5MainActivity main = DeviceSession.connected(1);
        // Developer mode offers the file picker; the picker lists external storage.
        SettingsHelper.setBetaOpened(main, true);
        // The permission and the external dir are both needed for the picker to list the file
        // written here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated/0");
        File file = new File(Environment.getExternalStorageDirectory(), "QB-100_local.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A header naming FW_VERSION=1.0.7, then 9000 zero bytes; the earbud ending at 1.0.7,
            // not the server's 1.0.4, shows this file was sent.
            out.write("QB-FIRMWARE type=0 name=QB-100_local.bin FW_VERSION=1.0.7\n".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[9000]);
        }
        Activity upgrade = openUpgrade(main, R.id.mine)[1];
        upgrade.findViewById(R.id.ll_upgrade_file).performClick();
        Activity picker = AppHost.waitForScreen(upgrade);
        ListView files = picker.findViewById(R.id.ota_file_list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (file.equals(files.getAdapter().getItem(i))) {
                files.getAdapter().getView(i, null, files).performClick();
            }
        }
        picker.findViewById(R.id.ota_file_confirm).performClick();
        // The picker's result code and intent are handed back to the upgrade screen by hand.
        shadowOf(upgrade).receiveResult(new Intent(upgrade, V3OtaFileActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.idle(100);
        assertEquals(file.getName(), text(upgrade, R.id.upgrade_file));

        upgrade.findViewById(R.id.btn_start_check).performClick();
        AppHost.waitFor(() -> upgrade.getString(R.string.upgrade_11).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.0.7", AppHost.earbud().version);
    }

    @Test
    public void upgradeWithTheDeviceDisconnectedIsRefused() throws Exception {
        Activity upgrade = openUpgrade(DeviceSession.connected(2), R.id.mine)[1];
        // Taking the earbud out of range drops the link; the tap is made only once DeviceAddress
        // reports it gone.
        AppHost.earbud().setInRange(false);
        AppHost.waitFor(() -> !DeviceAddress.isConnected());
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        AppHost.waitFor(() -> AppConstants.notConnected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.0.3", AppHost.earbud().version);

        // Launched with no earbud connected, this screen refuses at once: the toast is read
        // without a wait.
        V5UpgradeGBudActivity gaia = AppHost.launch(V5UpgradeGBudActivity.class);
        gaia.findViewById(R.id.btn_start_check).performClick();
        assertEquals(gaia.getString(R.string.indexActivity_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareThatIsNotNewerIsNotSent() throws Exception {
        // Set before connecting, so the earbud reports the same 1.0.4 the server offers.
        AppHost.earbud().version = "1.0.4";
        UpgradeRoutes routes = (UpgradeRoutes) AppHost.server().areas.get("UpgradeRoutes");
        // Downloads of the package keyed 0, counted before; an unchanged count afterwards shows no
        // download happened.
        int downloads = routes.downloads.getOrDefault(0, 0);
        Activity upgrade = openUpgrade(DeviceSession.connected(1), R.id.mine)[1];
        assertEquals(upgrade.getString(R.string.v5_upgrade_latest), text(upgrade, R.id.upgrade_status_label));
        upgrade.findViewById(R.id.btn_start_check).performClick();
        assertEquals(upgrade.getString(R.string.upgrade_5), ShadowToast.getTextOfLatestToast());
        // Gives any download a full second to start before the count is compared.
        AppHost.idle(1000);
        assertEquals(downloads, (int) routes.downloads.getOrDefault(0, 0));
        // The version rule: numbers part by part, a tag's digits count ("2b2" is 22).
        assertTrue(AppSignatureChecker.isNewerVersion("1.0.3", "1.0.4"));
        assertFalse(AppSignatureChecker.isNewerVersion("1.0.4", "1.0.4"));
        assertFalse(AppSignatureChecker.isNewerVersion("1.0.10", "1.0.9"));
        assertFalse(AppSignatureChecker.isNewerVersion("1.0.2b2", "1.0.3"));
    }

    @Test
    public void qb200CaseUpgradeOverBle() throws Exception {
        V5UpgradeZBoxActivity box = (V5UpgradeZBoxActivity) openUpgrade(DeviceSession.connected(2), R.id.updateZBox)[1];
        // Before the upgrade the case reports 1.0.1.
        assertEquals("V.1.0.1", text(box, R.id.lock_version));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "please wait"
        AppHost.waitFor(() -> box.connected); // found by its BLE advertising, then GATT
        box.findViewById(R.id.upgrade).performClick();
        AppHost.waitFor(() -> box.getString(R.string.string_suc_upgrade).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.0.2", AppHost.earbud().caseVersion);
        // The label refreshes after the toast, so the new version is awaited.
        AppHost.waitFor(() -> text(box, R.id.lock_version).equals("V.1.0.2"));
    }
}
