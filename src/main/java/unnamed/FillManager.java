/*
 * Runs one card fill as a chain of callbacks. startFill checks the link, makes an SM2 key pair and
 * waits for the earbud's init answer. After that, onInit, onKey, onFillKey, onFillInfo and
 * onPacket each pass control on by installing the next controller listener or making the next
 * service call. Every failure and the final success go through stop.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.activity.V3CardFillActivity;
import com.sd.quantum.ble.modelv.zfill.response.ApplyFillKeyResponse;
import com.sd.quantum.ble.modelv.zfill.response.ApplyFillKeyResponseBody;
import com.sd.quantum.ble.sm2.ByteUtil;
import com.sd.quantum.ble.sm2.SM2Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The card verification of the connected earbud (LoadingDialog): the steps of V3CardFillActivity
 * without its screen. The earbud's init, its public key, the key service (card report, user login,
 * protection, fill key, end of the fill), the fill info to the earbud, its 46 key packets one after
 * the other, the final card report. An earbud whose card is already filled refuses the init with
 * 0x10: there is nothing to fill, the card is verified. Progress goes to the listener as (code,
 * text, percent, stop): 9 a key packet taken, 10 done, any other code with stop an error (an
 * earbud status with its ErrorCodes text, 0 a step the key service refused, with its message).
 */
public class FillManager {

    public interface FillListener {
        void onProgress(int code, String message, float progress, boolean stop);
    }

    /** The link the last fill ran on: a second start on it joins that fill (one fill a connection). */
    public static EarbudController running;

    /** The link whose fill ended: a start joining it only closes its dialog, the end being told once. */
    public static EarbudController ended;

    public final EarbudController controller;
    public final FillListener listener;
    public final String account;
    public final String reportId;
    public final byte[] cardId;
    /**
     * Built by onFillKey from the key cipher and sent one at a time by onPacket, indexed by
     * position.
     */
    public final List<PairingConfig> packets = new ArrayList<>();
    /**
     * authToken from the login and applyToken from the ECC blob apply are both needed by the
     * fill-key and end-of-fill calls.
     */
    public String authToken, applyToken, earbudKey;
    public EarbudSettings fillInfo;

    public FillManager(EarbudController controller, FillListener listener, String account) {
        this.controller = controller;
        this.listener = listener;
        this.account = account;
        String card = CardIdProvider.getCardId();
        cardId = ByteUtil.hexString2Bytes(card);
        // The card id is prefixed by the bud generation, which FeatureManager sets from the
        // device's features; any generation other than 2 gets GDBP.
        reportId = (ConnectionStatus.budGeneration.get() == 2 ? "QB200" : "GDBP") + card;
    }

