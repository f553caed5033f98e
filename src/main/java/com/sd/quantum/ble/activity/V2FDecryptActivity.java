/*
 * Decrypts one cipher file chosen by path. It checks the file's header, makes sure the device
 * holds the matching scramble seed, asks the connected earbud or BLE device for the file key, then
 * decrypts on a worker thread and records the result. initViews starts the chain either at once or
 * through connectDevice's seven-second retry. verifyAndDecrypt compares the header's 4-byte hash
 * with AppMessage.sm3Key and either calls startDecryption or first applies a matching stored seed
 * whose result arrives in seedCallback. Device replies and decryptor status come back as handler
 * messages on the main looper, and the state field lets a key reply or timeout act only while a
 * request is still PROCESS.
 */
package com.sd.quantum.ble.activity;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.SaveResult;
import com.sd.quantum.ble.table.LocalCipherSeed;
import com.sd.quantum.ble.table.LocalDecryptFile;
import com.sd.quantum.ble.table.LocalFileAdded;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.UUID;

import org.litepal.LitePal;

import unnamed.CardController;
import unnamed.KeyConstants;
import unnamed.FileOpener;
import unnamed.TimeFormatter;
import unnamed.FileDecryptor;
import unnamed.ConnectionCallbackAdapter;
import unnamed.Scheduler;
import unnamed.IoUtils;
import unnamed.FileHashUtils;
import unnamed.DeviceManager;
import unnamed.EarbudController;
import unnamed.FileTypes;
import unnamed.AppMessage;
import unnamed.ConnectionStatus;
import unnamed.FileTypeDetector;
import unnamed.SeedScrambler;
import unnamed.BleGattClient;
import unnamed.LogHelper;
import unnamed.EventBus;
import unnamed.AppConstants;
import unnamed.OperationResult;
import unnamed.ResultCallback;
import unnamed.ImgSyListener;
import unnamed.CipherFileFormat;
import unnamed.DeviceState;
import unnamed.DecryptState;
import unnamed.BleConnector;
import unnamed.BluetoothState;
import unnamed.SerialCallback;
import unnamed.FileUtils;
import unnamed.FileHeader;

public class V2FDecryptActivity extends BaseActivity {
    public V5UpgradeProgress progressBar;
    public TextView statusView;
    public TextView fileNameView;

