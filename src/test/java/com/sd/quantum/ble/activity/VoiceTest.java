package com.sd.quantum.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.EditText;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.device.DeviceSession;
import com.sd.quantum.ble.recorder.AudioRecorder;
import com.sd.quantum.ble.service.AiNetService;
import com.sd.quantum.ble.service.SpeechRecordServiceV3;
import com.sd.quantum.ble.table.LocalSpeechText;
import com.sd.quantum.ble.table.LocalWavFile;
import com.sd.quantum.stub.AccountRoutes;
import com.sd.quantum.stub.StubServer;
import com.sd.quantum.stub.VoiceRoutes;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import unnamed.AppConstants;
import unnamed.BluetoothHeadsetManager;
import unnamed.DeviceAddress;
import unnamed.SettingsHelper;
import unnamed.SpeechClient;

/** The voice screens with the stand-in earbud: recordings, speech-to-text and the audition. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private static final String ACCOUNT = "13900000088";
    /** Samples the microphone has given (the shadow asks the provider for a source at each read). */
    private static volatile long micSamples;
    private Application app;
    private V5MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer server = AppHost.server();
        ((AccountRoutes) server.areas.get("AccountRoutes")).accounts.add(ACCOUNT);
        server.tokenToAccount.put("voice-token", ACCOUNT);
        SettingsHelper.setAccountToken(app, "voice-token");
        SettingsHelper.setUserAccount(app, ACCOUNT);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // The phone's shared storage (all-files access is asked about its first volume).
        ShadowEnvironment.addExternalDir("emulated/0");
        // The phone's decoder: a WAV file plays for its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            File file = new File(path);
            return new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) ((file.length() - 44) / 32) : 1000, 0);
        });
        // The earbud microphone: 1.2 s of a 440 Hz tone then 0.8 s of quiet, like sentences, at real-time pace.
        micSamples = 0;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    boolean loud = micSamples % 32000 < 19200;
                    short s = (short) (loud ? 3000 * Math.sin(2 * Math.PI * 440 * micSamples / 16000.0) : 0);
                    micSamples++;
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        endLeftovers();
    }

    /** What a test left running in this process (recorders, the earbud link) ends, as the app's process would. */
    @After
    public void endLeftovers() {
        AudioRecorder.getInstance().setFileCallback(null);
        AudioRecorder.getInstance().stop();
        if (SpeechRecordServiceV3.recorder != null) {
            SpeechRecordServiceV3.recorder.stop();
            SpeechClient.stopTransfer();
        }
        if (BluetoothHeadsetManager.instance != null) {
            BluetoothHeadsetManager.instance.cancelPolling();
            BluetoothHeadsetManager.instance = null;
        }
        DeviceAddress.getInstance(app).stop();
        DeviceAddress.instance = null;
    }

    /** The stand-in earbud connected from the start through the search screen, its card verified by the app. */
    private FakeEarbud connect() throws Exception {
        main = DeviceSession.verified(ACCOUNT, 1);
        AppHost.waitFor(() -> BluetoothHeadsetManager.getInstance(app).getConnectedDevice() != null);
        return AppHost.earbud();
    }

    /** Lets the app run for the given real time (the microphone gives sound at real-time pace). */
    private static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppHost.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** What Android does with the service the app asked for: creates and starts it. */
    private void startService(Class<? extends Service> type) {
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(type, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle(100);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent gdv(int count) {
        return new Intent(app, V5RecordActivity.class).putExtra("record_type", "gdv").putExtra("limit_type", 1)
                .putExtra("limit_count", count).putExtra("limit_time", "").putExtra("limit_name_hex", "00000000");
    }

    // ---- jobs ----

    @Test
    public void plainRecordingIsSavedListedPlayedRenamedAndDeleted() throws Exception {
        connect();
        V5WavListActivity list = AppHost.launch(V5WavListActivity.class);
        list.findViewById(R.id.add).performClick();
        V5RecordActivity record = (V5RecordActivity) AppHost.waitForScreen(list);
        AppHost.waitFor(() -> record.recording);
        run(2500);
        record.findViewById(R.id.btnPlay).performClick();
        AppHost.waitFor(() -> record.wavFile != null);
        File wav = new File(record.wavFile.getPath());
        assertTrue(wav.length() > 44 + 32000 * 2);

        list = AppHost.launch(V5WavListActivity.class);
        assertEquals(1, list.listAdapter.getCount());
        assertEquals(wav.getName(), ((LocalWavFile) list.listAdapter.getItem(0)).getName());
        list.listAdapter.getView(0, null, list.listView).performClick();
        V5VoiceDetailActivity detail = (V5VoiceDetailActivity) AppHost.waitForScreen(list);
        detail.findViewById(R.id.ivPlay).performClick();
        AppHost.idle(100);
        assertTrue(detail.isPlaying);
        AppHost.idle(4000);
        assertFalse(detail.isPlaying);

        detail.findViewById(R.id.ll_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtInput)).setText("meeting1");
        clickInDialog(R.id.btnOk);
        assertEquals("meeting1", detail.nameText.getText().toString());
        File renamed = new File(wav.getParentFile(), "meeting1.wav");
        assertTrue(renamed.exists() && !wav.exists());

        detail.findViewById(R.id.ivDelete).performClick();
        clickInDialog(R.id.confirm_text);
        assertFalse(renamed.exists());
        assertEquals(0, LitePal.count(LocalWavFile.class));
    }

    @Test
    public void encryptedRecordingWithPlayCountIsSavedAndItsLimitRegistered() throws Exception {
        FakeEarbud bud = connect();
        DeviceSession.bind(main);
        V5RecordActivity record = Robolectric.buildActivity(V5RecordActivity.class, gdv(3)).setup().get();
        AppHost.waitFor(() -> record.recording);
        run(2000);
        record.findViewById(R.id.btnPlay).performClick();
        assertNotNull(record.voiceFile);
        String content = new String(Files.readAllBytes(new File(record.voiceFile.getPath()).toPath()));
        // Header: magic, version 0002 (encrypted), group key id, count limit 3, then the earbud's voice frames.
        assertTrue(content.startsWith("2E6764760002" + record.groupKeyId + "0001" + "0003" + "00000000"));
        assertTrue(content.length() > 60 + 2 * 40 * 50);
        assertNotNull(bud.voiceKey);
        VoiceRoutes voice = (VoiceRoutes) AppHost.server().areas.get("VoiceRoutes");
        AppHost.waitFor(() -> voice.limits.containsKey(record.groupKeyId));
        assertEquals(3, voice.limits.get(record.groupKeyId).number);
    }

    @Test
    public void liveSpeechToTextShowsTextAndSavesATranscriptWithAiSummary() throws Exception {
        connect();
        V5SttListActivity list = AppHost.launch(V5SttListActivity.class);
        list.findViewById(R.id.recordButton).performClick();
        V5SttRecordActivity stt = (V5SttRecordActivity) AppHost.waitForScreen(list);
        startService(SpeechRecordServiceV3.class);
        // The stand-in recogniser's sentence for the first 1.2 s of tone, shown while recording.
        AppHost.waitFor(() -> stt.adapter.getCount() > 0 && stt.adapter.getItem(0).txt.startsWith("第1段语音"));
        assertTrue(stt.recording);
        stt.findViewById(R.id.ll_stop).performClick();
        V5SttDetailActivity detail = (V5SttDetailActivity) AppHost.waitForScreen(stt);
        assertTrue(detail.recording.getStt_text().contains("第1段语音，时长1.2秒"));
        assertTrue(detail.chunkAdapter.getCount() > 0);
        assertTrue(new File(detail.recording.getPath()).exists());

        detail.findViewById(R.id.rle_ai).performClick();
        startService(AiNetService.class);
        AppHost.waitFor(() -> !TextUtils.isEmpty(LitePal.findFirst(LocalSpeechText.class).getSummary_text()));
        assertTrue(detail.summaryView.getText().toString().contains("第1段语音"));

        list = AppHost.launch(V5SttListActivity.class);
        assertEquals(detail.recording.getName(), ((LocalSpeechText) list.adapter.getItem(0)).getName());
    }

    @Test
    public void auditionRecordsATakeInVoiceModeAndPlaysItBack() throws Exception {
        FakeEarbud bud = connect();
        V5AuditionActivity audition = AppHost.launch(V5AuditionActivity.class);
        audition.findViewById(R.id.record_button).performClick();
        AppHost.waitFor(() -> audition.recorder.running);
        assertEquals(16, bud.voiceChanger);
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
        V5WavListActivity list = AppHost.launch(V5WavListActivity.class);
        list.findViewById(R.id.add).performClick();
        assertEquals(AppConstants.DEVICE_NOT_CONNECTED, toast());
        Robolectric.buildActivity(V5RecordActivity.class, new Intent(app, V5RecordActivity.class).putExtra("record_type", "wav")).setup();
        assertEquals(AppConstants.deviceNotConnected, toast());

        connect();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        list.findViewById(R.id.add).performClick();
        // First the permission screen; refused there, the next try only says so.
        V2PermissionActivity ask = (V2PermissionActivity) AppHost.waitForScreen(list);
        assertEquals("RECORD", ask.permissionType);
        ask.findViewById(R.id.noView).performClick();
        list.findViewById(R.id.add).performClick();
        assertEquals(AppConstants.RECORD_PERMISSION_DENIED, toast());
        V5SttListActivity sttList = AppHost.launch(V5SttListActivity.class);
        sttList.findViewById(R.id.recordButton).performClick();
        assertEquals(AppConstants.NO_RECORD_PERMISSION, toast());
    }

    @Test
    public void aBusyRecordingChannelAsksBeforeRecording() throws Exception {
        FakeEarbud bud = connect();
        bud.voiceStatus = 1;
        V5RecordActivity record = Robolectric.buildActivity(V5RecordActivity.class,
                new Intent(app, V5RecordActivity.class).putExtra("record_type", "wav")).setup().get();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(record.recording);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> record.recording);
    }

    @Test
    public void encryptedRecordingNeedsABoundCardAndAtLeastOneSecond() throws Exception {
        connect();
        V5RecordActivity unbound = Robolectric.buildActivity(V5RecordActivity.class, gdv(2)).setup().get();
        AppHost.waitFor(() -> unbound.tipView.getText().length() > 0);
        assertEquals(unbound.getString(R.string.earphoneNotAuth), unbound.tipView.getText().toString());
        assertFalse(unbound.recording);

        DeviceSession.bind(main);
        ActivityController<V5RecordActivity> controller = Robolectric.buildActivity(V5RecordActivity.class, gdv(2)).setup();
        AppHost.waitFor(() -> controller.get().recording);
        controller.pause();
        assertEquals(controller.get().recordTooShortText, toast());
        assertNull(controller.get().voiceFile);
    }

    @Test
    public void speechToTextNeedsTheNetworkAndADiscardedRecordingLeavesNothing() throws Exception {
        connect();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        V5SttRecordActivity offline = AppHost.launch(V5SttRecordActivity.class);
        assertEquals(AppConstants.MSG_NETWORK_UNAVAILABLE, toast());
        assertFalse(offline.recording);
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf(network).setActiveNetworkInfo(online);
        V5SttRecordActivity stt = AppHost.launch(V5SttRecordActivity.class);
        startService(SpeechRecordServiceV3.class);
        run(1500);
        stt.findViewById(R.id.ll_discard).performClick();
        clickInDialog(R.id.confirm_text);
        assertEquals(AppConstants.MSG_RECORD_CLEARED, toast());
        assertFalse(stt.recording);
        assertEquals(0, LitePal.count(LocalSpeechText.class));
    }
}
