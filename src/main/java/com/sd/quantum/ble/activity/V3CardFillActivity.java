/*
 * Drives a key-fill session between a connected earbud and a remote service, with every step
 * triggered by the previous step's callback. Pressing start installs a raw listener. The earbud's
 * init reply installs a key listener. The key it returns starts a server chain: card report,
 * login, protection request, fill-key request and end-of-fill notice. The settings block is then
 * sent to the earbud, followed by the queued cipher packets one at a time. Progress is tracked
 * from packet acknowledgements. The callbacks share earbudKey, the card id fields, fillInfo, the
 * static packet count and packetQueue, which is guarded by queueLock.
 */
package com.sd.quantum.ble.activity;

import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.zfill.response.ApplyEccBlobResponse;
import com.sd.quantum.ble.modelv.zfill.response.ApplyEccBlobResponseBody;
import com.sd.quantum.ble.modelv.zfill.response.ApplyFillKeyResponse;
import com.sd.quantum.ble.modelv.zfill.response.ApplyFillKeyResponseBody;
import com.sd.quantum.ble.modelv.zfill.response.InformEndFillResponse;
import com.sd.quantum.ble.modelv.zfill.response.ReportCardInfoResponse;
import com.sd.quantum.ble.modelv.zfill.response.UserLoginResponse;
import com.sd.quantum.ble.modelv.zfill.response.UserLoginResponseData;
import com.sd.quantum.ble.sm2.SM2Key;
import com.sd.quantum.ble.sm2.ByteUtil;
import com.sd.quantum.ble.widget.V5UpgradeProgress;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.FillKeyApi;
import unnamed.ByteUtils;
import unnamed.LogHelper;
import unnamed.RecordingState;
import unnamed.SettingsHelper;
import unnamed.RawResponseListener;
import unnamed.EarbudSettings;
import unnamed.EarbudController;
import unnamed.DeviceListener;
import unnamed.CardReportClient;
import unnamed.KeyCallback;
import unnamed.AppConstants;
import unnamed.ErrorCodes;
import unnamed.CardIdProvider;
import unnamed.ConnectionStatus;
import unnamed.PairingConfig;
import unnamed.InformEndFillClient;
import unnamed.PairListener;
import unnamed.EventBus;
import unnamed.EccBlobApi;
import unnamed.UserLoginApi;

/**
 * Each flow step logs a digit prefix (0 to 5) into logView, so the log shows how far the chain got
 * before it stopped.
 */
public class V3CardFillActivity extends BaseActivity {