    public static void startFill(Context context, FillListener listener) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        // Only a started EarbudController can fill; otherwise the listener gets code 0 with stop
        // straight away.
        if (controller == null || controller.getState() != RecordingState.STARTED) {
            listener.onProgress(0, AppConstants.NOT_READY, 0, true);
            return;
        }
        // A start on the link already filling or filled starts nothing; if that fill has ended,
        // only the loading dialog is dismissed.
        if (running == controller) {
            if (ended == controller) {
                LoadingDialog.getDialog().dismiss();
            }
            return;
        }
        running = controller;
        FillManager fill = new FillManager(controller, listener, SettingsHelper.getUserAccount(context));
        SM2Key.generateKeyPair();
        // The first byte of the init answer is read unsigned; an empty answer becomes 0 and takes
        // the error path in onInit.
        controller.setRawResponseListener(answer -> fill.onInit(answer.length > 0 ? answer[0] & 0xFF : 0));
    }

    public void onInit(int result) {
        if (result == 0x10) {
            stop(10, ErrorCodes.getMessageForCode(result));
        } else if (result != 1) {
            stop(result, ErrorCodes.getMessageForCode(result));
        } else {
            // the earbud sends its public key once it is ready
            controller.setRawListener(this::onKey);
        }
    }

    /** The earbud's public key X, Y (64 bytes), sent as the key service's public key blob. */
    public void onKey(byte[] key) {
        if (key.length < 64) {
            // Fewer than 64 bytes cannot hold both 32-byte halves, so the fill stops with status
            // 0x27.
            stop(0x27, ErrorCodes.getMessageForCode(0x27));
            return;
        }
        earbudKey = SM2Key.PREFIX_FILL + ByteUtil.bytes2HexString(Arrays.copyOf(key, 32))
                + SM2Key.CENTER_FILL + ByteUtil.bytes2HexString(Arrays.copyOfRange(key, 32, 64));
        CardReportClient.reportCard(account, reportId, (code, msg, data) -> {
            // Besides 200, code 523 from the card report also lets the fill continue; any other
            // code stops it with code 0.
            if ("200".equals(code) || "523".equals(code)) {
                UserLoginApi.login(account, account, reportId, (code2, msg2, login) -> {
                    if (served(code2, msg2)) {
                        authToken = login.getData().getAuth_token();
                        EccBlobApi.apply(authToken, reportId, (code3, msg3, ecc) -> {
                            if (served(code3, msg3)) {
                                applyToken = ecc.getData().getApply_token();
                                FillKeyApi.applyFillKey(authToken, applyToken, reportId, earbudKey, this::onFillKey);
                            }
                        });
                    }
                });
            } else {
                stop(0, msg);
            }
        });
    }

    /** The fill key: the fill info and the packets are made, then the end of the fill is reported. */
    public void onFillKey(String code, String msg, ApplyFillKeyResponse data) {
        if (!served(code, msg)) {
            return;
        }
        ApplyFillKeyResponseBody body = data.getData();
        byte[] envelope = ByteUtil.hexString2Bytes(body.getEnc_key_cipher());
        fillInfo = new EarbudSettings();
        fillInfo.header = cardId;
        fillInfo.deviceId = V3CardFillActivity.getPacketCountBytes();
        fillInfo.userId = Arrays.copyOfRange(envelope, 32, 64);
        fillInfo.token = Arrays.copyOfRange(envelope, 96, 128);
        fillInfo.serial = Arrays.copyOfRange(envelope, 128, 160);
        // Fields are cut at fixed envelope offsets; the key runs from byte 164 to 180, 16 bytes,
        // when byte 160 is 0x10, and otherwise to 196, 32 bytes.
        fillInfo.key = Arrays.copyOfRange(envelope, 164, (envelope[160] & 0xFF) == 0x10 ? 180 : 196);
        byte[] cipher = ByteUtil.hexString2Bytes(body.getKey_cipher().trim());
        for (int i = 0; i < V3CardFillActivity.packetCount; i++) {
            // Each packet takes 224 bytes except the last, which takes the rest; e.g. 46 packets
            // and a 10,200-byte cipher give a last packet of 10,200 - 45 * 224 = 120 bytes, and a
            // length byte of 120 / 16 = 7.
            int size = i == V3CardFillActivity.packetCount - 1 ? cipher.length - i * 224 : 224;
            packets.add(new PairingConfig(V3CardFillActivity.encodePacketIndex(i), new byte[]{(byte) (size / 16)},
                    Arrays.copyOfRange(cipher, i * 224, i * 224 + size)));
        }
        // The end of the fill is reported to the service before anything goes to the earbud, which
        // then gets the fill info and, if it answers 1, the first packet.
        InformEndFillClient.informEndFill(authToken, applyToken, reportId, (code2, msg2, end) -> {
            if (served(code2, msg2)) {
                controller.sendSettingsBlock(fillInfo, this::onFillInfo);
            }
        });
    }

    public void onFillInfo(int result) {
        if (result == 1) {
            controller.sendPairingRequest(packets.get(0), this::onPacket);
        } else {
            stop(result, ErrorCodes.getMessageForCode(result));
        }
    }

    public void onPacket(int index, int result) {
        if (result != 1) {
            stop(result, ErrorCodes.getMessageForCode(result));
        } else if (index + 1 < packets.size()) {
            // Progress is the share of packets accepted: with 46 packets, accepting index 0
            // reports about 2.17 percent.
            listener.onProgress(9, "", (index + 1) * 100f / packets.size(), false);
            controller.sendPairingRequest(packets.get(index + 1), this::onPacket);
        } else {
            // The final report's answer is ignored.
            CardReportClient.reportCard(account, reportId, (code, msg, data) -> {
            });
            stop(10, AppConstants.SUCCESS_TEXT);
        }
    }

    /** True for a key service success; otherwise the fill stops with its message. */
    public boolean served(String code, String msg) {
        // Any non-200 code stops the fill with code 0, and the false result tells the caller to go
        // no further.
        if (!"200".equals(code)) {
            stop(0, msg);
        }
        return "200".equals(code);
    }

    public void stop(int code, String message) {
        // Set for errors and success alike, so a later startFill on this link only dismisses the
        // dialog.
        ended = controller;
        listener.onProgress(code, message, 100, true);
    }
}
