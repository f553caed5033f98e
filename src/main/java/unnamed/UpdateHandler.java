/*
 * Runs a firmware upgrade over the UPGRADE channel. startUpdate loads the file and connects,
 * onResponse sends the first SYNC_REQ, and onMessage answers each device message by sending the
 * next request, streaming DATA chunks or posting a question that confirm answers. The running
 * Upgrade lives in the static field current and the live plugin in instance, so the static confirm
 * and abort, and each plugin made after the device restarts, all work on the same state. The
 * rebooting flag lets the link drop during that restart without failing, and onStarted reconnects
 * so the sync resumes at the device's resume point. Progress, states and chunk sizes all go out
 * through publisher.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SizeInfo;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The plugin of the UPGRADE feature and the firmware upgrade it runs (the upgrade protocol of
 * Qualcomm devices). Commands of the feature: 0 connects the upgrade, 1 disconnects it, 2 carries
 * an upgrade message to the device; notification 0 carries an upgrade message from the device.
 * An upgrade message is an op code (1 byte), the length of its data (2 bytes, big-endian) and the
 * data.
 * <pre>
 * phone                          device
 * SYNC_REQ [file id 4]        -> SYNC_CFM [resume point 1][file id 4][version 1]
 * START_REQ                   -> START_CFM [status 1, 0 = ok][battery 2]
 * START_DATA_REQ              -> DATA_BYTES_REQ [bytes 4][bytes to skip 4]
 * DATA [last 1][file bytes]...   (until the bytes asked are sent; DATA_BYTES_REQ again for more)
 * IS_VALIDATION_DONE_REQ      -> IS_VALIDATION_DONE_CFM [wait ms 2] (ask again after it) or
 *                                TRANSFER_COMPLETE_IND   (the user confirms TRANSFER_COMPLETE)
 * TRANSFER_COMPLETE_RES [0]   .. the device restarts on the new firmware, the link comes back:
 * SYNC_REQ, START_REQ         -> IN_PROGRESS_IND         (the user confirms IN_PROGRESS)
 * IN_PROGRESS_RES [0]         -> COMMIT_REQ              (the user confirms COMMIT)
 * COMMIT_CFM [0]              -> COMPLETE_IND
 * </pre>
 * ERROR_WARN_IND [code 2] reports an error; code 0x81 (the device holds part of another file) asks
 * the user (WARNING_FILE_IS_DIFFERENT) and goes on after ERROR_WARN_RES [code 2]; any other code
 * ends the upgrade. ABORT_REQ -> ABORT_CFM stops it. The upgrade outlives the plugin, which is made
 * again when the link comes back after the restart.
 */
public class UpdateHandler extends NotificationRegistration {

    /**
     * Command ids of the feature. The notification id shares 0 with UPGRADE_CONNECT, but
     * onNotification and onResponse check them on different packets, so they do not clash.
     */
    public static final int UPGRADE_CONNECT = 0;
    public static final int UPGRADE_DISCONNECT = 1;
    public static final int UPGRADE_CONTROL = 2;
    public static final int UPGRADE_DATA_NOTIFICATION = 0;

    /**
     * Op codes go in the first byte of each message built by sendMessage; onMessage handles only
     * the device-side ones it switches on and drops the rest.
     */
    public static final int START_REQ = 0x01;
    public static final int START_CFM = 0x02;
    public static final int DATA_BYTES_REQ = 0x03;
    public static final int DATA = 0x04;
    public static final int ABORT_REQ = 0x07;
    public static final int ABORT_CFM = 0x08;
    public static final int TRANSFER_COMPLETE_IND = 0x0B;
    public static final int TRANSFER_COMPLETE_RES = 0x0C;
    public static final int IN_PROGRESS_IND = 0x0D;
    public static final int IN_PROGRESS_RES = 0x0E;
    public static final int COMMIT_REQ = 0x0F;
    public static final int COMMIT_CFM = 0x10;
    public static final int ERROR_WARN_IND = 0x11;
    public static final int COMPLETE_IND = 0x12;
    public static final int SYNC_REQ = 0x13;
    public static final int SYNC_CFM = 0x14;
    public static final int START_DATA_REQ = 0x15;
    public static final int IS_VALIDATION_DONE_REQ = 0x16;
    public static final int IS_VALIDATION_DONE_CFM = 0x17;
    public static final int ERROR_WARN_RES = 0x1F;

