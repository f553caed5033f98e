/*
 * Walks the older main screen, V3MainActivity, end to end in one test. It logs in by SMS, grants
 * location and Bluetooth permissions, and cycles the four bottom tabs, checking which fragment
 * fills fcv_show. It then connects the earbud through the search screen, checks the screen each
 * button starts, uses the tutorial screen and logs out. Started activities are read in order from
 * the application shadow's queue. The queue is cleared before the button loop so each click pairs
 * with exactly one getNextStartedActivity.
 */
package com.sd.quantum.ble.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V3MainActivity;
import com.sd.quantum.ble.activity.V5CtpVideoActivity;
import com.sd.quantum.ble.activity.V5SearchDeviceActivity;
import com.sd.quantum.ble.table.LocalCorpusItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.EarbudMainFragment;
import unnamed.FileFragment;
import unnamed.FindFragment;
import unnamed.LocalFileFragment;
import unnamed.PermissionChecker;
import unnamed.SettingsHelper;

/** The older main screen, its four pages, the earbud and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class OlderMainTest {

    @After
    public void disconnect() {
        DeviceSession.forget();
        // PermissionChecker.updating is static; resetting it keeps a state set during this test
        // out of later ones.
        PermissionChecker.updating = false;
    }

    @Test
    public void showsPagesConnectsEarbudAndOpensItsScreens() throws Exception {
        DeviceSession.forget();
        AppHost.logInWithSms("13700000001");
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the main screen can scan for and connect the earbud without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        V3MainActivity main = AppHost.launch(V3MainActivity.class);
        // Four corpus rows means the main screen has fetched and stored the server's cover texts.
        AppHost.waitFor(() -> LitePal.count(LocalCorpusItem.class) == 4); // the server's cover texts
        // tabs and pages pair by index; ending on the first label leaves the earbud page showing
        // for the battery check below.
        int[] tabs = {R.id.ll_second_label, R.id.ll_third_label, R.id.ll_fourth_label, R.id.ll_first_label};
        Class<?>[] pages = {LocalFileFragment.class, FileFragment.class, FindFragment.class, EarbudMainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppHost.idle(400);
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fcv_show)));
        }

        // The search screen is started from main; tapping row 0 connects the FakeEarbud, which
        // this setup expects to be listed first.
        V5SearchDeviceActivity search = DeviceSession.search(main);
        ListView list = search.findViewById(R.id.bod);
        list.getAdapter().getView(0, null, list).performClick();
        TextView left = main.findViewById(DeviceSession.LEFT_LEVEL);
        // "L/80%" on the left battery label shows main has the connection and has read the battery
        // level.
        AppHost.waitFor(() -> left.getText().toString().equals("L/80%"));

        int[] buttons = {R.id.right_layout_1, R.id.right_layout_3, R.id.ll_wallet_bottom_bar, R.id.right_layout_six,
                R.id.right_layout_five, R.id.right_layout_two, R.id.float_view};
        String[] screens = {"V2SafetyActivity", "V2LanguageActivity", "V5CtpVideoActivity", "V3GuideActivity",
                "V3HelpActivity", "V3ForUsActivity", "V3DeepSeekActivity"};
        // Clears the starts queued so far, such as the search screen, so the first
        // getNextStartedActivity belongs to the first button.
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each button is given time to start its screen before the queue is read.
            AppHost.idle(600);
            assertEquals("com.sd.quantum.ble.activity." + screens[i],
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        V5CtpVideoActivity tutorial = AppHost.launch(V5CtpVideoActivity.class); // as the tutorial entry opens it
        tutorial.findViewById(R.id.tv_gift).performClick();
        assertEquals("com.sd.quantum.ble.activity.V5FeedBackActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tutorial.findViewById(R.id.tv_tab4).performClick();
        // tv_tab4 scrolls its section into view; a visible rect for tv_gift shows the scroll took
        // place.
        assertTrue(tutorial.findViewById(R.id.tv_gift).getGlobalVisibleRect(new Rect())); // its section in view

        main.findViewById(R.id.tv_exit).performClick();
        // Logging out needs the dialog's confirm; after it the login screen is started and the
        // stored token is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        assertEquals("com.sd.quantum.ble.activity.V2LoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SettingsHelper.getAccountToken(app));
    }
}