    /**
     * Receives the step log; startFill clears it at the start of each run.
     */
    public TextView logView;
    public TextView startView;
    public V5UpgradeProgress progressView;
    /**
     * Read from settings in initView; accountId is sent with the card report and the login, and
     * userName with the login and the final report.
     */
    public String accountId, userName;
    /**
     * Hex text built by keyCallback and sent as-is to the fill-key request, so it must be set
     * before applyFillKey runs.
     */
    public String earbudKey = "";
    /**
     * Static, so the value is shared by every instance of this screen; initPacketInfo resets it to
     * 46 on each initView.
     */
    public static int packetCount = 46;
    /**
     * Two-byte big-endian form of packetCount, here {0x00, 0x2E}, used as the settings block
     * deviceId.
     */
    public static byte[] packetCountBytes = new byte[]{0x00, (byte) 46};
    public byte[] cardIdBytes = new byte[4];
    public String earbudCardIdStr = "";
    /**
     * Holds the packets still to send; it is filled by buildPackets and drained one poll at a time
     * by prepareCallback and sendCallback.
     */
    public final Queue<PairingConfig> packetQueue = new LinkedList<>();
    public final Object queueLock = new Object();
    /**
     * Receives the earbud's public key and turns it into earbudKey, then starts the server chain.
     */
    public final KeyCallback keyCallback = new KeyCallback() {
        @Override
        public void onBytesReceived(byte[] key) {
            // A null key stops the flow here; the start button stays hidden.
            if (key == null) {
                LogHelper.logError("耳机返回的加密密钥格式不对" + ByteUtil.bytes2HexString(key));
                return;
            }

            // Longer replies are cut to their first 64 bytes, so a 70-byte reply is accepted while
            // a 40-byte one fails the check below.
            if (key.length > 64) {
                key = ByteUtils.copyRange(key, 0, 64);
            }
            if (key.length != 64) {
                LogHelper.logError("耳机返回的加密密钥格式不对" + ByteUtil.bytes2HexString(key));
                return;
            }
            String xKey = "000100000000000000000000000000000000000000000000000000000000000000000000";
            String p = ByteUtil.bytes2HexString(ByteUtils.copyRange(key, 0, 32)).toUpperCase();
            String zero = "0000000000000000000000000000000000000000000000000000000000000000";
            String q = ByteUtil.bytes2HexString(ByteUtils.copyRange(key, 32, 32)).toUpperCase();
            // The 64 bytes are split into two 32-byte halves as uppercase hex. The result is the
            // fixed prefix, then the first half, then 64 zero hex digits, then the second half.
            earbudKey = xKey + p + zero + q;
            appendLog("0向耳机申请Key成功");
            reportCardInfo();
        }
    };
    /**
     * Answers sendSettingsBlock; a result of 1 means the earbud accepted the settings, so the
     * first queued packet is sent and sendCallback takes over the rest.
     */
    public final DeviceListener prepareCallback = new DeviceListener() {
        @Override
        public void onDeviceResult(int result) {
            if (result == 1) {
                if (!packetQueue.isEmpty()) {
                    sendPacket(packetQueue.poll());
                } else {
                    appendLog("处理网络请求的内容失败5");
                }
            } else {
                // Any other result shows its mapped error and brings back the start button so the
                // user can retry.
                showTip(ErrorCodes.getMessageForCode(result), true);
                setStartVisible(true);
            }
        }
    };
    /**
     * First listener installed by startFill; it only checks the earbud's init status and then
     * swaps in keyCallback for the key reply.
     */
    public final RawResponseListener initCallback = new RawResponseListener() {
        @Override
        public void onRawResponse(byte[] answer) {
            // An empty reply counts as result 0, which takes the failure branch.
            int result = answer.length > 0 ? answer[0] & 0xFF : 0;
            if (result == 1) {
                // 耳机初始化成功，注册密钥回调
                EarbudController connection = EventBus.getQtilManager().getEarbudController();

                // The connection is checked again because it may have dropped since startFill.
                if (connection == null || connection.getState() != RecordingState.STARTED) {
                    showTip(AppConstants.NOT_READY, true);
                    return;
                }
                connection.setRawListener(keyCallback);
                appendLog("0耳机初始化成功");
            } else {
                appendLog("0耳机初始化失败" + result);
                showTip(ErrorCodes.getMessageForCode(result), true);
                setStartVisible(true);
            }
        }
    };