    /** The error code that asks whether to replace a partly sent other file. */
    public static final int WARN_SYNC_ID_IS_DIFFERENT = 0x81;

    /**
     * resume() treats 1 to 5 specially; 0 and any value it does not list restart the upload from
     * byte 0.
     */
    public static final int RESUME_START = 0;
    public static final int RESUME_PRE_VALIDATE = 1;
    public static final int RESUME_PRE_REBOOT = 2;
    public static final int RESUME_POST_REBOOT = 3;
    public static final int RESUME_COMMIT = 4;
    public static final int RESUME_POST_COMMIT = 5;

    /** Bytes of a DATA message besides the file bytes: op code, length, last-packet flag. */
    public static final int DATA_OVERHEAD = 4;

    /** The largest payload of a frame before the device agrees to the length extension. */
    public static final int DEFAULT_MAX_PAYLOAD = 254;

    /**
     * One dispatcher serves every plugin; the static block below registers it once, when the class
     * loads.
     */
    public static final UpgradeEventDispatcher publisher = new UpgradeEventDispatcher();

    /** The running upgrade, null when none. */
    public static volatile Upgrade current;

    /** The plugin of the current link. */
    public static volatile UpdateHandler instance;

    static {
        EventBus.getPublicationManager().register(publisher);
    }

    /**
     * One upgrade: the file, where the upload is, and the question waiting for an answer.
     */
    public static final class Upgrade {
        public final UpdateOptions options;
        public final byte[] file;
        public final byte[] fileId;
        /**
         * Next file byte to send; sendData moves it by skips and sent chunks and keeps it within
         * the file length.
         */
        public int position = 0;
        public int resumePoint = RESUME_START;
        /**
         * The question waiting for the user; confirm acts only when it is handed this same value.
         */
        public UpgradeConfirmation pending;
        /**
         * Echoed back in ERROR_WARN_RES once WARNING_FILE_IS_DIFFERENT is accepted.
         */
        public int pendingErrorCode;
        /** The device restarts on the new firmware: the link comes back. */
        public boolean rebooting = false;

        public Upgrade(UpdateOptions options, byte[] file, byte[] fileId) {
            this.options = options;
            this.file = file;
            this.fileId = fileId;
        }
    }

    public UpdateHandler(Transport transport) {
        super(ChannelType.UPGRADE, transport);
    }

    /**
     * Starts an upgrade with the file of the options.
     */
    public void startUpdate(Context context, UpdateOptions options) {
        // The whole file is held in memory. An unreadable location or an empty file ends with
        // FILE_ERROR before any Upgrade exists, leaving current as it was.
        byte[] file;
        // RuntimeException is caught too, so a null stream from the resolver, which readAll would
        // dereference, also ends as FILE_ERROR.
        try (InputStream input = context.getContentResolver().openInputStream(options.getFileLocation())) {
            file = readAll(input);
        } catch (IOException | RuntimeException e) {
            publisher.sendUpgradeFail(new UpgradeFail(UpgradeErrorStatus.FILE_ERROR, null));
            return;
        }
        if (file.length == 0) {
            publisher.sendUpgradeFail(new UpgradeFail(UpgradeErrorStatus.FILE_ERROR, null));
            return;
        }
        // Replaces any earlier upgrade; the id is worked out once here and sent in every SYNC_REQ,
        // also after the restart.
        current = new Upgrade(options, file, fileIdOf(file));
        publishState(UpgradeState.INITIALISATION);
        // The SYNC_REQ goes out only when the response to this command reaches onResponse.
        sendCommand(UPGRADE_CONNECT);
    }

