/*
 * Both directions run through send, which asks the earbud for a key and passes the answer to a
 * continuation. encryptText builds the body first, lets the earbud wrap the fresh text key, then
 * seals and assembles the message. encryptData parses a message, has the earbud unwrap its key,
 * then decrypts and checks the tag and the expiry. requestId and waiting are shared by all
 * requests, so only the newest one can take an answer or a timeout. The timeouts run on the main
 * looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Encrypts and decrypts short texts with the earbud's current cipher (default key, seed or meeting
 * key), which never leaves the earbud.
 * <p>
 * Each text gets a fresh 16-byte text key. The earbud wraps and unwraps that key through the
 * framed command 0x70 (EarbudController.sendFrame) under the key TEXT_COMMAND, which its answers
 * echo (they reach EarbudController's resultCallback): operation 1 turns the text key into its
 * 16-byte wrapped form, operation 2 turns a wrapped key back into the text key, the same way an
 * encrypted file's key is unwrapped. The text itself is encrypted here with the text key
 * (CipherUtils, SM4). The bytes of a message (version 1), which TextCodec writes as a V7 text:
 * <pre>
 * version(1) | cipher source(1) | wrapped key(16) | SM4(text key, body)
 * body = flags(1: bit 0 show, bit 1 read aloud) | expiry(8, ms since 1970, 0 = none)
 *        | SM3 tag of the text(4) | text (UTF-8)
 * </pre>
 * Results go to ResultCallback.onResult(status, subStatus, input, cipherText, plainText, show,
 * play): 1/1 encrypted, 1/2 decrypted, 700 encrypt timeout or message expired, 1001 message of a
 * newer version, 1002 earbud not connected, no answer, or a message it cannot decrypt (altered).
 */
public class CipherManager {

    public interface ResultCallback {
        void onResult(int status, int subStatus, String input, String cipherText, String plainText,
                      boolean show, boolean play);
    }

    /** The key of the text requests in the 0x70 frame; not KEY_A (file keys) nor KEY_B. */
    public static final byte[] TEXT_COMMAND = new byte[]{0x00, 0x00, 0x00, 0x03};

    /**
     * Byte 0 of every message. Decryption rejects any other value, reporting 1001 when it is
     * higher.
     */
    public static final int VERSION = 1;

    public static final int OPERATION_ENCRYPT = 1;

    public static final int OPERATION_DECRYPT = 2;

    public static final long TIMEOUT_MS = 3000;

    public static final CipherManager instance = new CipherManager();

    /**
     * Timeout callbacks are posted here, so a timeout result is always delivered on the main
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final SecureRandom random = new SecureRandom();

    /** Counts the requests, so an answer or a timeout of an older one is dropped. */
    public int requestId = 0;

    /**
     * Set by send and cleared by take, so whichever of answer or timeout comes second is dropped.
     */
    public boolean waiting = false;

    public static CipherManager getInstance() {
        return instance;
    }

    /**
     * Encrypts the text; the V7 text goes to the callback as cipherText.
     */
    public void encryptText(String text, Context context, ResultCallback callback) {
        // Each message gets its own random text key, which leaves the app only as the clear input
        // to the earbud's wrap.
        final byte[] textKey = new byte[16];
        random.nextBytes(textKey);
        final int source = cipherSource();
        final byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        // For example, show on with read-aloud off gives 1, and both on give 3.
        int flags = (SettingsHelper.isTextDecryptShowText(context) ? 1 : 0)
                | (SettingsHelper.isTextDecryptPlayVoice(context) ? 2 : 0);
        long limit = SettingsHelper.getTextEncryptLimit(context);
        // A positive limit sets an absolute deadline, for example now + 60000 ms; 0 or a negative
        // limit means no expiry.
        long expiry = limit > 0 ? System.currentTimeMillis() + limit : 0;
        // 13 = 1 flag byte + 8 expiry bytes + 4 tag bytes, so a 5-byte text gives an 18-byte body.
        final byte[] body = ByteBuffer.allocate(13 + textBytes.length)
                .put((byte) flags)
                .putLong(expiry)
                .put(ChecksumUtils.checksum(textBytes))
                .put(textBytes)
                .array();
        // The earbud receives the clear text key and answers with its wrapped form. This
        // continuation runs only for a 16-byte answer with code 1, and a timeout reports 700.
        send(OPERATION_ENCRYPT, source, textKey, callback, wrappedKey -> {
            // PKCS#7 turns an 18-byte body into 32 sealed bytes.
            byte[] sealed = CipherUtils.encrypt(textKey, body);
            // 18 = version + source + 16-byte wrapped key, so 32 sealed bytes make a 50-byte
            // message.
            byte[] message = ByteBuffer.allocate(18 + sealed.length)
                    .put((byte) VERSION)
                    .put((byte) source)
                    .put(wrappedKey)
                    .put(sealed)
                    .array();
            String cipherText = TextCodec.buildV7Content(message);
            // input and plainText both carry the original text.
            callback.onResult(1, 1, text, cipherText, text, (flags & 1) != 0, (flags & 2) != 0);
        }, 700);
    }

