package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.media.AudioRecord;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.FileProvider;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
import com.sd.quantum.ble.imagepicker.PickersTest;
import com.sd.quantum.ble.recorder.AudioRecorder;
import com.sd.quantum.ble.service.AiNetService;
import com.sd.quantum.ble.service.SpeechRecordServiceV3;
import com.sd.quantum.ble.table.LocalSharedVoice;
import com.sd.quantum.ble.table.LocalSpeechText;
import com.sd.quantum.ble.table.LocalVoiceFile;
import com.sd.quantum.ble.table.LocalWavFile;
import com.sd.quantum.stub.AccountRoutes;
import com.sd.quantum.stub.StubServer;
import com.sd.quantum.stub.device.FakeEarbud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppConstants;
import unnamed.BluetoothHeadsetManager;
import unnamed.DeviceImageMapper;
import unnamed.DeviceAddress;
import unnamed.FileTypes;
import unnamed.MessageIds;
import unnamed.SettingsHelper;
import unnamed.SpeechClient;
import unnamed.StoragePaths;

/** The voice screens with the stand-in earbud: recordings, speech-to-text and the audition. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Account registered with the stub server's account routes and mapped to the token in setUp;
     * the recordings' limit records are expected to name it.
     */
    private static final String ACCOUNT = "13900000088";
    /** Samples each microphone reader has had (the shadow asks the provider for a source at each read). */
    private static final Map<AudioRecord, long[]> micSamples = new ConcurrentHashMap<>();
    /** A continuous tone of this frequency instead of the sentences, when not 0. */
    private static volatile int tone;
    /** The sentences spoken before the microphone falls quiet, when not 0. */
    private static volatile int stretches;
    /**
     * The Robolectric application, whose shadow grants permissions and records started activities
     * and services.
     */
    private Application app;
    /**
     * Main screen returned by DeviceSession.verified in connect; it must be set before
     * DeviceSession.bind is called.
     */
    private V5MainActivity main;

    @Before
    public void setUp() {
        // Shadow registrations below are static, so they are redone for every test, and the static
        // mic settings are reset before any reader runs.
        app = RuntimeEnvironment.getApplication();
        // The token is mapped to the account on the server before the app stores it, so the app's
        // first request already resolves to that account.
        StubServer server = AppHost.server();
        ((AccountRoutes) server.areas.get("AccountRoutes")).accounts.add(ACCOUNT);
        server.tokenToAccount.put("voice-token", ACCOUNT);
        SettingsHelper.setAccountToken(app, "voice-token");
        SettingsHelper.setUserAccount(app, ACCOUNT);
        // Phone-state access is granted alongside recording; the permission test later denies only
        // RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // The phone's shared storage (all-files access is asked about its first volume).
        ShadowEnvironment.addExternalDir("emulated/0");
        // The phone's decoder: a WAV file plays for its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The player's data source path is read by reflection because MediaInfo is built from
            // the file itself.
            String path = ReflectionHelpers.getField(source, "dataSource");
            File file = new File(path);
            // Duration in ms is the data bytes after the 44-byte WAV header divided by 32 bytes
            // per ms at 16 kHz 16-bit mono, e.g. 80044 bytes give 2500 ms. A source that is not a
            // file plays for a fixed 1000 ms.
            return new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) ((file.length() - 44) / 32) : 1000, 0);
        });
        // The earbud microphone: 1.2 s of a 440 Hz tone then 0.8 s of quiet, like sentences, at real-time pace.
        micSamples.clear();
        tone = 0;
        stretches = 0;
        // The provider is asked again at each read, so the anonymous source keeps its position in
        // micSamples rather than in itself.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size/32 ms paces reads at real time: 32 bytes is one millisecond of
                    // 16-bit samples at 16 kHz, so a 3200-byte read takes 100 ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so a recorder thread being stopped still sees it
                    // and can leave its loop.
                    Thread.currentThread().interrupt();
                }
                // One-element array used as a mutable counter shared by successive reads of the
                // same recorder.
                long[] samples = micSamples.computeIfAbsent(record, r -> new long[1]);
                // Writes whole 16-bit samples only; the i + 1 < size bound skips a trailing odd
                // byte rather than writing half a sample.
                for (int i = 0; i + 1 < size; i += 2) {
                    long n = samples[0]++;
                    // With a tone set: a sine of amplitude 8000. Otherwise a 2-second cycle (32000
                    // samples) whose first 19200 samples (1.2 s) are a 440 Hz sine of amplitude
                    // 3000 and the rest silence; once stretches is set, everything from stretches
                    // × 32000 samples on is silence, e.g. after sample 96000 when stretches is 3.
                    short s = (short) (tone > 0 ? 8000 * Math.sin(2 * Math.PI * tone * n / 16000.0)
                            : n % 32000 < 19200 && (stretches == 0 || n < stretches * 32000L) ? 3000 * Math.sin(2 * Math.PI * 440 * n / 16000.0) : 0);
                    // Little-endian: low byte first, then the high byte.
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                // Always reports the full requested size, so the recorder never sees a short read.
                return size;
            }
        });
        // Also run at setup, so state left by an earlier test class in the same process is ended
        // before this test starts.
        endLeftovers();
    }

    /** What a test left running in this process (recorders, the earbud link) ends, as the app's process would. */
    @After
    public void endLeftovers() {
        // The callback is cleared before stopping, so the stop does not hand a file to a screen
        // from an earlier test.
        AudioRecorder.getInstance().setFileCallback(null);
        AudioRecorder.getInstance().stop();
        // Transfer is stopped only when the speech service's static recorder exists, which is when
        // a speech test has started the service.
        if (SpeechRecordServiceV3.recorder != null) {
            SpeechRecordServiceV3.recorder.stop();
            SpeechClient.stopTransfer();
        }
        // Polling is cancelled and the singleton dropped, so the next getInstance builds a fresh
        // manager for the next test's earbud.
        if (BluetoothHeadsetManager.instance != null) {
            BluetoothHeadsetManager.instance.cancelPolling();
            BluetoothHeadsetManager.instance = null;
        }
        // getInstance is called only to stop the current instance; the static field is then
        // cleared so the next test starts a new one.
        DeviceAddress.getInstance(app).stop();
        DeviceAddress.instance = null;
    }

    /** The stand-in earbud connected from the start through the search screen, its card verified by the app. */
    private FakeEarbud connect() throws Exception {
        // The number 1 is passed through to DeviceSession.verified as given; the main screen it
        // returns is kept for later binding.
        main = DeviceSession.verified(ACCOUNT, 1);
        // Waits until the headset manager reports the earbud, because recording screens check for
        // a connected device as soon as they open.
        AppHost.waitFor(() -> BluetoothHeadsetManager.getInstance(app).getConnectedDevice() != null);
        return AppHost.earbud();
    }

    /** Lets the app run for the given real time (the microphone gives sound at real-time pace). */
    private static void run(long millis) {
        // Polls the wall clock through AppHost.waitFor, so the main looper and background work
        // keep running, and the sound keeps flowing, during the wait.
        long end = System.currentTimeMillis() + millis;
        AppHost.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** What Android does with the service the app asked for: creates and starts it. */
    private void startService(Class<? extends Service> type) {
        // Robolectric does not start services on its own: this waits until the app has asked for
        // one, then builds it from that same intent, creates it and delivers the start with flags
        // 0 and start id 1.
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(type, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Clicks a view in the most recently shown dialog, then idles 100 ms so the click's effects
     * are settled before the caller asserts.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle(100);
    }

    /**
     * Text of the most recent toast, or null when none has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Intent for an encrypted recording with a play-count limit (limit type 1) of the given count
     * and no time limit.
     */
    private Intent gdv(int count) {
        return new Intent(app, V5RecordActivity.class).putExtra("record_type", "gdv").putExtra("limit_type", 1)
                .putExtra("limit_count", count).putExtra("limit_time", "").putExtra("limit_name_hex", "00000000");
    }

    // ---- jobs ----

    @Test
    public void plainRecordingIsSavedListedPlayedRenamedAndDeleted() throws Exception {
        // The earbud is connected before the list opens, so the add button goes straight to the
        // record screen.
        connect();
        V5WavListActivity list = AppHost.launch(V5WavListActivity.class);
        list.findViewById(R.id.add).performClick();
        V5RecordActivity record = (V5RecordActivity) AppHost.waitForScreen(list);
        // Recording starts on its own when the screen opens; 2500 ms of real time at 32000 bytes
        // per second exceeds the 64000 data bytes asserted below.
        AppHost.waitFor(() -> record.recording);
        run(2500);
        record.findViewById(R.id.btnPlay).performClick();
        AppHost.waitFor(() -> record.wavFile != null);
        File wav = new File(record.wavFile.getPath());
        assertTrue(wav.length() > 44 + 32000 * 2);

        // A fresh list launch reads the saved rows again, so the new recording must come from
        // storage and not from the old screen's state.
        list = AppHost.launch(V5WavListActivity.class);
        assertEquals(1, list.listAdapter.getCount());
        assertEquals(wav.getName(), ((LocalWavFile) list.listAdapter.getItem(0)).getName());
        list.listAdapter.getView(0, null, list.listView).performClick();
        V5VoiceDetailActivity detail = (V5VoiceDetailActivity) AppHost.waitForScreen(list);
        detail.findViewById(R.id.ivPlay).performClick();
        // After 100 ms playback has begun; the 4 s idle exceeds the file's roughly 2.5 s decoder
        // duration, so playback must have ended.
        AppHost.idle(100);
        assertTrue(detail.isPlaying);
        AppHost.idle(4000);
        assertFalse(detail.isPlaying);

        // Renaming changes both the shown name and the file on disk: the old file must be gone and
        // meeting1.wav must be in the same folder.
        detail.findViewById(R.id.ll_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtInput)).setText("meeting1");
        clickInDialog(R.id.btnOk);
        assertEquals("meeting1", detail.nameText.getText().toString());
        File renamed = new File(wav.getParentFile(), "meeting1.wav");
        assertTrue(renamed.exists() && !wav.exists());

        // Deleting removes the renamed file and its database row; no other WAV rows exist in this
        // test.
        detail.findViewById(R.id.ivDelete).performClick();
        clickInDialog(R.id.confirm_text);
        assertFalse(renamed.exists());
        assertEquals(0, LitePal.count(LocalWavFile.class));
    }

    @Test
    public void olderRecordScreenRecordsFromTheOlderListAndPlaysRenamesAndDeletesItsRecording() throws Exception {
        // Without an earbud, the first click only shows the not-connected message and opens no
        // screen.
        V3WavListActivity list = AppHost.launch(V3WavListActivity.class);
        list.findViewById(R.id.addBtn).performClick();
        assertEquals(MessageIds.deviceNotConnected, toast());
        connect();
        list.findViewById(R.id.addBtn).performClick();
        V3RecordActivity record = (V3RecordActivity) AppHost.waitForScreen(list);
        AppHost.waitFor(() -> record.recording);
        run(2500);
        record.findViewById(R.id.stopButton).performClick();
        AppHost.waitFor(() -> record.wavFile != null);
        File wav = new File(record.wavFile.getPath());
        assertTrue(wav.length() > 44 + 32000 * 2);
        assertEquals(wav.getName(), AppHost.launch(V3WavListActivity.class).adapter.getItem(0).getName());

        // The record screen plays, renames and deletes its own last recording; the 4 s idle
        // exceeds the roughly 2.5 s recording.
        record.findViewById(R.id.playButton).performClick();
        AppHost.waitFor(() -> record.playing);
        AppHost.idle(4000);
        assertFalse(record.playing);
        record.findViewById(R.id.renameButton).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit)).setText("take1");
        clickInDialog(R.id.confirmButton);
        File renamed = new File(wav.getParentFile(), "take1.wav");
        assertTrue(renamed.exists() && !wav.exists());
        record.findViewById(R.id.fileDeleteButton).performClick();
        clickInDialog(R.id.dialog_save);
        assertFalse(renamed.exists());
        assertEquals(0, LitePal.count(LocalWavFile.class));
    }

    @Test
    public void olderRecordScreenStartsASecondRecordingAfterTheFirst() throws Exception {
        // A second recording on the same screen must yield a new file path, with more than one
        // second (32000 bytes) of data after the header.
        connect();
        V3WavListActivity list = AppHost.launch(V3WavListActivity.class);
        list.findViewById(R.id.addBtn).performClick();
        V3RecordActivity record = (V3RecordActivity) AppHost.waitForScreen(list);
        AppHost.waitFor(() -> record.recording);
        run(2000);
        record.findViewById(R.id.stopButton).performClick();
        AppHost.waitFor(() -> record.wavFile != null);
        String first = record.wavFile.getPath();

        // The first path is kept so the wait below can tell a new wavFile from the old one.
        record.findViewById(R.id.recordButton).performClick();
        AppHost.waitFor(() -> record.recording);
        run(2000);
        record.findViewById(R.id.stopButton).performClick();
        AppHost.waitFor(() -> record.wavFile != null && !first.equals(record.wavFile.getPath()));
        // The threshold is one second rather than two, leaving room for the time the recorder
        // needs to restart.
        assertTrue(new File(record.wavFile.getPath()).length() > 44 + 32000);
    }

    @Test
    public void encryptedRecordingsFromTheListAreCipheredAndPlayBackWithinTheirLimits() throws Exception {
        // Binding the card through the main screen is what lets the encrypted list record with a
        // limit.
        connect();
        DeviceSession.bind(main);
        V3GdvListActivity list = AppHost.launch(V3GdvListActivity.class);
        // The two recordings use different tones, 300 Hz and 700 Hz, so each playback can be told
        // apart by its frequency.
        String counted = recordFromList(list, 300, R.id.start_count, 2); // 2 plays
        String timed = recordFromList(list, 700, R.id.start_time, 1);    // 1 hour
        // Header: magic, version 0002 (encrypted), group key id, then the limit: count 2, or time (no count).
        assertTrue(counted.matches("2E6764760002[0-9a-fA-F]{32}000100020{8}[0-9A-F]+"));
        assertTrue(timed.matches("2E6764760002[0-9a-fA-F]{32}0002FFFF[0-9A-F]{8}[0-9A-F]+"));
        // Both bodies start after 60 hex characters, that is 12 + 32 + 8 + 8.
        String body = counted.substring(60), otherBody = timed.substring(60);
        int length = Math.min(body.length(), otherBody.length());
        // More than 4000 hex characters (2000 bytes) of body are compared; equal tones under one
        // key would make equal prefixes, so different bodies show each file was ciphered on its
        // own.
        assertTrue(length > 2 * 40 * 50);
        assertNotEquals(body.substring(0, length), otherBody.substring(0, length));
        // A tone's samples take few values; the bodies' bytes take nearly all 256, as a cipher's do.
        assertTrue(new HashSet<>(Arrays.asList(body.split("(?<=\\G..)"))).size() > 250);
        assertTrue(new HashSet<>(Arrays.asList(otherBody.split("(?<=\\G..)"))).size() > 250);

        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // Every buffer written to an AudioTrack is collected, which is the sound the earbud is
        // sent.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> heard.write(bytes, 0, bytes.length));
        // Rows are newest first after relaunching, so row 0 is the timed 700 Hz file and row 1 the
        // count-2 300 Hz file.
        list = AppHost.launch(V3GdvListActivity.class);
        play(list, 1, heard);
        // Each play must carry mostly its own tone and almost none of the other's.
        assertTrue(share(heard.toByteArray(), 300) > 0.5 && share(heard.toByteArray(), 700) < 0.1);
        play(list, 0, heard);
        assertTrue(share(heard.toByteArray(), 700) > 0.5 && share(heard.toByteArray(), 300) < 0.1);
        // The second play of the count-2 recording still succeeds; the next one is over its limit.
        play(list, 1, heard);
        assertTrue(share(heard.toByteArray(), 300) > 0.5);
        play(list, 1, heard); // refused: the button turns back at once, the message follows on the main thread
        // The refusal toast is awaited because it is posted to the main thread after the button
        // has reset.
        AppHost.waitFor(() -> ("6008:" + DeviceImageMapper.getModelImage("6008")).equals(toast()));
        // heard was reset inside play, so a size of zero means nothing at all was played.
        assertEquals(0, heard.size());
    }

    @Test
    public void theGdvVoiceScreenShowsTheLimitPlaysThroughTheEarbudAndListsWhoGotTheKey() throws Exception {
        // Opens the screen on the encrypted recording made by boundCardRecording, looked up by its
        // uuid.
        Intent open = new Intent(app, GdvVoiceActivity.class).putExtra("file_type", "file_type_record")
                .putExtra("file_uuid", boundCardRecording().getUuid());
        GdvVoiceActivity gdv = Robolectric.buildActivity(GdvVoiceActivity.class, open).setup().get();
        // The info line ends with the recording's remaining play count, which is 2 before any
        // play.
        assertTrue(gdv.infoView.getText().toString().endsWith(": 2"));
        ByteArrayOutputStream heard = hear();
        // Clicking the progress view starts playback; the test waits for sound and then for
        // playback to end before measuring it.
        gdv.progressView.performClick();
        AppHost.waitFor(() -> heard.size() > 0);
        AppHost.waitFor(() -> !gdv.playing);
        assertTrue(share(heard.toByteArray(), 300) > 0.5);
        // A second screen reloads the key records; after one play there is exactly one, for this
        // account.
        GdvVoiceActivity again = Robolectric.buildActivity(GdvVoiceActivity.class, open).setup().get();
        AppHost.waitFor(() -> again.recordAdapter.getCount() == 1);
        assertEquals(ACCOUNT, again.recordAdapter.getItem(0).getAccount());
    }

    @Test
    public void aReceivedEncryptedMessagePlaysThroughTheEarbudOnBothImScreens() throws Exception {
        // The recording file itself stands in for a received message, opened through a VIEW intent
        // with its file URI.
        File received = new File(boundCardRecording().getPath());
        ByteArrayOutputStream heard = hear();
        ActivityController<IMActivity> im = Robolectric.buildActivity(IMActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(received))).setup();
        // Played to the end: every packet sent and the carrier sound released.
        AppHost.waitFor(() -> heard.size() > 0 && ((Queue<?>) ReflectionHelpers.getField(im.get(), "sendDataList")).isEmpty()
                && ReflectionHelpers.getField(im.get(), "mediaPlayer") == null);
        assertTrue(share(heard.toByteArray(), 300) > 0.5);
        // Opening the file saves it as a shared voice whose path is the received file's.
        assertEquals(received.getPath(), LitePal.findFirst(LocalSharedVoice.class).getPath());
        // The first screen is paused so that it stops before the second screen plays the same
        // file.
        im.pause();

        // Only the second screen's sound is measured.
        heard.reset();
        V2IMActivity v2 = Robolectric.buildActivity(V2IMActivity.class,
                new Intent(app, V2IMActivity.class).putExtra("file_path", received.getPath())).setup().get();
        AppHost.waitFor(() -> heard.size() > 0);
        AppHost.waitFor(() -> !v2.playing);
        assertTrue(share(heard.toByteArray(), 300) > 0.5);
        assertEquals(1, v2.adapter.getCount());
    }

    /** A count-2 encrypted recording of a 300 Hz tone made from the encrypted list with the card bound. */
    private LocalVoiceFile boundCardRecording() throws Exception {
        connect();
        DeviceSession.bind(main);
        // Storage is granted before recording, since the encrypted file is written to the phone's
        // storage.
        AppHost.grantStorage();
        recordFromList(AppHost.launch(V3GdvListActivity.class), 300, R.id.start_count, 2);
        // The newest voice row by time is the recording that was just made.
        return LitePal.order("time desc").findFirst(LocalVoiceFile.class);
    }

    /** What the earbud's speaker plays from now on. */
    private static ByteArrayOutputStream hear() {
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // The listener is registered per call, and earlier listeners stay in place for the rest of
        // the test.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> heard.write(bytes, 0, bytes.length));
        return heard;
    }

    /** Records from the encrypted list with the given limit while the microphone hears a tone; the file's content. */
    private String recordFromList(V3GdvListActivity list, int frequency, int picker, int choice) throws Exception {
        // Set before the add click so that the recorder opened below hears only this frequency.
        tone = frequency;
        list.findViewById(R.id.g_add).performClick();
        NumberPicker limit = ShadowDialog.getLatestDialog().findViewById(picker);
        // The change listener is called directly, because setting the picker's value alone would
        // not notify the dialog.
        shadowOf(limit).getOnValueChangeListener().onValueChange(limit, 0, choice);
        clickInDialog(R.id.btn_start);
        V3RecordActivity record = (V3RecordActivity) AppHost.waitForScreen(list);
        AppHost.waitFor(() -> record.recording);
        run(2000);
        record.findViewById(R.id.stopButton).performClick();
        // The error text starting with AppendLimit:200 marks that the limit was written, and so
        // that the file is complete.
        AppHost.waitFor(() -> record.errorText.getText().toString().startsWith("AppendLimit:200"));
        // The file is read as text because the recorder writes it as hex characters.
        return new String(Files.readAllBytes(new File(record.voiceFile.getPath()).toPath()));
    }

    /** Plays the list's row (newest first) on its detail screen, after the player's 2 s rest; the earbud's sound goes to heard. */
    private static void play(V3GdvListActivity list, int row, ByteArrayOutputStream heard) throws Exception {
        // Waits 2.5 s, longer than the player's 2 s rest after the previous play, so the click is
        // not ignored.
        run(2500);
        // Cleared only after the rest, so sound from the previous play is not counted.
        heard.reset();
        list.adapter.getView(row, null, list.listView).performClick();
        V5VoiceDetailActivity detail = (V5VoiceDetailActivity) AppHost.waitForScreen(list);
        detail.findViewById(R.id.ivPlay).performClick();
        AppHost.waitFor(() -> !detail.isPlaying);
    }

    /** The share of a 16 kHz sound's power at the frequency: near 1 for a tone of it, near 0 for another tone or noise. */
    private static double share(byte[] pcm, double frequency) {
        double re = 0, im = 0, power = 0;
        // Sample count: two bytes per little-endian 16-bit sample.
        int n = pcm.length / 2;
        for (int i = 0; i < n; i++) {
            // The low byte is masked to stay unsigned; the high byte keeps its sign, and the short
            // cast gives the sample in -32768 to 32767.
            double s = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)), angle = 2 * Math.PI * frequency * i / 16000;
            // Correlates against cosine and sine at the frequency: a single-bin Fourier transform.
            re += s * Math.cos(angle);
            im += s * Math.sin(angle);
            power += s * s;
        }
        // For a pure tone of amplitude A over n samples, re² + im² ≈ (A·n/2)² and power ≈ A²·n/2,
        // so 2·(A²n²/4)/n/(A²n/2) = 1. Silence makes power 0 and the result NaN, which fails every
        // comparison in the asserts.
        return 2 * (re * re + im * im) / n / power;
    }

    /** A live speech-to-text recording from the list of that many spoken sentences with their pauses, saved. */
    private V5SttDetailActivity transcribe(int spoken) throws Exception {
        // Set before the service starts, so the microphone goes silent after the given number of
        // 2-second sentences.
        stretches = spoken;
        V5SttListActivity list = AppHost.launch(V5SttListActivity.class);
        list.findViewById(R.id.recordButton).performClick();
        V5SttRecordActivity stt = (V5SttRecordActivity) AppHost.waitForScreen(list);
        // Cleared after the screen opens and before the service starts, so counting begins with
        // the service's reader.
        micSamples.clear();
        startService(SpeechRecordServiceV3.class);
        // The stand-in recogniser's sentence for the first 1.2 s of tone, shown while recording.
        AppHost.waitFor(() -> stt.adapter.getCount() > 0 && stt.adapter.getItem(0).txt.startsWith("第1段语音"));
        // The first recognised sentence is shown while the screen is still recording.
        assertTrue(stt.recording);
        // the microphone has heard the whole recording: the sentences, their pauses and a second of quiet
        AppHost.waitFor(() -> micSamples.values().stream().anyMatch(n -> n[0] >= spoken * 32000L + 16000));
        stt.findViewById(R.id.ll_stop).performClick();
        V5SttDetailActivity detail = (V5SttDetailActivity) AppHost.waitForScreen(stt);
        String text = detail.recording.getStt_text();
        assertTrue(text.contains("第1段语音，时长1.2秒"));
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // counts every occurrence of the sentence marker, one per spoken sentence.
        assertEquals(spoken, text.split("段语音", -1).length - 1);
        String name = FileTypes.stripExtension(detail.recording.getName());
        // The saved name is taken from the first sentence and, without its extension, is at most
        // 10 characters.
        assertTrue(name.startsWith("第1段语音") && name.length() <= 10);
        return detail;
    }

    @Test
    public void liveSpeechToTextShowsTextAndSavesATranscriptWithAiSummary() throws Exception {
        connect();
        // Transcribing twice checks that a second session after the first still records and saves;
        // only the 4-sentence result is examined further.
        transcribe(3);
        V5SttDetailActivity detail = transcribe(4);
        assertTrue(detail.chunkAdapter.getCount() > 0);
        assertTrue(new File(detail.recording.getPath()).exists());

        detail.findViewById(R.id.rle_ai).performClick();
        // The summary request is handled by the AI service, which has to be started by hand like
        // any service here.
        startService(AiNetService.class);
        // The summary is read back from the database by the recording's uuid, so it must have been
        // saved, not only shown.
        AppHost.waitFor(() -> !TextUtils.isEmpty(LitePal.where("uuid = ?", detail.recording.getUuid())
                .findFirst(LocalSpeechText.class).getSummary_text()));
        assertTrue(detail.summaryView.getText().toString().contains("第1段语音"));

        // sharing asks for all-files access first, then shares once the person allowed it in the settings;
        // the provider shares from the storage that the recordings' folder was fixed on at its first use
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.WAV_DIR).getParentFile().getParentFile().toPath());
        // FileProvider caches its path strategies per authority in this static map; clearing it
        // makes the provider rebuild them against the storage just set.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        PickersTest.allFilesAccess(false);
        shadowOf(app).clearNextStartedActivities();
        // With access denied, sharing opens the all-files settings screen instead of sharing.
        detail.findViewById(R.id.btn_share).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        PickersTest.allFilesAccess(true);
        // Access is granted before the settings screen returns; a cancelled result is what that
        // screen returns, and the app still rechecks access.
        shadowOf(detail).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        // The newest entry of a freshly launched list is the recording just shared.
        V5SttListActivity list = AppHost.launch(V5SttListActivity.class);
        assertEquals(detail.recording.getName(), ((LocalSpeechText) list.adapter.getItem(0)).getName());
    }

    @Test
    public void olderSpeechToTextFromTheOlderListShowsSavesAndReplaysTheText() throws Exception {
        connect();
        V3SttListActivity list = AppHost.launch(V3SttListActivity.class);
        list.findViewById(R.id.addBtn).performClick();
        V5SpeechTextActivity stt = (V5SpeechTextActivity) AppHost.waitForScreen(list);
        // The older screen's recording service is started by hand, like every service in these
        // tests.
        startService(SpeechRecordServiceV3.class);
        AppHost.waitFor(() -> stt.adapter.getCount() > 0 && stt.adapter.getItem(0).txt.startsWith("第1段语音"));
        // The record button here ends the session and saves it as currentRecord.
        stt.findViewById(R.id.record_button).performClick();
        AppHost.waitFor(() -> stt.currentRecord != null);
        assertTrue(stt.currentRecord.getStt_text().contains("第1段语音，时长1.2秒"));

        list = AppHost.launch(V3SttListActivity.class);
        list.adapter.getView(0, null, list.listView).performClick();
        V5SpeechDetailActivity detail = (V5SpeechDetailActivity) AppHost.waitForScreen(list);
        assertTrue(detail.adapter.getItem(0).txt.startsWith("第1段语音"));
        // Replays the saved recording; the 4 s idle exceeds its length, so the flag must be off
        // again.
        detail.findViewById(R.id.bt_IMHold).performClick();
        AppHost.idle(100);
        assertTrue(detail.recording);
        AppHost.idle(4000);
        assertFalse(detail.recording);
    }

    @Test
    public void theOlderLiveSpeechScreensShowAndSaveTheRecognisedText() throws Exception {
        connect();
        V3SpeechTextActivity v3 = AppHost.launch(V3SpeechTextActivity.class);
        // Each screen needs its own service start, because the started-service queue is read once
        // per start.
        startService(SpeechRecordServiceV3.class);
        AppHost.waitFor(() -> v3.transcriptView.getText().toString().startsWith("第1段语音"));
        v3.findViewById(R.id.v3_speech_text_record_button).performClick();
        AppHost.waitFor(() -> v3.currentRecord != null);
        V4SpeechTextActivity v4 = AppHost.launch(V4SpeechTextActivity.class);
        startService(SpeechRecordServiceV3.class);
        AppHost.waitFor(() -> v4.transcriptView.getText().toString().startsWith("第1段语音"));
        v4.findViewById(R.id.recordBtn).performClick();
        AppHost.waitFor(() -> v4.currentRecord != null);
        // Both screens must save text with the first sentence and a recording file that exists.
        for (LocalSpeechText saved : new LocalSpeechText[]{v3.currentRecord, v4.currentRecord}) {
            assertTrue(saved.getStt_text().contains("第1段语音，时长1.2秒") && new File(saved.getPath()).exists());
        }
    }

    @Test
    public void auditionRecordsATakeInVoiceModeAndPlaysItBack() throws Exception {
        FakeEarbud bud = connect();
        V5AuditionActivity audition = AppHost.launch(V5AuditionActivity.class);
        audition.findViewById(R.id.record_button).performClick();
        // Recording in voice mode sets the earbud's voice changer, which must be 16 once the
        // recorder runs.
        AppHost.waitFor(() -> audition.recorder.running);
        assertEquals(16, bud.voiceChanger);
        // 3.5 s at 32000 bytes per second exceeds the three seconds of data asserted below.
        run(3500);
        audition.findViewById(R.id.record_button).performClick();
        AppHost.waitFor(() -> audition.firstRecord != null);
        assertTrue(new File(audition.firstRecord.path).length() > 44 + 32000 * 3);

        audition.findViewById(R.id.item_play_1).performClick();
        AppHost.idle(100);
        assertTrue(audition.playing);
        AppHost.idle(4000);
        assertFalse(audition.playing);
    }

    // ---- rules and error paths ----

    @Test
    public void recordingWithoutAConnectedEarbudOrTheRecordPermissionGetsTheMessage() throws Exception {
        // Without an earbud, both the list button and a record screen opened directly show a
        // not-connected message, each from its own constant.
        V5WavListActivity list = AppHost.launch(V5WavListActivity.class);
        list.findViewById(R.id.add).performClick();
        assertEquals(AppConstants.DEVICE_NOT_CONNECTED, toast());
        Robolectric.buildActivity(V5RecordActivity.class, new Intent(app, V5RecordActivity.class).putExtra("record_type", "wav")).setup();
        assertEquals(AppConstants.deviceNotConnected, toast());

        connect();
        // RECORD_AUDIO is withdrawn after connecting, so the only thing the app lacks is the
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        list.findViewById(R.id.add).performClick();
        // First the permission screen; refused there, the next try only says so.
        V2PermissionActivity ask = (V2PermissionActivity) AppHost.waitForScreen(list);
        assertEquals("RECORD", ask.permissionType);
        // Refusing on the permission screen makes later tries show a message instead of opening it
        // again.
        ask.findViewById(R.id.noView).performClick();
        list.findViewById(R.id.add).performClick();
        assertEquals(AppConstants.RECORD_PERMISSION_DENIED, toast());
        // Each speech-to-text list checks the permission too, and each has its own message.
        V5SttListActivity sttList = AppHost.launch(V5SttListActivity.class);
        sttList.findViewById(R.id.recordButton).performClick();
        assertEquals(AppConstants.NO_RECORD_PERMISSION, toast());
        AppHost.launch(V3SttListActivity.class).findViewById(R.id.addBtn).performClick();
        assertEquals(MessageIds.recordPermissionRequired, toast());
    }

    @Test
    public void aBusyRecordingChannelAsksBeforeRecording() throws Exception {
        FakeEarbud bud = connect();
        // A non-zero voice status on the earbud makes the record screen ask before it records.
        bud.voiceStatus = 1;
        V5RecordActivity record = Robolectric.buildActivity(V5RecordActivity.class,
                new Intent(app, V5RecordActivity.class).putExtra("record_type", "wav")).setup().get();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(record.recording);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts the recording that was held back.
        AppHost.waitFor(() -> record.recording);
    }

    @Test
    public void encryptedRecordingNeedsABoundCardAndAtLeastOneSecond() throws Exception {
        connect();
        // Without a bound card, the encrypted record screen shows the not-authorised tip and does
        // not record.
        V5RecordActivity unbound = Robolectric.buildActivity(V5RecordActivity.class, gdv(2)).setup().get();
        AppHost.waitFor(() -> unbound.tipView.getText().length() > 0);
        assertEquals(unbound.getString(R.string.earphoneNotAuth), unbound.tipView.getText().toString());
        assertFalse(unbound.recording);

        DeviceSession.bind(main);
        ActivityController<V5RecordActivity> controller = Robolectric.buildActivity(V5RecordActivity.class, gdv(2)).setup();
        // Paused as soon as the first elapsed tick arrives, well short of one second of recording.
        AppHost.waitFor(() -> controller.get().recording && !controller.get().elapsedList.isEmpty());
        controller.pause();
        assertEquals(controller.get().recordTooShortText, toast());
        // Too-short encrypted recordings are not kept.
        assertNull(controller.get().voiceFile);
    }

    @Test
    public void theEncryptedListRecordsOnlyWithAnEarbudAndALimitOnlyOnABoundCard() throws Exception {
        V3GdvListActivity list = AppHost.launch(V3GdvListActivity.class);
        // Without an earbud the encrypted list refuses before showing the limit dialog.
        list.findViewById(R.id.g_add).performClick();
        assertEquals(MessageIds.NO_DEVICE, toast());
        connect();
        list.findViewById(R.id.g_add).performClick();
        NumberPicker count = ShadowDialog.getLatestDialog().findViewById(R.id.start_count);
        // A count limit is chosen with the card unbound, so the account check refuses it.
        shadowOf(count).getOnValueChangeListener().onValueChange(count, 0, 1);
        clickInDialog(R.id.btn_start);
        // 400 ms lets the refusal arrive, whether it comes from the app or the server.
        AppHost.idle(400);
        assertEquals(MessageIds.ACCOUNT_NOT_BOUND, toast());
        // No record screen may have been started after the refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void speechToTextNeedsTheNetworkAndADiscardedRecordingLeavesNothing() throws Exception {
        connect();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored for the second half of the test.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        V5SttRecordActivity offline = AppHost.launch(V5SttRecordActivity.class);
        assertEquals(AppConstants.MSG_NETWORK_UNAVAILABLE, toast());
        assertFalse(offline.recording);
        // Offline, the screen neither records nor asks for the speech service.
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf(network).setActiveNetworkInfo(online);
        V5SttRecordActivity stt = AppHost.launch(V5SttRecordActivity.class);
        startService(SpeechRecordServiceV3.class);
        // 1.5 s includes the first sentence's 1.2 s of tone, so there is something to discard.
        run(1500);
        stt.findViewById(R.id.ll_discard).performClick();
        clickInDialog(R.id.confirm_text);
        assertEquals(AppConstants.MSG_RECORD_CLEARED, toast());
        assertFalse(stt.recording);
        // Discarding leaves no saved speech-text row.
        assertEquals(0, LitePal.count(LocalSpeechText.class));
    }
}
