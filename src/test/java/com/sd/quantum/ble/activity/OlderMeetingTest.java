/*
 * Covers the older meeting list, V3MeetListActivity, against the same server as MeetingTest,
 * reusing its storage setup and its QR reader. The organizer is first refused an empty name and
 * then creates a meeting. The creator's row opens the QR screen, and the decoded QR text goes to a
 * second account, which joins through the scanner result, a confirm dialog and a written selfie,
 * then leaves through the row's quit button and a save dialog. The helpers have no waits of their
 * own, so the test waits on adapter counts after each step.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageIds;

/** The older meeting list (V3MeetListActivity): create, join by QR, leave, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderMeetingTest {

    @Before
    public void allowCamera() {
        // Only the camera is granted here. useMeetingStorage supplies the shared storage folder
        // and an empty FileProvider cache.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MeetingTest.useMeetingStorage();
    }

    private static V3MeetListActivity openList(String account) {
        AppHost.signIn(account);
        V3MeetListActivity list = AppHost.launch(V3MeetListActivity.class);
        AppHost.idle(200);
        return list;
    }

    private static void create(V3MeetListActivity list, String name) {
        // id_input opens the name dialog; confirming does not wait for the list, so callers wait
        // on adapter counts themselves.
        list.findViewById(R.id.id_input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText(name);
        dialog.findViewById(R.id.input_confirm).performClick();
    }

    /** Scans the QR, confirms the meeting, takes the selfie and sends the request. */
    private static void join(V3MeetListActivity list, String scanned) throws Exception {
        list.findViewById(R.id.id_scanning).performClick();
        // Each step answers the request the step before it started. The scan request gets
        // SCAN_RESULT; the confirm dialog then leads to the camera request.
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmLl).performClick();
        Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
        // The photo is written to the list's imagePath before the camera result comes back with no
        // data, so the list finds it there.
        try (FileOutputStream photo = new FileOutputStream(list.imagePath)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        // The second confirm, on the dialog shown after the photo, sends the join request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmLl).performClick();
    }

    @Test
    public void meetingIsCreatedJoinedByQrAndLeft() throws Exception {
        V3MeetListActivity organizer = openList("13900000050");
        create(organizer, "");
        // The empty name is refused first; the later wait for exactly one row also shows that this
        // attempt created nothing.
        assertEquals(MessageIds.EMPTY_INPUT, ShadowToast.getTextOfLatestToast());
        create(organizer, "周会");
        AppHost.waitFor(() -> organizer.adapter.getCount() == 1);
        shadowOf(organizer.listView).populateItems();
        organizer.listView.getChildAt(0).performClick(); // the creator's row opens its QR
        // Decodes the QR with the same ZXing helper the newer meeting test uses.
        String scanned = MeetingTest.read((V3MJoinListActivity) AppHost.waitForScreen(organizer));

        V3MeetListActivity member = openList("13900000051");
        join(member, scanned);
        AppHost.waitFor(() -> member.adapter.getCount() == 1);
        assertEquals("周会", member.adapter.getItem(0).getMeetingName());

        shadowOf(member.listView).populateItems();
        // The member's row has its own quit button; dialog_save confirms it, the list empties and
        // group_exit_success is shown.
        member.listView.getChildAt(0).findViewById(R.id.mgli_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        AppHost.waitFor(() -> member.adapter.getCount() == 0);
        assertEquals(member.getString(R.string.group_exit_success), ShadowToast.getTextOfLatestToast());
    }
}