    public TextView openButton;
    public TextView shareButton;
    /**
     * Guards the key request: startDecryption sets PROCESS, the first key reply moves it to
     * SUCCESS and the timeout to TIMEOUT, and each of those acts only while it is still PROCESS.
     */
    public DecryptState state = DecryptState.IDLE;
    /**
     * Path the decryptor reads from; copied from saveResult in startDecryption, so it stays empty
     * until a key request has been made.
     */
    public String sourcePath = "";
    public SaveResult saveResult;
    /**
     * Decrypted file path from the what-300 message; saveDecryptRecord may replace it with a
     * renamed path, and openDecryptedFile opens whatever it holds when clicked.
     */
    public String outputPath;
    public Runnable timeoutTask = null;
    /**
     * Delay in milliseconds before timeoutTask marks a still-pending key request as TIMEOUT.
     */
    public int timeoutMillis = 6000;
    /**
     * uuid of the LocalFileAdded row for the output, set by saveAddedFile and passed to
     * FileOpener.
     */
    public String fileUuid = "";
    public FileHeader fileHeader;
    /**
     * Whether the seed being applied came from a file header's hash; only then does a successful
     * seedCallback go on to startDecryption, so restoring the earlier seed with false requests no
     * second key.
     */
    public boolean seedFromFile = true;
    /**
     * Main-looper handler so worker-thread and device callbacks can touch views; codes: 1000
     * verify a SaveResult, 200 failure, 500 file name, 300 finished output path, 400 progress in
     * arg1, 2000 key bytes from the device.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 1000:
                    final SaveResult filepath = (SaveResult) message.obj;
                    verifyAndDecrypt(filepath);
                    break;
                case 200:
                    if (statusView != null) {
                        statusView.setText(AppConstants.DECRYPT_FAILED);
                        break;
                    }
                    break;
                case 500:
                    if (fileNameView != null) {
                        fileNameView.setText(String.valueOf(message.obj));
                        break;
                    }
                    break;
                case 300:
                    outputPath = (String) message.obj;
                    if (statusView != null) {
                        statusView.setText(AppConstants.DECRYPT_DONE);
                    }
                    if (openButton != null) {
                        openButton.setVisibility(View.VISIBLE);
                    }
                    if (FileTypes.isSupportedFile(outputPath) && shareButton != null) {
                        shareButton.setVisibility(View.VISIBLE);
                    }
                    // The earlier seed is restored before the record is saved; the open button
                    // reads outputPath only when clicked, so it picks up any rename
                    // saveDecryptRecord makes.
                    applySeedIfReady();

                    saveDecryptRecord();

                    break;
                case 400:
                    if (progressBar != null) {
                        progressBar.setProgress(message.arg1);
                    }
                    if (statusView != null) {
                        statusView.setText("解码进度" + message.arg1 + "%");
                    }
                    break;
                case 2000:
                    // The timeout runnable is not removed; moving state to SUCCESS is what makes
                    // it do nothing when it runs, and a second reply for the same request finds
                    // SUCCESS and starts no second decryption.
                    resetLastActivity(false);
                    if (state == DecryptState.PROCESS) {
                        setState(DecryptState.SUCCESS);
                        final byte[] key = (byte[]) message.obj;
                        decryptInBackground(key);
                    }
                    if (statusView != null) {
                        statusView.setText(AppConstants.PROCESSING);
                        break;
                    }
                    break;
            }
        }
    };
    /**
     * True means no seed request is pending. applySeed clears it and seedCallback sets it back; a
     * callback arriving while it is already true is treated as stale.
     */
    public boolean seedLoading = true;
    /**
     * Set once any seed has been applied on this screen; together with cipherSeed it lets
     * applySeedIfReady restore the earlier seed after decryption.
     */
    public boolean seedReady = false;
    /**
     * Seed matching AppMessage.sm3Key before the file's seed was applied, loaded by
     * loadCipherSeed; null when none matched or the lookup failed.
     */
    public LocalCipherSeed cipherSeed = null;
    /**
     * Shown when no stored seed matches the file's hash; initViews replaces it with the localized
     * string when that loads.
     */
    public String errorText = "扰码错误，请与发送者联系获取扰码后前往“扰码设置”中添加";
    public String seedUuid = "";
    public String seedContent = "";
    public String seedName = "";
    public final SerialCallback seedCallback = new SerialCallback() {
        @Override
        public void onSerialResult(final int i, final String s) {
            if (!seedLoading) {
                seedLoading = true;
                resetLastActivity(true);
                if (i == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The placeholder that applySeed substitutes for an empty seed marks
                            // the default seed, which gets type "1" and the default SM3 hash; any
                            // other seed is type "3", which startDecryption maps to cipher source
                            // 3.
                            final boolean equals = "earbud_default@".equals(seedContent);
                            //TYPE
                            AppMessage.cipherType = (equals ? "1" : "3");
                            AppMessage.cipherUuid = seedUuid;
                            //CONTENT
                            AppMessage.cipherContent = seedContent;
                            //NAME
                            AppMessage.cipherName = seedName;

                            if (equals) {
                                //SM3
                                AppMessage.sm3Key = AppMessage.defaultSm3;
                            }
                            // All three hold only on the verifyAndDecrypt path; the restore from
                            // applySeedIfReady passes false and stops here.
                            if (fileHeader != null && saveResult != null && seedFromFile) {
                                startDecryption(saveResult, fileHeader);
                            }
                        }
                    });
                    CardController.onStaleResult();
                } else {
                    showMessage(s, true);
                }
            } else {
                CardController.onStaleResult();
            }
        }
    };

    /**
     * Runs 2 s after applySeed; if seedLoading is still false no result has arrived, so the
     * processing overlay is cleared and a timeout is shown.
     */
    private void checkSeedLoaded() {
        if (!seedLoading) {
            resetLastActivity(true);
            showMessage(AppConstants.REQUEST_TIMEOUT, true);
        }
    }

    /**
     * Sends the cipher command with the header's 16-byte encrypt key over GATT; the int named
     * sourcePath carries the cipher source code, and 2 is the same value the earbud path passes.
     */
    public static void sendCipherRequest(final BleGattClient bleGattClient, final int sourcePath, FileHeader fileHeader) {
        bleGattClient.sendCommand(KeyConstants.CIPHER_COMMAND, sourcePath, 2, fileHeader.getEncryptKey());
    }

    /**
     * Runs 7 s after connectDevice starts; if the link is still down the screen closes with an
     * error.
     */
    private void startDecryptFlow() {
        if (DeviceManager.isConnected()) {
            dispatchDecrypt();
        } else {
            exitWithError();
        }
    }



    /**
     * A failed lookup is logged and cipherSeed keeps its previous value.
     */
    public final void loadCipherSeed() {
        try {
            cipherSeed = SeedScrambler.findSeedByHash(AppMessage.sm3Key);
        } catch (Exception ex) {
            LogHelper.logError(ex);
        }
    }

    public final void openDecryptedFile() {
        FileOpener.open(this, outputPath, fileUuid);
    }

    // Header layout: identity(4) version(2) encrypt key(16) sm3(4)
    public final FileHeader readFileHeader(final String s) {
        // The header ends at byte 26 and the buffer has 24 spare bytes; a missing file, one
        // shorter than 26 bytes or a read error returns a header with no fields set.
        final int n = 26;
        final FileHeader fileHeader = new FileHeader();
        final File file = new File(s);
        final byte[] array = new byte[n + 24];
        if (!file.exists()) {
            return fileHeader;
        }
        if (file.length() < n) {
            return fileHeader;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // One read fills up to 50 bytes; bytes 6 to 21 become the 16-byte encrypt key and 22
            // to 25 the 4-byte hash compared with AppMessage.sm3Key.
            if (fis.read(array) != -1) {
                fileHeader.setIdentity(Arrays.copyOfRange(array, 0, 4));
                fileHeader.setVersion(Arrays.copyOfRange(array, 4, 6));
                fileHeader.setEncryptKey(Arrays.copyOfRange(array, 6, 22));
                fileHeader.setSm3(Arrays.copyOfRange(array, 22, 26));
            }
        } catch (Exception ex) {
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return fileHeader;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Does nothing unless a seed was applied on this screen and an earlier seed was found; the
     * restore passes false so seedCallback starts no further decryption.
     */
    public final void applySeedIfReady() {
        if (!seedReady || cipherSeed == null) {
            return;
        }
        applySeed(cipherSeed, false);
    }

    /**
     * Starts one seed request: the seed's fields are cached for seedCallback, seedLoading is
     * cleared to mark it pending, and a 2 s check reports a timeout if no result arrives.
     */
    public final void applySeed(LocalCipherSeed seed, boolean seedFromFile) {
        if (!DeviceManager.isConnected()) {
            showMessage(AppConstants.DEVICE_NOT_CONNECTED, false);
            return;
        }
        String content = seed.getSeed_content();
        String name = seed.getSeed_name();
        seedUuid = seed.getUuid();
        seedContent = content;
        seedName = name;
        seedLoading = false;
        this.seedFromFile = seedFromFile;
        if (seedFromFile) {
            startActivityWithRecord(V2FDecryptActivity.this, AppConstants.PROCESSING, false, false);
        }
        // new Handler() binds to the calling thread's looper, so applySeed has to run on a looper
        // thread such as the main thread.
        new Handler().postDelayed(() -> checkSeedLoaded(), 2000);
        seedReady = true;
        // seedContent was cached above, so an empty seed reaches seedCallback as this placeholder,
        // which selects the default type and hash.
        if (TextUtils.isEmpty(seedContent)) {
            seedContent = "earbud_default@";
        }
        SeedScrambler.applySeed(seed, seedCallback);
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.v2f_decrypt_main);
        progressBar = findViewById(R.id.fn_ay);
        fileNameView = findViewById(R.id.fn_db);
        statusView = findViewById(R.id.fn_ek);
        openButton = findViewById(R.id.fn_be);
        shareButton = findViewById(R.id.fn_ei);
        openButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        openButton.setOnClickListener(this);
        findViewById(R.id.fn_ag).setOnClickListener(this);
        try {
            errorText = getString(R.string.gn_file_not_cipher);
        } catch (Exception ee) {
        }
        final String filePath = getIntent().getStringExtra("file_path");

        final String i = FileUtils.getFileName(filePath);
        fileNameView.setText(i);
        // Wraps the intent path so both the direct and the reconnect path hand the same SaveResult
        // to dispatchDecrypt.
        saveResult = new SaveResult(true, "", filePath);
        // A connection whose ConnectionStatus.state is 0 is treated like none and goes through
        // connectDevice.
        if (DeviceManager.isConnected() && ConnectionStatus.state != 0) {
            dispatchDecrypt();
        } else {
            showMessage(AppConstants.CONNECTING_DEVICE, false);
            connectDevice();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.fn_ag:
                finish();
                break;
            case R.id.fn_be:
                openDecryptedFile();
                break;
        }
    }

    /**
     * cipherSeed is loaded before the file's seed is looked up, so the seed active before this
     * file can be restored once decryption finishes.
     */
    public final void loadSeedFromBytes(byte[] bytes) {
        loadCipherSeed();
        LocalCipherSeed seed = SeedScrambler.findSeedByHash(bytes);
        if (seed == null) {
            showMessage(errorText, false);
        } else {
            applySeed(seed, true);
        }
    }

    /**
     * Runs the decryptor off the main thread and forwards its status codes as handler messages: 5
     * progress, -2 failure, 6 done with the output path, 4 as message 100.
     */
    public final void decryptInBackground(final byte[] array) {
        new Thread() {
            @Override
            public void run() {
                FileDecryptor.decryptFile(V2FDecryptActivity.this, sourcePath, FileTypes.stripExtension(FileUtils.getFileName(sourcePath)), array, new ImgSyListener() {
                    @Override
                    public void onStatus(final int i, final String errorMessage, final int progress, final String outputPath) {
                        if (i == 4) {
                            Message.obtain(handler, 100).sendToTarget();
                        } else if (i == 5) {
                            Message.obtain(handler, 400, progress, progress).sendToTarget();
                        } else if (i == -2) {
                            Message.obtain(handler, 200, errorMessage).sendToTarget();
                        } else if (i == 6) {
                            Message.obtain(handler, 300, outputPath).sendToTarget();
                        }
                    }
                });
            }
        }.start();
    }

    public final void exitWithError() {
        showMessage(AppConstants.DEVICE_NOT_CONNECTED, true);
        finish();
    }

    /**
     * Sends the key request for the header and arms the timeout; the header's seed must already be
     * active, which verifyAndDecrypt or seedCallback ensure before calling.
     */
    public final void startDecryption(SaveResult saveResult, FileHeader fileHeader) {
        int cipherSource;
        if (!DeviceManager.isConnected()) {
            showMessage(AppConstants.DEVICE_NOT_CONNECTED, false);
            return;
        }
        // PROCESS is set before the request goes out so the what-2000 reply is accepted.
        setState(DecryptState.PROCESS);
        sourcePath = saveResult.filepath;

        // Maps AppMessage.cipherType to the device's cipher source code: "3" gives 3, "4" gives 5, and
        // anything else gives 1.
        if ("3".equals(AppMessage.cipherType)) {
            cipherSource = 3;
        } else if ("4".equals(AppMessage.cipherType)) {
            cipherSource = 5;
        } else {
            cipherSource = 1;
        }


        // State 1 uses the earbud controller and sends at once; any other state uses the GATT
        // client, needs Bluetooth on and sends after 500 ms. If no controller or client exists
        // nothing is sent and the timeout below reports it.
        if (ConnectionStatus.state == 1) {
            startActivityWithRecord(this, AppConstants.PROCESSING, false, false);
            EarbudController connectedDevice = EventBus.getQtilManager().getEarbudController();
            if (connectedDevice != null) {
                connectedDevice.setKeyAResultCallback(responseListener);
                connectedDevice.sendFrame(KeyConstants.CIPHER_COMMAND, cipherSource, 2, fileHeader.getEncryptKey());
            }
        } else {
            if (!BluetoothState.enabled) {
                showMessage(AppConstants.BLUETOOTH_DISABLED, true);
                return;
            }

            startActivityWithRecord(this, AppConstants.PROCESSING, false, false);
            final BleGattClient instance = BleGattClient.getInstance();
            if (instance != null) {
                instance.setReplyListenerC(responseListener);
                final int finalCipherSource = cipherSource;
                Scheduler.scheduleDelayed(500, () -> {
                    sendCipherRequest(instance, finalCipherSource, fileHeader);
                });
            }
        }
        // After timeoutMillis a request still in PROCESS becomes TIMEOUT, so a later key reply is
        // ignored by the what-2000 case.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (state == DecryptState.PROCESS) {
                    setState(DecryptState.TIMEOUT);
                    showMessage(AppConstants.REQUEST_TIMEOUT, false);
                    resetLastActivity(false);
                }
            }
        };
        handler.postDelayed(timeoutTask, timeoutMillis);
    }
    /**
     * States 1 and 2 both verify the file, 2 only with Bluetooth on; any other state closes the
     * screen.
     */
    public final void dispatchDecrypt() {
        switch (ConnectionStatus.state) {
            case 1:
                verifyAndDecrypt(saveResult);
                break;
            case 2:
                if (!BluetoothState.enabled) {
                    showMessage(AppConstants.BLUETOOTH_DISABLED, false);
                    break;
                } else {
                    verifyAndDecrypt(saveResult);
                    break;
                }
            default:
                exitWithError();
                break;
        }
    }
    public final synchronized void setState(final DecryptState state) {
        this.state = state;
    }

    /**
     * Persists the result in LocalDecryptFile keyed by source path and output hash (SHA-256 stored
     * in md5_hex), then links it in LocalFileAdded; any exception is only logged.
     */
    public final void saveDecryptRecord() {
        try {
            // When the detected type gives a new name, outputPath follows it, so the hash and the
            // records use the renamed file.
            Pair<Boolean, String> pair = FileTypeDetector.renameWithDetectedExtension(outputPath);
            if ((boolean) pair.first) {
                outputPath = (String) pair.second;
            }
            final String b3 = FileHashUtils.sha256File(outputPath);
            File file = new File(outputPath);

            new StringBuilder().append("解密后MD5：").append(b3)
                    .append("文件是否存在：").append(file.exists())
                    .append("是否是文件：").append(file.isFile());
            String filepath = saveResult.filepath;
            LocalDecryptFile localDecryptFile = LitePal.where("src_path = ? and md5_hex = ? ",
                    filepath, b3).findFirst(LocalDecryptFile.class);
            String createTime = TimeFormatter.now();
            // Same source and same decrypted content is a repeat: the old output is deleted and
            // the row points at the new one, keeping its uuid so the LocalFileAdded row is reused.
            if (localDecryptFile == null) {
                String afterUuid = UUID.randomUUID().toString().replaceAll("-", "");
                localDecryptFile = new LocalDecryptFile();
                localDecryptFile.setCreate_time(createTime).setCreate_time(createTime);
                localDecryptFile.setSrc_path(filepath).setMd5_hex(b3).setDecrypt_path(outputPath);
                localDecryptFile.setUuid(afterUuid);
                localDecryptFile.save();
                saveAddedFile(afterUuid, outputPath);
            } else {
                String uuid = localDecryptFile.getUuid();
                FileUtils.deleteFile(localDecryptFile.getDecrypt_path());
                localDecryptFile.setUpdate_time(createTime).setDecrypt_path(outputPath).save();
                saveAddedFile(uuid, outputPath);
            }

            final int count = LitePal.count(LocalDecryptFile.class);

            // Only images and videos are handed to the media scanner so they show up in the media
            // store.
            if (FileTypes.isImage(outputPath) || FileTypes.isVideo(outputPath)) {
                MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
            }
        } catch (Exception ex) {
            LogHelper.logError(ex);
        }
    }

    /**
     * Accepts only results with handle type 2 whose mark is the cipher command; the result bytes
     * are the file key, posted to the main thread as what 2000.
     */
    public final ResultCallback responseListener = new ResultCallback() {
        @Override
        public void onOperationResult(final OperationResult operationResult) {
            if (operationResult.getHandleType() == 2 && Arrays.equals(operationResult.getMark(), KeyConstants.CIPHER_COMMAND)) {
                Message.obtain(handler, 2000, operationResult.getResult()).sendToTarget();
            }
        }
    };

    /**
     * Seeds are synced from the device once it reports CONNECTED; the 7 s post then retries the
     * flow whether or not that happened.
     */
    public final void connectDevice() {
        BleConnector.connect(this, new ConnectionCallbackAdapter() {
            @Override
            public void onResult(DeviceState.Status oldState, DeviceState.Status newState, int i, String str) {
                if (newState == DeviceState.Status.CONNECTED) {
                    SeedScrambler.syncFromDevice(V2FDecryptActivity.this);
                }
            }
        });
        handler.postDelayed(() -> startDecryptFlow(), 7000);
    }

    /**
     * Rejects files whose first 4 bytes are not the cipher magic. If the header's hash equals the
     * active sm3Key the key is requested at once, otherwise the seed for that hash is applied
     * first and seedCallback resumes with the stored fileHeader.
     */
    public final void verifyAndDecrypt(SaveResult saveResult) {
        FileHeader fileHeader = readFileHeader(saveResult.filepath);
        if (!Arrays.equals(CipherFileFormat.MAGIC, fileHeader.getIdentity())) {
            showMessage("非加密文件", false);
            return;
        }
        this.fileHeader = fileHeader;
        if (Arrays.equals(AppMessage.sm3Key, fileHeader.getSm3())) {
            startDecryption(saveResult, fileHeader);
        } else {
            loadSeedFromBytes(fileHeader.getSm3());
        }
    }

    /**
     * Keyed by the decrypt record's uuid in shared_uuid, so repeated decryptions of the same
     * content update one row with the new path and name.
     */
    public final void saveAddedFile(String newUuid, String newPath) {
        String now = TimeFormatter.now();
        LocalFileAdded localFileAdded = LitePal.where("shared_uuid = ?", newUuid).findFirst(LocalFileAdded.class);
        if (localFileAdded == null) {
            localFileAdded = new LocalFileAdded();
            localFileAdded.setShared_uuid(newUuid).
                    setCreate_time(now).setUpdate_time(now).setUuid(UUID.randomUUID().toString().replaceAll("-", ""))
                    .setPath(newPath)
                    .setName(FileUtils.getFileName(newPath)).save();
        } else {
            localFileAdded.setName(FileUtils.getFileName(newPath)).setPath(newPath)
                    .setUpdate_time(now).save();
        }
        V2FDecryptActivity.this.fileUuid = localFileAdded.getUuid();
    }
}