    /**
     * Answers the question the device asked.
     *
     * @return false when no upgrade waits for that answer.
     */
    public static boolean confirm(UpgradeConfirmation confirmation, ConfirmationOption option) {
        // Both statics are read once, so the checks and the sends below use the same objects even
        // if another thread changes the fields.
        Upgrade upgrade = current;
        UpdateHandler handler = instance;
        if (upgrade == null || handler == null || upgrade.pending != confirmation) {
            return false;
        }
        // Cleared before acting, so a second answer to the same question returns false.
        upgrade.pending = null;
        // CANCEL to any question aborts the whole upgrade.
        if (option == ConfirmationOption.CANCEL) {
            abort();
            return true;
        }
        switch (confirmation) {
            case WARNING_FILE_IS_DIFFERENT:
                // The code goes back as two big-endian bytes, 0x81 as {0x00, 0x81}; a new SYNC_REQ
                // then lets the device start over with this file.
                handler.sendMessage(ERROR_WARN_RES, new byte[]{(byte) (upgrade.pendingErrorCode >> 8), (byte) upgrade.pendingErrorCode});
                handler.sendMessage(SYNC_REQ, upgrade.fileId);
                break;
            case TRANSFER_COMPLETE:
                // Set before the response is sent, so that onStopped and fail do not treat the
                // link drop during the device's restart as a failure.
                upgrade.rebooting = true;
                handler.sendMessage(TRANSFER_COMPLETE_RES, new byte[]{0});
                publishState(UpgradeState.VERIFICATION);
                break;
            case IN_PROGRESS:
                handler.sendMessage(IN_PROGRESS_RES, new byte[]{0});
                break;
            case COMMIT:
                handler.sendMessage(COMMIT_CFM, new byte[]{0});
                break;
        }
        return true;
    }

    /**
     * Stops the running upgrade.
     */
    public static void abort() {
        Upgrade upgrade = current;
        UpdateHandler handler = instance;
        if (upgrade == null) {
            return;
        }
        // With a started link the device is asked to abort and the upgrade ends on ABORT_CFM;
        // otherwise it ends here without telling the device.
        if (handler != null && handler.getState() == RecordingState.STARTED) {
            handler.sendMessage(ABORT_REQ, new byte[0]);
        } else {
            end(UpgradeState.ABORTED);
        }
    }

    @Override
    public void onStarted() {
        // Each new plugin takes over instance, so confirm and abort reach the current link.
        instance = this;
        Upgrade upgrade = current;
        if (upgrade != null && upgrade.rebooting) {
            // The device is back on its new firmware: the upgrade goes on where it is.
            upgrade.rebooting = false;
            // The connect response leads to SYNC_REQ and START_REQ again, and the device's resume
            // point then picks the post-restart step in resume.
            sendCommand(UPGRADE_CONNECT);
        }
    }

    @Override
    public void onStopped() {
        // Left alone when a newer plugin has already replaced it.
        if (instance == this) {
            instance = null;
        }
        Upgrade upgrade = current;
        // A drop during the restart keeps the upgrade; any other drop ends it with NOT_CONNECTED.
        if (upgrade != null && !upgrade.rebooting) {
            publisher.sendUpgradeFail(new UpgradeFail(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR, Reason.NOT_CONNECTED));
            end(UpgradeState.ABORTED);
        }
    }

    @Override
    public void onNotification(BinaryMessage notification) {
        if (notification.getCommand() == UPGRADE_DATA_NOTIFICATION) {
            onMessage(notification.getData());
        }
    }

    @Override
    public void onResponse(DataMessage response, CommandPacket sent) {
        Upgrade upgrade = current;
        // Only the connect response starts the sync; responses to sent upgrade messages are
        // ignored.
        if (response.getCommand() == UPGRADE_CONNECT && upgrade != null) {
            sendMessage(SYNC_REQ, upgrade.fileId);
        }
    }

    @Override
    public void onError(ErrorPacket error, CommandPacket sent) {
        // The packet's status code becomes a Reason and is then handled like a transport failure.
        fail(Reason.valueOf(error.getStatusCode()));
    }

    @Override
    public void onFailed(Packet packet, Reason reason) {
        fail(reason);
    }

    private void fail(Reason reason) {
        Upgrade upgrade = current;
        // Failures during the restart are ignored, so the upgrade survives until the link comes
        // back.
        if (upgrade == null || upgrade.rebooting) {
            return;
        }
        publisher.sendUpgradeFail(new UpgradeFail(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR, reason));
        end(UpgradeState.ABORTED);
    }

