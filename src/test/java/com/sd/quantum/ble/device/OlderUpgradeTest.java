/*
 * Exercises the older firmware upgrade screens, each built directly with Robolectric and a plain
 * intent rather than reached by navigation. Most tests run two visits. The first screen either
 * refuses an empty picked file or downloads the server package, and is then closed; the second
 * installs the firmware, and the test checks the FakeEarbud's version. Every controller is kept in
 * `screens`, so the @After method pauses, stops and destroys any screen still open, even after a
 * failure. It then drops the GATT links and resets BleGattClient.expectedType.
 */
package com.sd.quantum.ble.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.FirmwareUpgradeActivity;
import com.sd.quantum.ble.activity.V2EarbudUpgradeActivity;
import com.sd.quantum.ble.activity.V3ZkUpgradeActivity;
import com.sd.quantum.ble.activity.V5UpgradeGtBudActivity;
import com.sd.quantum.ble.activity.V5UpgradeYcBoxActivity;
import com.sd.quantum.ble.activity.V5UpgradeZkBoxActivity;
import com.sd.quantum.ble.activity.V5UpgradeZkBudActivity;
import com.sd.quantum.stub.device.FakeYc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.BleGattClient;
import unnamed.BleGattManager;
import unnamed.MessageIds;
import unnamed.SettingsHelper;

