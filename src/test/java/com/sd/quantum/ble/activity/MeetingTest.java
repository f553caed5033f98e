/*
 * Drives the newer meeting screens end to end under Robolectric. Two signed-in accounts take turns
 * against a shared server object reached through AppHost. The helpers build on each other:
 * openList and create give the organizer a meeting, openQr and read turn its QR bitmap back into
 * the scanned text, and join feeds that text through the scanner result, two confirm dialogs and a
 * written selfie. After that, decide and tapKey carry the request to approval or rejection and to
 * the key load. Each test starts with camera and storage permissions and the shared storage
 * folder, and ends by dropping the earbud link and clearing every meeting on the server, so the
 * tests do not depend on their order.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.ScanCodeActivity;
import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
import com.sd.quantum.stub.MeetingRoutes;
import com.sd.quantum.stub.device.FakeEarbud;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConstants;
import unnamed.AppMessage;

/** Secure meetings: create, join by QR, approve, key into the earbud, leave, dissolve. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /**
     * Runs before every test so that neither the camera steps (scan and selfie) nor the app's
     * writes to shared storage are blocked by a permission check.
     */
    @Before
    public void allowCameraAndFiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        useMeetingStorage();
    }

    /** One storage folder for every meeting test: the app keeps its meeting and QR folders in constants. */
    static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "meeting-storage-" + ProcessHandle.current().pid());

    /**
     * Points Robolectric's external storage at STORAGE and adds the emulated/0 directory.
     * Replacing FileProvider's static sCache makes the next getUriForFile build its roots from the
     * current storage setup instead of from one cached in an earlier test.
     */
    static void useMeetingStorage() {
        // mkdirs returns false when the folder already exists; that case is fine, because every
        // test in this process reuses the same pid-named folder.
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.addExternalDir("emulated/0");
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void disconnect() {
        // Drops the earbud link that openFromFiles or DeviceSession.verified set up, before the
        // next test runs.
        DeviceSession.forget();
        // the server stand-in is shared by the tests that follow (and a rerun): no meeting is left, as at a new start
        MeetingRoutes routes = (MeetingRoutes) AppHost.server().areas.get("MeetingRoutes");
        // Clearing inside the routes object's monitor keeps this from interleaving with any server
        // code that also synchronizes on it.
        synchronized (routes) {
            routes.meetings.clear();
        }
    }

    /**
     * Signs the account in before the launch so the list opens as that account; the 200 ms idle
     * gives its first load time to run before the caller acts.
     */
    static V5MeetListActivity openList(String account) {
        AppHost.signIn(account);
        V5MeetListActivity list = AppHost.launch(V5MeetListActivity.class);
        AppHost.idle(200);
        return list;
    }

    /** Creates the meeting through the name dialog and waits until the list shows it. */
    static void create(V5MeetListActivity list, String name) {
        list.findViewById(R.id.b_create_group).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText(name);
        dialog.findViewById(R.id.input_confirm).performClick();
        // Waiting for exactly one row means create expects an empty list. A second create on the
        // same list would leave two rows, and this wait would never succeed.
        AppHost.waitFor(() -> list.meetingAdapter.getCount() == 1);
    }

    /** The organizer opens the meeting's row: its QR screen. */
    static V3MJoinListActivity openQr(V5MeetListActivity list) throws Exception {
        AppHost.waitFor(() -> list.meetingAdapter.canClick); // the list drops a tap within 300 ms of the one before
        // populateItems makes the ListView lay out its rows, so getChildAt(0) returns a real row
        // view that can be clicked.
        shadowOf(list.meetingListView).populateItems();
        list.meetingListView.getChildAt(0).performClick();
        // Takes the screen the row click started and casts it; any other screen fails here with a
        // ClassCastException.
        return (V3MJoinListActivity) AppHost.waitForScreen(list);
    }

    /** What a camera pointed at the QR image reads. */
    static String read(V3MJoinListActivity qrScreen) throws Exception {
        // Copies the bitmap's ARGB pixels row by row into one array of width times height ints (a
        // 300 by 300 code needs 90000). RGBLuminanceSource then converts them to luminance, and
        // the PURE_BARCODE hint tells ZXing the image holds only the code.
        Bitmap qr = ((BitmapDrawable) qrScreen.qrImage.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** The meeting list as the Files tab opens it, on a start whose earbud card the app verified and the account bound. */
    static V5MeetListActivity openFromFiles(String account) throws Exception {
        V5MainActivity main = DeviceSession.verified(account, 1);
        DeviceSession.bind(main);
        main.findViewById(R.id.tab_find).performClick();
        // The 400 ms idle lets the tab switch settle before the files entry is tapped.
        AppHost.idle(400);
        main.findViewById(R.id.lin_meet_files).performClick();
        return (V5MeetListActivity) AppHost.waitForScreen(main);
    }

    @Test
    public void meetingIsCreatedAndListedWithItsQr() throws Exception {
        V5MeetListActivity list = openFromFiles("13900000020");
        create(list, "周会");
        assertEquals("周会", list.meetingAdapter.getItem(0).getMeetingName());
        V3MJoinListActivity qrScreen = openQr(list);
        assertEquals("周会", qrScreen.nameView.getText().toString());
        // The QR text is Base64; its decoded form must contain the group id of the row just
        // created, which ties the shown code to that meeting.
        assertTrue(new String(Base64.getDecoder().decode(read(qrScreen))).contains(list.meetingAdapter.getItem(0).getGroupId()));
    }

    /** Taps "join": the scanner opens, and what its camera read is handed back to the list. */
    static void scan(V5MeetListActivity list, String scanned) {
        list.findViewById(R.id.b_join_group).performClick();
        // Checks that the join button started ScanCodeActivity for a result. The test then answers
        // that request directly with RESULT_OK and a SCAN_RESULT extra, so no scanner screen is
        // ever built.
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
        AppHost.idle(100);
    }

    /** Scans the QR, confirms the meeting, takes the selfie and sends the request. */
    static void join(V5MeetListActivity list, String scanned) throws Exception {
        scan(list, scanned);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmLl).performClick();
        Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
        // Writes a real 60 by 80 JPEG to the list's imagePath before the camera result returns
        // with no data, since the list takes the photo from that path and not from the result
        // intent.
        try (FileOutputStream photo = new FileOutputStream(list.imagePath)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.idle(100);
        // This second confirm, on the dialog shown after the photo arrives, is what sends the join
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmLl).performClick();
    }

    /** The organizer creates the meeting and the member asks to join it by its QR: their two lists. */
    static V5MeetListActivity[] requested(String organizer, String member, String name) throws Exception {
        V5MeetListActivity organizerList = openList(organizer);
        create(organizerList, name);
        String scanned = read(openQr(organizerList));
        V5MeetListActivity memberList = openList(member);
        join(memberList, scanned);
        AppHost.waitFor(() -> memberList.meetingAdapter.getCount() == 1);
        Intent[] next = new Intent[1]; // once the request is in, the member is taken back to the meeting list
        // The assignment happens inside the condition because getNextStartedActivity removes the
        // intent from the queue; a second call would return a later intent or null.
        AppHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(V5MeetListActivity.class.getName(), next[0].getComponent().getClassName());
        return new V5MeetListActivity[] {organizerList, memberList};
    }

    /** The organizer opens the request from the meeting's member list and approves (bt2) or rejects (bt) it. */
    static V3MJoinListActivity decide(V5MeetListActivity organizerList, String organizer, int button) throws Exception {
        // Signs the organizer back in, because requested ended with the member signed in and the
        // decision must be made from the organizer's account.
        AppHost.signIn(organizer);
        V3MJoinListActivity members = openQr(organizerList);
        // Waits for the single pending request before tapping row 0; an empty member list would
        // have no child to click.
        AppHost.waitFor(() -> members.adapter.getCount() == 1);
        shadowOf(members.memberList).populateItems();
        members.memberList.getChildAt(0).performClick();
        V5MemberActivity approval = (V5MemberActivity) AppHost.waitForScreen(members);
        approval.findViewById(button).performClick();
        AppHost.waitFor(approval::isFinishing);
        // The test then reads the decided status from this same adapter, as the approval test does
        // when it checks for status "1".
        members.onResume(); // back from the approval screen
        return members;
    }

    /** The member refreshes the list until the meeting has that status, then taps its key button. */
    static void tapKey(V5MeetListActivity memberList, String member, String status) {
        AppHost.signIn(member);
        memberList.findViewById(R.id.b_refresh_list).performClick();
        // Status is compared as text. The tests expect "1" after approval and "2" after rejection;
        // the key button is tapped only once the refreshed row shows that value.
        AppHost.waitFor(() -> status.equals(memberList.meetingAdapter.getItem(0).getStatus()));
        shadowOf(memberList.meetingListView).populateItems();
        memberList.meetingListView.getChildAt(0).findViewById(R.id.mgli_key_status).performClick();
    }

    @Test
    public void secondAccountJoinsByQrIsApprovedAndLoadsTheKey() throws Exception {
        V5MeetListActivity[] lists = requested("13900000021", "13900000022", "项目组");
        assertEquals(lists[1].getString(R.string.application_has_been_submitted), ShadowToast.getTextOfLatestToast());
        V3MJoinListActivity members = decide(lists[0], "13900000021", R.id.bt2);
        assertEquals("13900000022", members.adapter.getItem(0).getMember());
        assertEquals("1", members.adapter.getItem(0).getStatus());

        FakeEarbud earbud = AppHost.earbud();
        // Verifies the member's earbud card before the key tap. The wait on
        // AppMessage.state.groupId matching this meeting marks the end of the load, after which
        // the earbud must hold a key and meeting info whose UTF-8 text ends with the meeting name.
        DeviceSession.verified("13900000022", 1);
        tapKey(lists[1], "13900000022", "1");
        String groupId = lists[1].meetingAdapter.getItem(0).getGroupId();
        AppHost.waitFor(() -> groupId.equals(AppMessage.state.groupId));
        assertNotNull(earbud.meetingKey);
        assertTrue(new String(earbud.meetingInfo, StandardCharsets.UTF_8).endsWith("项目组"));
    }

    /** In edit mode, picks the only row and confirms the leave (iv_confirm) or dissolve (iv_delete) button. */
    static void pickAndConfirm(V5MeetListActivity list, int button) {
        // b_switch puts the list into edit mode, where rows can be selected for leaving or
        // dissolving.
        list.findViewById(R.id.b_switch).performClick();
        shadowOf(list.meetingListView).populateItems();
        View row = list.meetingListView.getChildAt(0);
        View checkbox = row.findViewById(R.id.checkbox);
        (checkbox.getVisibility() == View.VISIBLE ? checkbox : row).performClick();
        // Lays out the rows again so the selection just made is reflected before the action button
        // is pressed.
        shadowOf(list.meetingListView).populateItems();
        list.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        // Waiting for an empty list means the helper expects exactly one meeting on that list.
        AppHost.waitFor(() -> list.meetingAdapter.getCount() == 0);
    }

    @Test
    public void leavingAndDissolvingUpdateTheLists() throws Exception {
        V5MeetListActivity[] lists = requested("13900000023", "13900000024", "读书会");
        // The member leaves first, with iv_confirm, and gets QUIT_SUCCESS. The organizer, signed
        // in again, then dissolves with iv_delete and sees the empty-list text.
        pickAndConfirm(lists[1], R.id.iv_confirm);
        assertEquals(AppConstants.QUIT_SUCCESS, ShadowToast.getTextOfLatestToast());

        AppHost.signIn("13900000023");
        pickAndConfirm(lists[0], R.id.iv_delete);
        assertEquals(lists[0].getString(R.string.chapool_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joiningADissolvedMeetingIsRefused() throws Exception {
        V5MeetListActivity organizerList = openList("13900000025");
        create(organizerList, "旧会议");
        // The QR text is read before the meeting is dissolved, so the second account scans a code
        // whose group no longer exists, and the join must end with the dissolved-meeting toast.
        String scanned = read(openQr(organizerList));
        pickAndConfirm(organizerList, R.id.iv_delete);

        join(openList("13900000026"), scanned);
        AppHost.waitFor(() -> "该密群已解散".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void creatingNeedsANameAndTheNetwork() throws Exception {
        V5MeetListActivity list = openList("13900000027");
        list.findViewById(R.id.b_create_group).performClick();
        // Confirming with nothing typed must toast EMPTY_INPUT without making a request.
        ShadowDialog.getLatestDialog().findViewById(R.id.input_confirm).performClick();
        assertEquals(AppConstants.EMPTY_INPUT, ShadowToast.getTextOfLatestToast());

        // With the network off, the create tap itself must toast noNetwork. The finally block
        // turns the network back on even if the assertion fails, because later tests share
        // AppHost.
        AppHost.setOnline(false);
        try {
            list.findViewById(R.id.b_create_group).performClick();
            AppHost.idle(100);
            assertEquals(AppConstants.noNetwork, ShadowToast.getTextOfLatestToast());
        } finally {
            AppHost.setOnline(true);
        }
    }

    @Test
    public void unreadableOrOwnQrIsNotJoined() throws Exception {
        V5MeetListActivity list = openList("13900000028");
        // Text that is not a meeting QR is refused at the scan step with qr_error.
        scan(list, "not a meeting");
        assertEquals(list.getString(R.string.qr_error), ShadowToast.getTextOfLatestToast());

        create(list, "自己的会");
        // The account's own QR passes the scan and is refused only after the confirm dialog, with
        // scan_same_qr.
        scan(list, read(openQr(list)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmLl).performClick();
        assertEquals(list.getString(R.string.scan_same_qr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedImageThatCannotBeDecodedGetsTheMessage() throws Exception {
        V5MeetListActivity list = openList("13900000031");
        list.findViewById(R.id.b_join_group).performClick();
        // Unlike the other tests, builds the real scanner from the intent the join button started,
        // so its file-pick button and result handling actually run.
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        AppHost.addPhoto("damaged.jpg");
        scanner.findViewById(R.id.ibFile).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // Returns image id 1 in the external media store as the picked file. The scanner must
        // toast scan_qr_failed and stay open, not finish.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        AppHost.idle(100);
        assertEquals(scanner.getString(R.string.scan_qr_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void rejectedMemberCannotLoadTheKey() throws Exception {
        V5MeetListActivity[] lists = requested("13900000029", "13900000030", "评审会");
        // Rejects with bt. After the refresh the row shows status "2", and the key tap must give
        // group_authority_expired instead of loading a key.
        decide(lists[0], "13900000029", R.id.bt);
        tapKey(lists[1], "13900000030", "2");
        assertEquals(lists[1].getString(R.string.group_authority_expired), ShadowToast.getTextOfLatestToast());
    }
}