    /**
     * Decrypts the bytes of a V7 text (TextCodec.parseV7Content); the text goes to the callback as
     * plainText.
     */
    public void encryptData(Context context, byte[] data, ResultCallback callback) {
        // 34 = the 18-byte header plus at least one 16-byte SM4 block.
        if (data == null || data.length < 18 + 16) {
            callback.onResult(1002, 0, "", "", "", false, false);
            return;
        }
        int version = data[0] & 0xFF;
        if (version != VERSION) {
            // Since VERSION is 1, only version 0 counts as lower and gets 1002.
            callback.onResult(version > VERSION ? 1001 : 1002, 0, "", "", "", false, false);
            return;
        }
        // The source comes from the message, so decryption asks for the cipher recorded at
        // encryption, not the one in use now.
        int source = data[1] & 0xFF;
        byte[] wrappedKey = Arrays.copyOfRange(data, 2, 18);
        byte[] sealed = Arrays.copyOfRange(data, 18, data.length);
        // Here a timeout reports 1002, unlike 700 on the encrypt side.
        send(OPERATION_DECRYPT, source, wrappedKey, callback, textKey -> {
            byte[] body;
            try {
                // A length that is not whole blocks, or bad padding, throws
                // IllegalArgumentException in CipherUtils and is reported as 1002.
                body = CipherUtils.decrypt(textKey, sealed);
            } catch (IllegalArgumentException e) {
                callback.onResult(1002, 0, "", "", "", false, false);
                return;
            }
            // A body under 13 bytes cannot hold the flags, expiry and tag.
            if (body.length < 13) {
                callback.onResult(1002, 0, "", "", "", false, false);
                return;
            }
            ByteBuffer buffer = ByteBuffer.wrap(body);
            int flags = buffer.get() & 0xFF;
            long expiry = buffer.getLong();
            byte[] tag = new byte[4];
            buffer.get(tag);
            byte[] textBytes = new byte[buffer.remaining()];
            buffer.get(textBytes);
            // The tag catches a body that unpadded correctly but whose text does not match.
            if (!Arrays.equals(tag, ChecksumUtils.checksum(textBytes))) {
                callback.onResult(1002, 0, "", "", "", false, false);
                return;
            }
            // Expiry is checked after the tag, so an altered message reports 1002 rather than 700.
            if (expiry != 0 && System.currentTimeMillis() > expiry) {
                callback.onResult(700, 0, "", "", "", false, false);
                return;
            }
            String text = new String(textBytes, StandardCharsets.UTF_8);
            callback.onResult(1, 2, "", "", text, (flags & 1) != 0, (flags & 2) != 0);
        }, 1002);
    }

    public interface KeyResult {
        void onKey(byte[] key);
    }

    /**
     * Sends one key request to the earbud and hands the 16-byte key of its answer on; no earbud,
     * a refusal or no answer within TIMEOUT_MS reports 1002 (a timeout reports timeoutStatus).
     */
    public synchronized void send(int operation, int source, byte[] key, ResultCallback callback,
                                  KeyResult result, int timeoutStatus) {
        // Raising the counter makes every earlier id stale, so an older answer or timeout is
        // ignored.
        final int id = ++requestId;
        // A controller is only fetched when ConnectionStatus.state is 1.
        EarbudController controller = ConnectionStatus.state == 1
                ? EventBus.getQtilManager().getEarbudController() : null;
        if (controller == null) {
            waiting = false;
            callback.onResult(1002, 0, "", "", "", false, false);
            return;
        }
        waiting = true;
        // Answers for another key, for another operation, or for an id already taken return
        // without any callback.
        controller.setResultCallback(operationResult -> {
            if (!Arrays.equals(operationResult.getMark(), TEXT_COMMAND)
                    || operationResult.getHandleType() != operation || !take(id)) {
                return;
            }
            byte[] answer = operationResult.getResult();
            // Success needs code 1 and exactly 16 bytes, the size of a text key and of a wrapped
            // key.
            if (operationResult.getResultCode() != 1 || answer == null || answer.length != 16) {
                LogHelper.logWarn("text cipher refused: " + operationResult);
                callback.onResult(1002, 0, "", "", "", false, false);
                return;
            }
            result.onKey(answer);
        });
        // The answer filter is registered before the frame goes out, so an early answer still
        // finds it.
        controller.sendFrame(TEXT_COMMAND, source, operation, key);
        // The timeout is armed after sending, and whichever of answer or timeout calls take first
        // wins.
        handler.postDelayed(() -> {
            if (take(id)) {
                callback.onResult(timeoutStatus, 0, "", "", "", false, false);
            }
        }, TIMEOUT_MS);
    }

    /**
     * True once for the request still waiting with this id.
     */
    public synchronized boolean take(int id) {
        // For example, request 5 is sent and then request 6; the late answer to 5 has id 5, which
        // is not 6, so it returns false.
        if (!waiting || id != requestId) {
            return false;
        }
        waiting = false;
        return true;
    }

    /**
     * The earbud's code for the cipher in use (as for file keys): 3 a seed, 5 a meeting key, 1 the
     * default key.
     */
    public static int cipherSource() {
        // A literal's equals also handles a null cipherType: "3" gives 3, "4" gives 5, and
        // anything else, null included, gives 1.
        if ("3".equals(AppMessage.cipherType)) {
            return 3;
        }
        if ("4".equals(AppMessage.cipherType)) {
            return 5;
        }
        return 1;
    }
}
