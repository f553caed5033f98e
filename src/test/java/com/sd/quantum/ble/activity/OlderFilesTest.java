/*
 * Tests V2FDecryptActivity, V3OtherFileActivity and V3EditCTextActivity, each built directly under
 * Robolectric. For the decryption tests, encrypt has the connected earbud wrap a random file key,
 * then writes the header and the block-encrypted content to a file. decrypt starts the decryption
 * screen on that path, and the tests wait for its outputPath to be set. The file and corpus tests
 * save and read LitePal rows. tearDown clears the device session, calls SeedsTest.restartApp and
 * empties FileProvider's root cache after each test.
 */
package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
import com.sd.quantum.ble.table.LocalChatItem;
import com.sd.quantum.ble.table.LocalChatType;
import com.sd.quantum.ble.table.LocalFileAdded;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConstants;
import unnamed.CipherFileFormat;
import unnamed.CipherUtils;
import unnamed.EarbudController;
import unnamed.EventBus;
import unnamed.KeyConstants;

/** The older file screens: file decryption (V2FDecryptActivity), one added file, the cover-text editor. */
@RunWith(RobolectricTestRunner.class)
public class OlderFilesTest {

    /** A new app process: no earbud link, no FileProvider roots of this test's folders. */
    @After
    public void tearDown() {
        DeviceSession.forget();
        SeedsTest.restartApp();
        // FileProvider's static cache of path roots, keyed by authority, is replaced so the next
        // test resolves its own folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * A file in the app's encrypted format (CipherFileFormat) under the earbud's default key: a fresh
     * file key, wrapped by the earbud (framed command, operation 1), and the content in 2048-byte blocks.
     */
    private static File encrypt(byte[] plain, File file) throws Exception {
        // 16 random bytes: the key the blocks are encrypted under. Only its wrapped form goes into
        // the file.
        byte[] fileKey = new byte[16];
        new SecureRandom().nextBytes(fileKey);
        byte[][] wrapped = new byte[1][];
        EarbudController bud = EventBus.getQtilManager().getEarbudController();
        // The earbud's reply comes back on a callback; the one-slot array lets the lambda store it
        // for the waitFor below.
        bud.setKeyAResultCallback(result -> wrapped[0] = result.getResult());
        bud.sendFrame(KeyConstants.KEY_A, 1, 1, fileKey);
        AppHost.waitFor(() -> wrapped[0] != null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header order: magic, the two bytes 0 and 1, the wrapped key, then the four-byte tag.
        out.write(CipherFileFormat.MAGIC);
        out.write(new byte[]{0, 1});
        out.write(wrapped[0]);
        out.write(new byte[4]); // the tag of the default key
        // The plain bytes are cut into 2048-byte blocks, the last one shorter, and each block is
        // encrypted on its own; 5000 bytes give blocks of 2048, 2048 and 904.
        for (int at = 0; at < plain.length; at += 2048) {
            out.write(CipherUtils.encrypt(fileKey, Arrays.copyOfRange(plain, at, Math.min(plain.length, at + 2048))));
        }
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static V2FDecryptActivity decrypt(File file) {
        // setup takes the screen through create, start and resume, so the decryption starts from
        // the path extra.
        return Robolectric.buildActivity(V2FDecryptActivity.class,
                new Intent().putExtra("file_path", file.getPath())).setup().get();
    }

    @Test
    public void appEncryptedFileDecryptsBackAndForeignFileIsRefused() throws Exception {
        // A verified earbud session for the account, which encrypt needs in order to wrap the file
        // key.
        DeviceSession.verified("13900000042", 1);
        byte[] plain = new byte[5000];
        new SecureRandom().nextBytes(plain);
        File dir = Files.createTempDirectory("files").toFile();

        File foreign = new File(dir, "photo.jpg");
        Files.write(foreign.toPath(), plain);
        // Raw bytes without the header are refused with a toast.
        decrypt(foreign);
        assertEquals("非加密文件", ShadowToast.getTextOfLatestToast());

        // 5000 random bytes in three blocks must decrypt back to the same bytes, and fn_ek must
        // show DECRYPT_DONE.
        V2FDecryptActivity screen = decrypt(encrypt(plain, new File(dir, "report.bin")));
        AppHost.waitFor(() -> screen.outputPath != null);
        assertArrayEquals(plain, Files.readAllBytes(new File(screen.outputPath).toPath()));
        assertEquals(AppConstants.DECRYPT_DONE, ((TextView) screen.findViewById(R.id.fn_ek)).getText().toString());
    }

    /** A workbook named without an extension: the xl/ entry gives it .xlsx, next to where it was written. */
    @Test
    public void decryptedWorkbookWithoutExtensionIsNamedXlsxInItsOwnFolder() throws Exception {
        DeviceSession.verified("13900000044", 1);
        ByteArrayOutputStream workbook = new ByteArrayOutputStream();
        // A zip whose only entry is xl/workbook.xml.
        try (ZipOutputStream zip = new ZipOutputStream(workbook)) {
            zip.putNextEntry(new ZipEntry("xl/workbook.xml"));
            zip.write("<workbook/>".getBytes());
        }
        File dir = Files.createTempDirectory("files").toFile();
        V2FDecryptActivity screen = decrypt(encrypt(workbook.toByteArray(), new File(dir, "budget")));
        AppHost.waitFor(() -> screen.outputPath != null);
        File output = new File(screen.outputPath);
        // The message argument reports the actual name when the suffix check fails.
        assertTrue(output.getName(), output.getName().endsWith("_budget.xlsx"));
        // The output folder is named after the input file, under decrypt_file in the app's
        // external files directory.
        assertEquals(new File(screen.getExternalFilesDir(null), "decrypt_file/budget"), output.getParentFile());
        assertArrayEquals(workbook.toByteArray(), Files.readAllBytes(output.toPath()));
    }

    private static void rename(V3OtherFileActivity screen, String name) {
        // On this screen item3 opens the rename dialog.
        screen.findViewById(R.id.item3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText(name);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void addedFileIsSharedRenamedAndDeleted() throws Exception {
        AppHost.signIn("13900000040");
        AppHost.grantStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), new byte[64]);
        // The row with uuid f1 ties the file to the database; the screen is given both the uuid
        // and the path.
        new LocalFileAdded("f1", "notes.txt", file.getPath(), "", "", "").save();
        V3OtherFileActivity screen = Robolectric.buildActivity(V3OtherFileActivity.class, new Intent()
                .putExtra("LOCAL_DB_UUID", "f1").putExtra("PREVIEW_MEDIA_PATH", file.getPath())).setup().get();
        assertEquals("notes.txt", screen.fileNameView.getText().toString());

        screen.findViewById(R.id.item1).performClick();
        // item1 starts a chooser; the wrapped ACTION_SEND intent streams the file itself.
        Intent chooser = shadowOf(screen.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("notes.txt"));

        // A name with a space is refused with NAME_INVALID_TEXT.
        rename(screen, "bad name");
        assertEquals(AppConstants.NAME_INVALID_TEXT, ShadowToast.getTextOfLatestToast());
        rename(screen, "minutes");
        // A valid rename keeps .txt and updates both the file on disk and the name in the row.
        assertTrue(new File(file.getParent(), "minutes.txt").exists());
        assertEquals("minutes.txt", LitePal.where("uuid = ?", "f1").findFirst(LocalFileAdded.class).getName());

        // item2 deletes the row and closes the screen.
        screen.findViewById(R.id.item2).performClick();
        assertTrue(screen.isFinishing());
        assertNull(LitePal.where("uuid = ?", "f1").findFirst(LocalFileAdded.class));
    }

    @Test
    public void fileOpenedWithoutItsUuidIsNeitherRenamedNorDeleted() throws Exception {
        AppHost.signIn("13900000043");
        AppHost.grantStorage();
        File file = new File(Environment.getExternalStorageDirectory(), "memo.txt");
        Files.write(file.toPath(), new byte[64]);
        new LocalFileAdded("f2", "memo.txt", file.getPath(), "", "", "").save();
        // Only the path is given, so the screen has no row to act on.
        V3OtherFileActivity screen = Robolectric.buildActivity(V3OtherFileActivity.class, new Intent()
                .putExtra("PREVIEW_MEDIA_PATH", file.getPath())).setup().get();

        screen.findViewById(R.id.item3).performClick();
        // Without the uuid, item3 opens no rename dialog.
        assertNull(ShadowDialog.getLatestDialog());
        screen.findViewById(R.id.item2).performClick();
        assertTrue(screen.isFinishing());
        // item2 only closes the screen; the file and its row stay as they were.
        assertTrue(file.exists());
        assertEquals("memo.txt", LitePal.where("uuid = ?", "f2").findFirst(LocalFileAdded.class).getName());
    }

    @Test
    public void coverTextEditorSavesANewCorpusAndNeedsItsName() throws Exception {
        AppHost.signIn("13900000041");
        V3EditCTextActivity editor = AppHost.launch(V3EditCTextActivity.class);
        // add_item opens a dialog that takes one line of text for the corpus.
        editor.findViewById(R.id.add_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit_text)).setText("今天天气不错");
        dialog.findViewById(R.id.input_confirm).performClick();
        // Next with no corpus name is refused with library_error1.
        editor.findViewById(R.id.btn_next).performClick();
        assertEquals(editor.getString(R.string.library_error1), ShadowToast.getTextOfLatestToast());

        editor.contentInput.setText("日常");
        editor.findViewById(R.id.btn_next).performClick();
        // With a name, a LocalChatType row is saved, and the line is stored as a LocalChatItem
        // linked to it by type_uuid.
        LocalChatType saved = LitePal.where("name = ?", "日常").findFirst(LocalChatType.class);
        assertEquals("今天天气不错", LitePal.where("type_uuid = ?", saved.getUuid()).findFirst(LocalChatItem.class).getSend_text());
        // The editor closes itself after a delay of at most a second.
        AppHost.idle(1000);
        assertTrue(editor.isFinishing());
    }
}