/** The older upgrade screens, each opened with a plain intent, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OlderUpgradeTest {

    /**
     * The application context, used for intents, strings and SettingsHelper.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of screens still open: open adds to it, close removes from it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screens are closed, and the links they opened with them, so that none reaches the next test. */
    @After
    public void disconnect() {
        // close removes the entry it destroys, so taking index 0 each time empties the list.
        while (!screens.isEmpty()) {
            close(screens.get(0).get());
        }
        BleGattManager.disconnectGatt();
        DeviceSession.forget();
        // getInstance can return null when no test created a GATT client, hence the check before
        // disconnectAll.
        if (BleGattClient.getInstance() != null) {
            BleGattClient.getInstance().disconnectAll();
        }
        // The yc-box test sets expectedType to 3; every other test expects 1.
        BleGattClient.expectedType = 1;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // server() and earbud() are called before the screen is built so both are in place when
        // its setup runs; their results are not used here.
        AppHost.server();
        AppHost.earbud();
        // setup() takes the screen through create, start and resume, so onCreate work such as
        // version checks begins here.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private void close(Activity screen) {
        // Iterates a copy, since removing from `screens` while looping over it would throw
        // ConcurrentModificationException.
        for (ActivityController<?> controller : new ArrayList<>(screens)) {
            if (controller.get() == screen) {
                screens.remove(controller);
                // Lifecycle order matters: a resumed activity is paused and stopped before
                // destroy.
                controller.pause().stop().destroy();
            }
        }
    }

    /** Taps the button and waits for the screen's toast. */
    private static void tap(Activity screen, int button, String toast) {
        screen.findViewById(button).performClick();
        // Compares with the latest toast only, so an earlier toast with other text does not
        // satisfy the wait.
        AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An empty file on the phone, picked in the app's picker that the screen's button opens. */
    private void pickEmptyFile(Activity screen, int button) throws Exception {
        AppHost.grantStorage();
        // A zero-length file in external storage, which the picker lists.
        File file = new File(Environment.getExternalStorageDirectory(), "empty.bin");
        file.createNewFile();
        screen.findViewById(button).performClick();
        Activity picker = AppHost.waitForScreen(screen);
        ListView files = picker.findViewById(R.id.ota_file_list);
        // The adapter's items are File objects, so equals finds the created file's row.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (file.equals(files.getAdapter().getItem(i))) {
                files.getAdapter().getView(i, null, files).performClick();
            }
        }
        picker.findViewById(R.id.ota_file_confirm).performClick();
        // Hands the picker's result back to the screen that opened it, as the system would.
        AppHost.returnResult(screen, picker);
    }

    /** The first visit checks the earbuds' version and downloads the newer firmware as the package. */
    private void awaitPackage(Activity first) {
        // The package path comes from SettingsHelper; the wait ends once the first screen has
        // written a file there.
        AppHost.waitFor(() -> new File(SettingsHelper.getUpgradePkgPath(app)).isFile());
        close(first);
    }

    @Test
    public void firmwareUpgradeInstallsThePackage() throws Exception {
        DeviceSession.connected(1);
        // The first visit only fetches the package; the second screen, with the package present,
        // installs it.
        awaitPackage(open(FirmwareUpgradeActivity.class, new Intent(app, FirmwareUpgradeActivity.class)));
        Activity screen = open(FirmwareUpgradeActivity.class, new Intent(app, FirmwareUpgradeActivity.class));
        tap(screen, R.id.tv_start, "升级完成");
        assertEquals("1.0.4", AppHost.earbud().version);
        // AppConfig.deviceName picks up the new version after the install, and is awaited since it
        // updates later.
        AppHost.waitFor(() -> "1.0.4".equals(AppConfig.deviceName));
    }

    @Test
    public void v2EarbudUpgradeRefusesAnEmptyFileThenInstallsThePackage() throws Exception {
        DeviceSession.connected(1);
        // Beta mode set before the first visit, whose file selector is used below.
        SettingsHelper.setBetaOpened(app, true);
        Activity first = open(V2EarbudUpgradeActivity.class,
                new Intent(app, V2EarbudUpgradeActivity.class).putExtra("FIRMWARE_VERSION", AppConfig.deviceName));
        pickEmptyFile(first, R.id.file_selector);
        tap(first, R.id.check_button, app.getString(R.string.file_content_empty));
        awaitPackage(first);
        Activity screen = open(V2EarbudUpgradeActivity.class, new Intent(app, V2EarbudUpgradeActivity.class));
        tap(screen, R.id.check_button, app.getString(R.string.upgrade_complete));
        assertEquals("1.0.4", AppHost.earbud().version);
    }

    @Test
    public void v2EarbudUpgradeWithNoPackageNorVersionChecksTheEarbudsOwnVersion() throws Exception {
        DeviceSession.connected(1);
        V2EarbudUpgradeActivity screen = open(V2EarbudUpgradeActivity.class, new Intent(app, V2EarbudUpgradeActivity.class));
        // With neither a package nor a FIRMWARE_VERSION extra, the screen still ends with the
        // label showing versionPrefix and " 1.0.4", and the package file present.
        AppHost.waitFor(() -> (AppConstants.versionPrefix + " 1.0.4").equals(screen.versionText.getText().toString()));
        assertTrue(new File(SettingsHelper.getUpgradePkgPath(app)).isFile());
    }

    @Test
    public void gtBudRefusesAnEmptyFileThenInstallsTheServersFirmware() throws Exception {
        DeviceSession.connected(1);
        Activity first = open(V5UpgradeGtBudActivity.class, new Intent(app, V5UpgradeGtBudActivity.class));
        pickEmptyFile(first, R.id.id_file_browse_button);
        tap(first, R.id.id_action_button, app.getString(R.string.ota_file_empty));
        close(first);
        Activity screen = open(V5UpgradeGtBudActivity.class, new Intent(app, V5UpgradeGtBudActivity.class));
        tap(screen, R.id.id_action_button, app.getString(R.string.message_upgrade_finished));
        assertEquals("1.0.4", AppHost.earbud().version);
    }

    @Test
    public void v3ZkRefusesAnEmptyFileThenInstallsTheServersFirmware() throws Exception {
        // Model 2 is the QB-200 model, the one the ZK screens work with.
        DeviceSession.connected(2);
        // The beta channel is used for the refused empty file, the stable channel for the second
        // visit's install.
        SettingsHelper.setVersionChannel(app, "beta");
        Activity first = open(V3ZkUpgradeActivity.class, new Intent(app, V3ZkUpgradeActivity.class));
        pickEmptyFile(first, R.id.a21_txt_file);
        tap(first, R.id.a21_txt_action, app.getString(R.string.apk_file_is_empty));
        close(first);
        SettingsHelper.setVersionChannel(app, "stable");
        Activity screen = open(V3ZkUpgradeActivity.class, new Intent(app, V3ZkUpgradeActivity.class));
        tap(screen, R.id.a21_txt_action, app.getString(R.string.upgrade_complete));
        assertEquals("1.0.4", AppHost.earbud().version);
    }

    @Test
    public void zkBudRefusesAnEmptyFileThenInstallsTheServersFirmware() throws Exception {
        DeviceSession.connected(2);
        SettingsHelper.setBetaOpened(app, true);
        Activity first = open(V5UpgradeZkBudActivity.class, new Intent(app, V5UpgradeZkBudActivity.class));
        pickEmptyFile(first, R.id.i);
        tap(first, R.id.u, app.getString(R.string.di));
        close(first);
        // Beta mode is switched off before the second visit, which then installs the server's
        // firmware rather than a picked file.
        SettingsHelper.setBetaOpened(app, false);
        Activity screen = open(V5UpgradeZkBudActivity.class, new Intent(app, V5UpgradeZkBudActivity.class));
        tap(screen, R.id.u, app.getString(R.string.f8));
        assertEquals("1.0.4", AppHost.earbud().version);
    }

    @Test
    public void zkBoxWaitsForTheCaseThenInstallsTheServersFirmware() throws Exception {
        DeviceSession.connected(2);
        SettingsHelper.setBetaOpened(app, true);
        V5UpgradeZkBoxActivity first = open(V5UpgradeZkBoxActivity.class, new Intent(app, V5UpgradeZkBoxActivity.class));
        tap(first, 2131362766, first.getString(2131756337)); // not connected to the case yet
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "please wait"
        // The screen sets `connected` once its own link to the case is up; the file is picked only
        // after that.
        AppHost.waitFor(() -> first.connected);
        pickEmptyFile(first, 2131362128);
        // The screen's fileEmptyText field holds the refusal message, read straight from the
        // screen.
        tap(first, 2131362766, first.fileEmptyText);
        close(first);
        SettingsHelper.setBetaOpened(app, false);
        V5UpgradeZkBoxActivity box = open(V5UpgradeZkBoxActivity.class, new Intent(app, V5UpgradeZkBoxActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> box.connected);
        tap(box, 2131362766, box.getString(2131756288));
        // The case has its own version, caseVersion, apart from the earbuds' version.
        assertEquals("1.0.2", AppHost.earbud().caseVersion);
    }

    @Test
    public void ycBoxNeedsTheEarbudsThenInstallsTheServersFirmware() throws Exception {
        // No earbud session: the yc box is reached only through the FakeYc installed below.
        DeviceSession.forget();
        V5UpgradeYcBoxActivity screen = open(V5UpgradeYcBoxActivity.class, new Intent(app, V5UpgradeYcBoxActivity.class));
        FakeYc yc = FakeYc.install();
        // Before any link the action button refuses with DEVICE_UNAVAILABLE.
        tap(screen, R.id.text_upgrade_action, MessageIds.DEVICE_UNAVAILABLE);
        // Connected as the search screen connects BLE earbuds.
        BleGattClient.expectedType = 3;
        // handleTypeChange(3) matches the expectedType set above, so the client accepts the
        // device.
        BleGattClient.connectTo(app, yc.address).handleTypeChange(3);
        AppHost.waitFor(() -> BleGattClient.getInstance().isReady());
        tap(screen, R.id.text_upgrade_action, app.getString(R.string.string_value_upgrade_complete));
        assertEquals("0.1.1", yc.version);
        // Back after its restart, it tells the app its new version.
        BleGattClient.connectTo(app, yc.address).handleTypeChange(3);
        // The reported version lands in AppConfig.deviceAddress, and is awaited there.
        AppHost.waitFor(() -> "0.1.1".equals(AppConfig.deviceAddress));
        Thread.sleep(1500); // a second after the link is up the app stops BLE scanning: here, not in the next test
    }
}
