/*
 * Robolectric tests of the photo, video and file pickers. setUp serves a media-store provider
 * backed by an in-memory SQLite table, writes a 2 KB file on external storage for each row it
 * adds, and grants all-files access. Each test launches a screen through AppHost, waits for its
 * adapter to fill, and drives it by clicking views the adapter returns. It then checks the result
 * intent the screen sets. The date_added values of the rows fix every expected order, and
 * allFilesAccess lets a test withdraw the grant before launching.
 */
package com.sd.quantum.ble.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V3AllFileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.FileAdapter;

/** The photo and video pickers (reading the phone's media store) and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** The phone's media store: one table of files, queried as the system's provider is. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * A null path gives an in-memory database, and setUp registers a new provider for every
         * test, so each test starts with an empty table.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // Rows come only from add, which writes straight to db; insert, delete and update
            // through a resolver do nothing.
            db.execSQL("create table files (_id integer primary key, _data text, mime_type text, _size integer,"
                    + " date_added integer, title text, duration integer)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so image and video queries read the same table and only their
            // selection and sort order tell them apart.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public String getType(Uri uri) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set anew in setUp; add writes rows through its db field rather than through a resolver.
     */
    MediaStoreStandIn media;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of an earlier test's storage folders in a static cache
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        allFilesAccess(true);
        // Registered under the media authority, so resolver queries for media-store uris reach
        // this provider.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The date_added values set the expected order, newest first: the images are beach (3),
        // tree (2) and chat (1), and the one video is trip (4), with a duration of 12000.
        add("DCIM/Camera/beach.jpg", "image/jpeg", 3, 0);
        add("DCIM/Camera/tree.png", "image/png", 2, 0);
        add("Pictures/Screenshots/chat.png", "image/png", 1, 0);
        add("Movies/trip.mp4", "video/mp4", 4, 12_000);
    }

    /** Whether the user allowed the app to manage all files (system settings). */
    public static void allFilesAccess(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // Environment.isExternalStorageManager answers from this app-op mode for the app's uid and
        // package, and MODE_ERRORED makes it answer false.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** A file of 2 KB on the phone's storage. */
    private static File file(String path) throws IOException {
        // Paths are relative to the external storage root, and parent folders are created. An
        // existing file is overwritten with the same 2048 zero bytes.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /** A media file and its row in the media store. */
    private void add(String path, String mime, int added, long duration) throws IOException {
        File file = file(path);
        // _size is read from the file, so every row records 2048, and title is the bare file name.
        media.db.execSQL("insert into files (_data, mime_type, _size, date_added, title, duration) values (?, ?, ?, ?, ?, ?)",
                new Object[]{file.getPath(), mime, file.length(), added, file.getName(), duration});
    }

    @Test
    public void photosArePickedAndPreviewed() throws Exception {
        PhotoSelectActivity picker = AppHost.launch(PhotoSelectActivity.class);
        PhotoGridAdapter grid = picker.getPhotoAdapter();
        // Three of the four rows are images: the video is left out, and beach.jpg comes first as
        // the newest by date_added.
        AppHost.waitFor(() -> grid.getCount() == 3);
        assertEquals("beach.jpg", ((PhotoEntity) grid.getItem(0)).getTitle());

        // Checking items 0 and 2 selects beach.jpg and chat.png, while tapping the thumbnail of
        // item 1 opens the preview instead of selecting it.
        grid.getView(0, null, null).findViewById(R.id.checkbox).performClick();
        grid.getView(2, null, null).findViewById(R.id.checkbox).performClick();
        grid.getView(1, null, null).findViewById(R.id.iv_thumb).performClick();
        Activity preview = AppHost.waitForScreen(picker);
        // The page reads position 2 of 3. The preview therefore pages through all three images,
        // not only the two checked, and starts at the tapped one.
        assertEquals("2  /  3", ((TextView) preview.findViewById(R.id.tv_page)).getText().toString());

        // Confirm is pressed on the picker, not on the preview; the result holds the two checked
        // items, with chat.png second.
        picker.findViewById(R.id.tv_confirm).performClick();
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("PHOTO_LIST");
        assertEquals(2, picked.size());
        assertEquals("chat.png", ((PhotoEntity) picked.get(1)).getTitle());
    }

    @Test
    public void videoIsPickedAndPlayed() throws Exception {
        VideoSelectActivity picker = AppHost.launch(VideoSelectActivity.class);
        // Only trip.mp4 of the four rows is a video.
        AppHost.waitFor(() -> picker.mPhotoAdapter.getCount() == 1);

        // Drops any activity starts recorded so far, so the next one read is the one the thumbnail
        // click makes.
        shadowOf(picker.getApplication()).clearNextStartedActivities();
        // Tapping a video thumbnail sends a view intent for the file instead of checking it; the
        // checkbox does the selecting.
        picker.mPhotoAdapter.getView(0, null, null).findViewById(R.id.iv_thumb).performClick();
        Intent play = shadowOf(picker.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().toString().endsWith("Movies/trip.mp4"));

        picker.mPhotoAdapter.getView(0, null, null).findViewById(R.id.checkbox).performClick();
        picker.findViewById(R.id.photo_selector_complete).performClick();
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("PHOTO_LIST");
        assertTrue(((PhotoEntity) picked.get(0)).getPath().endsWith("trip.mp4"));
    }

    @Test
    public void videosIn3gpWmvAndAviAreListed() throws Exception {
        // These are added later than trip.mp4 (5, 6 and 7 against 4), so newest first they list as
        // holiday.avi, wedding.wmv, party.3gp, trip.mp4.
        add("Movies/party.3gp", "video/3gpp", 5, 8_000);
        add("Movies/wedding.wmv", "video/x-ms-wmv", 6, 9_000);
        add("Movies/holiday.avi", "video/x-msvideo", 7, 10_000);
        VideoSelectActivity picker = AppHost.launch(VideoSelectActivity.class);
        AppHost.waitFor(() -> picker.mPhotoAdapter.getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < picker.mPhotoAdapter.getCount(); i++) {
            titles.add(((PhotoEntity) picker.mPhotoAdapter.getItem(i)).getTitle());
        }
        assertEquals(List.of("holiday.avi", "wedding.wmv", "party.3gp", "trip.mp4"), titles);
    }

    @Test
    public void filesAreListedSortedAndPicked() throws IOException {
        // Besides these files, setUp left the DCIM, Movies and Pictures folders at the storage
        // root.
        file("notes.txt");
        file("setup.apk");
        file("Budget.xlsx");
        file("docs/plan.pdf");
        V3AllFileActivity screen = AppHost.launch(V3AllFileActivity.class);
        FileAdapter files = screen.fileAdapter;
        // Folders come before files, each group sorted ignoring case (DCIM before docs, Budget
        // before notes), and setup.apk is not listed.
        assertEquals(List.of("DCIM", "docs", "Movies", "Pictures", "Budget.xlsx", "notes.txt"), names(files));

        // Item 1 is docs, and clicking a folder replaces the list with its contents.
        files.getView(1, null, null).performClick();
        assertEquals(List.of("plan.pdf"), names(files));
        // Clicking a file checks it, and the count label then shows one selected.
        files.getView(0, null, null).performClick();
        assertEquals("已选择1个", ((TextView) screen.findViewById(R.id.tv_selected_count)).getText().toString());
        screen.findViewById(R.id.back_icon).performClick();
        // Back returns to the root listing, and the selection made inside docs is kept, as the
        // result below shows.
        assertEquals("DCIM", names(files).get(0));

        screen.findViewById(R.id.icon_current_text).performClick();
        // Calling file here only yields the expected absolute path; it rewrites the same 2 KB
        // file.
        assertEquals(List.of(file("docs/plan.pdf").getPath()),
                shadowOf(screen).getResultIntent().getStringArrayListExtra("SELECT_FILE_KEY"));
    }

    private static List<String> names(FileAdapter adapter) {
        // Names come in the adapter's own order.
        return adapter.files.stream().map(File::getName).collect(Collectors.toList());
    }

    @Test
    public void withoutFileAccessTheAppAsksForIt() {
        // The grant is withdrawn after setUp gave it and before the screen launches.
        allFilesAccess(false);
        V3AllFileActivity screen = AppHost.launch(V3AllFileActivity.class);
        // Without the grant nothing is listed, and the latest dialog shows the all_file_tips4
        // text.
        assertEquals(0, screen.fileAdapter.getCount());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(screen.getString(R.string.all_file_tips4), message.getText().toString());
    }
}