    /**
     * Builds the view and prepares per-visit state before any fill starts; the card id and packet
     * count must be ready before the callbacks read them.
     */
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_v3fill);
        logView = findViewById(R.id.tv_log);
        progressView = findViewById(R.id.progress_native_bar);
        startView = findViewById(R.id.tv_start);
        findViewById(R.id.iv_back).setOnClickListener(this);
        startView.setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        //准备工作
        accountId = SettingsHelper.getAccountToken(this);
        userName = SettingsHelper.getUserAccount(this);
        //每次进入本页面都重新生成密钥对
        SM2Key.generateKeyPair();
        loadCardId();//获取卡号
        initPacketInfo();//生成充注的时候分包的信息
    }

    /**
     * UI 显示
     */
    public final void appendLog(String log) {
        // Posts to the UI thread so any callback, whatever thread it runs on, can log; text is
        // dropped if the view is not bound yet.
        if (logView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logView.append("\n");
                    logView.append(log);
                }
            });
        }
    }

    /**
     * 申请保护
     */
    public final void applyEccBlob(String accountId, String authToken) {
        // The accountId parameter receives the report id passed down from userLogin, and that id
        // is forwarded unchanged to the later steps.
        EccBlobApi.apply(authToken, accountId, new EccBlobApi.Callback() {
            @Override
            public void onResponse(String code, String message, ApplyEccBlobResponse data) {
                if ("200".equals(code) && data != null) {
                    appendLog("3申请保护成功");
                    ApplyEccBlobResponseBody body = data.getData();
                    // Without a body there is no apply token, so the chain stops silently after
                    // the success log.
                    if (body != null) {
                        applyFillKey(accountId, authToken, body.getApply_token());
                    }
                } else {
                    appendLog("3申请保护异常" + code + "  " + message);
                }
            }
        });
    }

    /**
     * Turns the server's cipher into the settings block and the packet queue, then reports the end
     * of the fill. Both must exist before informEndFill's success sends them.
     */
    public final void applyFillKey(String id, String authToken, String apply_token) {
        // 4. 申请充注密钥
        FillKeyApi.applyFillKey(authToken, apply_token, id, earbudKey, new FillKeyApi.ApplyFillKeyCallback() {
            @Override
            public void onResult(String code, String message, ApplyFillKeyResponse data) {
                try {
                    if ("200".equals(code)) {
                        appendLog("4申请成功");
                        ApplyFillKeyResponseBody body = data.getData();
                        if (body != null) {
                            String enc_key_cipher = body.getEnc_key_cipher();
                            // Decoded hex must be at least 165 bytes for the slices below; a short
                            // or malformed value ends in the catch, which only logs.
                            byte[] byteValueEnc_key_cipher = ByteUtil.hexString2Bytes(enc_key_cipher);
                            fillInfo = new EarbudSettings();
                            fillInfo.header = cardIdBytes;
                            fillInfo.deviceId = getPacketCountBytes();
                            // userId, token and serial are the 32-byte slices at offsets 32, 96
                            // and 128; offsets 0 and 64 are not used.
                            fillInfo.userId = ByteUtils.copyRange(byteValueEnc_key_cipher, 32, 32);
                            fillInfo.token = ByteUtils.copyRange(byteValueEnc_key_cipher, 96, 32);
                            fillInfo.serial = ByteUtils.copyRange(byteValueEnc_key_cipher, 128, 32);
                            // 第 160 字节的类型决定最后一段的长度
                            int type = byteValueEnc_key_cipher[160] & 0xFF;
                            // A type byte of 0x10 takes 16 bytes from offset 164; any other value
                            // takes 32.
                            if (type == 0x10)//for test platform
                                fillInfo.key = ByteUtils.copyRange(byteValueEnc_key_cipher, 164, 16);
                            else
                                fillInfo.key = ByteUtils.copyRange(byteValueEnc_key_cipher, 164, 32);
                            String log = type == 0x10 ? "可能是测试平台" : "可能是运营平台";
                            appendLog(log);
                            // Packets are built before the end-of-fill notice, so the queue is
                            // full by the time the earbud acknowledges the settings block.
                            buildPackets(body.getKey_cipher());
                            informEndFill(id, authToken, apply_token);
                        }
                    } else {
                        appendLog("4申请异常：" + code + "  msg  " + message);
                    }
                } catch (Exception e) {
                    // Any failure while parsing stops the chain; the start button is not restored
                    // here.
                    LogHelper.logError("applyFillKey结果处理异常");
                    LogHelper.logError(e);
                }
            }
        });
    }

    /**
     * Splits the hex key_cipher into packetCount packets of 224 bytes. The last packet takes
     * whatever remains.
     */
    public final void buildPackets(String key_cipher) {
        synchronized (queueLock) {
            // Clearing first drops packets left over from an earlier run; a null key_cipher leaves
            // the queue empty.
            packetQueue.clear();
            if (key_cipher != null) {
                key_cipher = key_cipher.trim();
                byte[] bytes = ByteUtil.hexString2Bytes(key_cipher);
                int length = bytes.length;
                int size = 224;//packet size 224
                // With 46 packets, indices 0 to 44 cover bytes 0 to 10079. If the decoded cipher
                // is 10208 bytes, the last packet starts at 10080 and holds 128 bytes.
                for (int i = 0; i < packetCount; i++) {
                    boolean isLast = i == packetCount - 1;
                    size = isLast ? size = length - i * 224 : 224;
                    int start = (i * 224);
                    // The length byte counts 16-byte blocks: 224 gives 14, and a 128-byte tail
                    // gives 8.
                    int len = (size / 16);
                    byte[] fragment = ByteUtils.copyRange(bytes, start, size);
                    // The index is written as two big-endian bytes, so packet 45 carries {0x00,
                    // 0x2D}.
                    PairingConfig packet = new PairingConfig(encodePacketIndex(i), new byte[]{(byte) len}, fragment);
                    packetQueue.add(packet);
                }
            }
        }
    }

    /**
     * Its success is the point where the device side begins; on failure nothing is sent to the
     * earbud.
     */
    public final void informEndFill(String id, String id2, String apply_token) {
        InformEndFillClient.informEndFill(id2, apply_token, id, new InformEndFillClient.EndFillCallback() {
            @Override
            public void onResult(String code, String message, InformEndFillResponse data) {
                if ("200".equals(code)) {
                    appendLog("5上报结束成功");
                    // fillInfo is only set when applyFillKey received a body, so a bodiless reply
                    // sends nothing.
                    if (fillInfo != null) {//发送充注信息到耳机
                        EarbudController connection = EventBus.getQtilManager().getEarbudController();
                        if (connection != null)
                            connection.sendSettingsBlock(fillInfo, prepareCallback);
                    }
                } else {
                    appendLog("5上报结束异常：" + code + "  msg  " + message);
                }
            }
        });
    }

    /**
     * The card id is kept both as the hex string, used to build the report id, and as the decoded
     * bytes, used as the settings header.
     */
    public final void loadCardId() {
        cardIdBytes = ByteUtil.hexString2Bytes(earbudCardIdStr = CardIdProvider.getCardId());
    }

    /**
     * Resets the shared static count and its byte form together so they cannot disagree.
     */
    public final void initPacketInfo() {
        packetCount = 46;
        packetCountBytes = new byte[]{0, (byte) packetCount};
    }

    /**
     * First server step, run from keyCallback; its success leads to userLogin with the same report
     * id.
     */
    public final void reportCardInfo() {
        //先上报卡信息
        //QB200 + 卡号
        int mode = ConnectionStatus.budGeneration.get();
        // Generation 0x02 gets the "QB200" prefix and every other value gets "GDBP", so card
        // "1A2B" becomes "QB2001A2B" or "GDBP1A2B".
        boolean isQY = mode == 0X02;
        String reportId = isQY ? "QB200" + earbudCardIdStr : "GDBP" + earbudCardIdStr;
        // Stored globally so sendCallback can report the same id after the last packet.
        AppConstants.cardReportId = reportId;
        CardReportClient.reportCard(accountId, reportId, new CardReportClient.CardReportCallback() {
            @Override
            public void onResult(String code, String message, ReportCardInfoResponse data) {
                // Code "523" is treated like "200" and lets the flow continue.
                if ("200".equals(code) || "523".equals(code)) {
                    userLogin(reportId);
                    appendLog("1上报成功");
                } else {
                    appendLog("1上报异常" + code + "  " + message);
                }
            }
        });
    }

    /**
     * Entry point from the start button; it only installs initCallback, and the earbud's reply
     * drives everything after that.
     */
    public final void startFill() {
        logView.setText("");
        if (!checkReadyState()) {
            return;
        }
        EarbudController connection = EventBus.getQtilManager().getEarbudController();

        if (connection != null && connection.getState() == RecordingState.STARTED) {
            //注册manager获取耳机发过来的消息
            connection.setRawResponseListener(initCallback);
            // The start button stays hidden until a failure branch or the completion path calls
            // setStartVisible(true).
            setStartVisible(false);
        } else {
            showTip(AppConstants.NOT_READY, false);
        }
    }

    @Override
    public void onViewClick(View view, int id) {
        if (id == R.id.tv_start)
            startFill();

    }

    /**
     * Acknowledgements come back through sendCallback, which sends the next packet, so only one
     * packet is in flight at a time.
     */
    public final void sendPacket(PairingConfig packet) {
        EarbudController connection = EventBus.getQtilManager().getEarbudController();
        if (connection != null)
            connection.sendPairingRequest(packet, sendCallback);
    }

    /**
     * Each acknowledgement with result 1 advances the progress bar and sends the next packet. Any
     * other result sends nothing more and leaves the queue as it is.
     */
    public final PairListener sendCallback = new PairListener() {
        @Override
        public void onPair(int index, int result) {
            synchronized (queueLock) {
                if (result == 1) {
                    // Progress counts packets done, so acknowledging index 22 reports 23.
                    int process = index + 1;

                    updateProgress(process);
                    if (!packetQueue.isEmpty()) {
                        PairingConfig packet = packetQueue.poll();
                        sendPacket(packet);
                    } else {
                        // An empty queue after an acknowledgement marks the whole fill as done.
                        appendLog("充注完成");
                        showTip("充注完成", true);
                        // The final report uses userName instead of accountId, and its response is
                        // ignored.
                        CardReportClient.reportCard(userName, AppConstants.cardReportId, (code, message, data) -> {
                        });
                    }

                }
            }
        }

    };

    /**
     * Built by applyFillKey and read by informEndFill; it stays null until a fill-key body
     * arrives.
     */
    public EarbudSettings fillInfo = null;

    public final void updateProgress(int process) {
        if (progressView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Percentage of packetCount, so 23 of 46 packets shows 50.
                        progressView.setProgress((process / (float) packetCount) * 100);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Start button and progress bar are always shown opposite each other: true shows the button
     * and false shows the bar.
     */
    public final void setStartVisible(boolean resume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startView.setVisibility(resume ? View.VISIBLE : View.GONE);
                    progressView.setVisibility(resume ? View.GONE : View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Second server step; the auth token from its body is what applyEccBlob and the later requests
     * use.
     */
    public final void userLogin(String reportId) {
        //用户认证
        UserLoginApi.login(accountId, userName, reportId, new UserLoginApi.LoginCallback() {
            @Override
            public void onResult(String code, String message, UserLoginResponse data) {
                if ("200".equals(code)) {
                    UserLoginResponseData body = data.getData();
                    appendLog("2认证成功");
                    if (body != null) {
                        // The report id, not accountId, is passed on as the id for the remaining
                        // requests.
                        applyEccBlob(reportId, body.getAuth_token());
                    }
                } else {
                    appendLog("2认证异常" + code + "  " + message);
                }
            }
        });
    }

    /**
     * Returns the shared array itself, so fillInfo.deviceId and packetCountBytes refer to the same
     * bytes.
     */
    public static byte[] getPacketCountBytes() {
        return packetCountBytes;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 300 gives {0x01, 0x2C}.
     */
    public static byte[] encodePacketIndex(int pkt) {
        byte[] data = new byte[2];

        data[0] = (byte) ((pkt >> 8) & 0xff);
        data[1] = (byte) (pkt & 0xff);

        return data;
    }


}