    public final void onMessage(byte[] message) {
        Upgrade upgrade = current;
        // Needs at least the op code and the two length bytes. The length field is not checked,
        // and data is everything after byte 3.
        if (upgrade == null || message.length < 3) {
            return;
        }
        int opCode = message[0] & 0xFF;
        byte[] data = ByteUtils.copyFrom(message, 3);
        switch (opCode) {
            case SYNC_CFM:
                // A SYNC_CFM without data counts as a fresh start.
                upgrade.resumePoint = data.length > 0 ? data[0] & 0xFF : RESUME_START;
                sendMessage(START_REQ, new byte[0]);
                break;
            case START_CFM:
                // Status 0 means accepted; a START_CFM without a status byte is also taken as
                // accepted.
                if (data.length > 0 && data[0] != 0) {
                    publisher.sendUpgradeFail(new UpgradeFail(UpgradeErrorStatus.DEVICE_ERROR, null));
                    end(UpgradeState.ABORTED);
                } else {
                    resume(upgrade);
                }
                break;
            case DATA_BYTES_REQ:
                // Two big-endian ints follow: bytes to send, then bytes to skip. A shorter message
                // sends nothing.
                if (data.length >= 8) {
                    sendData(upgrade, readInt(data, 0), readInt(data, 4));
                }
                break;
            case IS_VALIDATION_DONE_CFM:
                // The device's wait in ms is kept before asking again; without one, the next
                // request is scheduled with 0 delay.
                int delay = data.length >= 2 ? ByteUtils.readUnsignedShort(data, 0) : 0;
                EventBus.getTaskManager().scheduleDelayed(() -> sendMessage(IS_VALIDATION_DONE_REQ, new byte[0]), delay);
                break;
            case TRANSFER_COMPLETE_IND:
                ask(upgrade, UpgradeState.VALIDATION, UpgradeConfirmation.TRANSFER_COMPLETE);
                break;
            case IN_PROGRESS_IND:
                ask(upgrade, UpgradeState.VERIFICATION, UpgradeConfirmation.IN_PROGRESS);
                break;
            case COMMIT_REQ:
                ask(upgrade, UpgradeState.VERIFICATION, UpgradeConfirmation.COMMIT);
                break;
            case COMPLETE_IND:
                // The channel is released and current cleared before COMPLETE is published.
                sendCommand(UPGRADE_DISCONNECT);
                end(UpgradeState.COMPLETE);
                break;
            case ABORT_CFM:
                sendCommand(UPGRADE_DISCONNECT);
                end(UpgradeState.ABORTED);
                break;
            case ERROR_WARN_IND:
                // -1 stands for a code too short to read. It is not 0x81, so it ends the upgrade
                // and is echoed back as {0xFF, 0xFF}.
                int code = data.length >= 2 ? ByteUtils.readUnsignedShort(data, 0) : -1;
                if (code == WARN_SYNC_ID_IS_DIFFERENT) {
                    upgrade.pendingErrorCode = code;
                    ask(upgrade, UpgradeState.INITIALISATION, UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT);
                } else {
                    // current stays set after the failure event, until ABORT_CFM ends the upgrade.
                    sendMessage(ERROR_WARN_RES, new byte[]{(byte) (code >> 8), (byte) code});
                    publisher.sendUpgradeFail(new UpgradeFail(UpgradeErrorStatus.DEVICE_ERROR, null));
                    sendMessage(ABORT_REQ, new byte[0]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs after an accepted START_CFM and chooses the next step from the resume point of the last
     * SYNC_CFM.
     */
    private void resume(Upgrade upgrade) {
        switch (upgrade.resumePoint) {
            case RESUME_PRE_VALIDATE:
                publishState(UpgradeState.VALIDATION);
                sendMessage(IS_VALIDATION_DONE_REQ, new byte[0]);
                break;
            case RESUME_PRE_REBOOT:
                ask(upgrade, UpgradeState.VALIDATION, UpgradeConfirmation.TRANSFER_COMPLETE);
                break;
            case RESUME_POST_REBOOT:
            case RESUME_COMMIT:
            case RESUME_POST_COMMIT:
                // The device goes on by itself: IN_PROGRESS_IND, COMMIT_REQ or COMPLETE_IND.
                publishState(UpgradeState.VERIFICATION);
                break;
            default:
                // Starting over resets position, so the device's first DATA_BYTES_REQ counts from
                // byte 0.
                upgrade.position = 0;
                publisher.sendUpgradeProgress(new UpgradeProgress(UpgradeState.UPLOAD, null, 0));
                sendMessage(START_DATA_REQ, new byte[0]);
                break;
        }
    }

    /**
     * Sends the bytes the device asked for, after skipping the ones it does not want.
     */
    private void sendData(Upgrade upgrade, int bytes, int skip) {
        // The chunk size is recomputed and published again for every DATA_BYTES_REQ.
        int chunk = chunkSize(upgrade.options);
        // Example: with a 1000-byte file, position 0, skip 100, bytes 500 and chunk 250, this
        // sends bytes 100 to 349 and 350 to 599, neither flagged last, leaving position at 600.
        upgrade.position = Math.min(upgrade.file.length, upgrade.position + skip);
        int end = Math.min(upgrade.file.length, upgrade.position + bytes);
        while (upgrade.position < end) {
            int size = Math.min(chunk, end - upgrade.position);
            // Flagged last only on the chunk that reaches the end of the file, not the end of this
            // request.
            boolean last = upgrade.position + size >= upgrade.file.length;
            byte[] data = ByteUtils.concat(new byte[]{(byte) (last ? 1 : 0)},
                    ByteUtils.copyRange(upgrade.file, upgrade.position, size));
            sendMessage(DATA, data);
            upgrade.position += size;
            // Percent of the whole file, e.g. 600 of 1000 bytes gives 60.0.
            publisher.sendUpgradeProgress(new UpgradeProgress(UpgradeState.UPLOAD, null,
                    100.0 * upgrade.position / upgrade.file.length));
        }
        // Once the whole file is out, validation polling starts without waiting for another
        // request.
        if (upgrade.position >= upgrade.file.length) {
            publishState(UpgradeState.VALIDATION);
            sendMessage(IS_VALIDATION_DONE_REQ, new byte[0]);
        }
    }

    /**
     * File bytes per DATA message: the size the options ask for, within what the link takes.
     */
    private int chunkSize(UpdateOptions options) {
        ProtocolManager protocol = EventBus.getProtocolManager();
        // Example: protocol version 4 with an optimum of 512 leaves 508 file bytes, so options
        // asking 200 get 200 and options asking 0 get 508. Below version 4 the default gives 250.
        int available = DEFAULT_MAX_PAYLOAD;
        Integer optimum = protocol.sizeCache.get(SizeInfo.OPTIMUM_TX_PACKET_SIZE);
        if (protocol.protocolVersion >= 4 && optimum != null) {
            available = optimum;
        }
        available -= DATA_OVERHEAD;
        int chunk = options.getChunkSize() > 0 ? Math.min(options.getChunkSize(), available) : available;
        publisher.sendChunkSize(ChunkSizeType.AVAILABLE, available);
        publisher.sendChunkSize(ChunkSizeType.CURRENT, chunk);
        return chunk;
    }

    private void ask(Upgrade upgrade, UpgradeState state, UpgradeConfirmation confirmation) {
        // Nothing goes to the device until confirm gets the answer.
        upgrade.pending = confirmation;
        publisher.sendUpgradeProgress(new UpgradeProgress(state, confirmation, 0));
    }

    public final void sendMessage(int opCode, byte[] data) {
        // The header is the op code, then the data length as two big-endian bytes, e.g. 5 data
        // bytes give {op, 0x00, 0x05}.
        byte[] message = new byte[3 + data.length];
        message[0] = (byte) opCode;
        message[1] = (byte) (data.length >> 8);
        message[2] = (byte) data.length;
        System.arraycopy(data, 0, message, 3, data.length);
        sendBytes(UPGRADE_CONTROL, message);
    }

    private static void publishState(UpgradeState state) {
        publisher.sendUpgradeProgress(new UpgradeProgress(state, null, 0));
    }

    private static void end(UpgradeState state) {
        // Cleared before publishing, so listeners of the final state see no running upgrade.
        current = null;
        publishState(state);
    }

    private static int readInt(byte[] data, int offset) {
        // Big-endian, e.g. {0x00, 0x00, 0x01, 0x00} reads as 256.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read gives -1 only at the end of the stream; a read of 0 bytes just loops again.
        while ((count = input.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * The id of a file: the last 4 bytes of its MD5.
     */
    private static byte[] fileIdOf(byte[] file) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(file);
            return ByteUtils.copyRange(md5, md5.length - 4, 4);
        } catch (NoSuchAlgorithmException e) {
            return new byte[4];
        }
    }
}
