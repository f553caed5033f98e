/*
 * Runs one write at a time through shared static state. begin claims the write and stores the
 * callback and account; sendPage and onPageResult step through pages, while clearSeeds sends a
 * single clear when there is nothing to upload. Each send bumps sendCount and arms a timeout tied
 * to that count. finish or onTimeout then releases pending and records the outcome in SyncState.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.sd.quantum.ble.gaia.data.ScrambleData;
import com.sd.quantum.ble.table.LocalCipherSeed;

import java.util.List;

/**
 * Writes the account's seed list to the earbud, which keeps one list per account.
 * <ul>
 * <li>uploadSeeds: the list in pages of 4 seeds (SeedScrambler.splitScrambleData), one GAIA
 * command 0x14 (EarbudController.sendPayload20) per page, each sent after the earbud acknowledged
 * the one before with status 1 (reply 0x14: status, 2-byte page index). The earbud replaces the
 * account's list with the pages it receives.</li>
 * <li>clearSeeds: command 0x16 (sendPayload22) with the 12-byte account; reply 0x16: status and
 * the 12-byte account.</li>
 * </ul>
 * A write that gets no answer within 3 s counts as not connected. Every failed write counts in
 * SyncState; once it is locked, nothing is sent. After a list was written, it is read back from
 * the earbud (ScrambleLoader), which tells the screens through the callbacks they registered there.
 * One write runs at a time.
 */
public class CipherSync {

    public static final long TIMEOUT_MS = 3000;

    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set in begin, and used for every later result of that write.
     */
    public static CipherCallback callback;

    /**
     * null marks a clear in progress and non-null a page upload, so each result handler ignores
     * the other's answers.
     */
    public static List<ScrambleData> pages;

    /** The page waiting for its acknowledgement; each send makes the earlier timeouts void. */
    public static int sentIndex;

    /**
     * Raised by every send and by finish, so an armed timeout only fires when nothing has happened
     * since it was armed.
     */
    public static int sendCount;

    public static boolean pending = false;

    public static String account = "";

    public static synchronized void uploadSeeds(String userAccount, List<LocalCipherSeed> seeds, CipherCallback cb) {
        // A null or empty list is written as a clear of the account.
        if (seeds == null || seeds.isEmpty()) {
            clearSeeds(userAccount, cb);
            return;
        }
        EarbudController controller = begin(userAccount, cb);
        if (controller == null) {
            return;
        }
        pages = SeedScrambler.splitScrambleData(seeds, userAccount);
        sentIndex = 0;
        // The page index in the reply is ignored; progress is tracked by sentIndex alone.
        controller.setVoiceTypeListener((status, index, message) -> onPageResult(status, message));
        sendPage(controller);
    }

    public static synchronized void clearSeeds(String userAccount, CipherCallback cb) {
        EarbudController controller = begin(userAccount, cb);
        if (controller == null) {
            return;
        }
        pages = null;
        controller.setCipherListener((status, data, message) -> onClearResult(status, message));
        controller.sendPayload22(SeedScrambler.toFixed12Bytes(userAccount));
        scheduleTimeout();
    }

    /**
     * Checks the lock and the link; returns the controller to write to, or null after telling the
     * callback why nothing is sent.
     */
    public static EarbudController begin(String userAccount, CipherCallback cb) {
        // A second write while one is pending is refused, not queued, and is not counted as a
        // failure.
        if (pending) {
            cb.onNotAllowed();
            return null;
        }
        if (SyncState.isLocked(userAccount)) {
            cb.onNotAllowed();
            return null;
        }
        EarbudController controller = ConnectionStatus.state == 1
                ? EventBus.getQtilManager().getEarbudController() : null;
        if (controller == null) {
            // A missing link counts as a failed write before the callback hears of it.
            SyncState.markFailed();
            cb.onConnectFailed();
            return null;
        }
        callback = cb;
        account = userAccount;
        pending = true;
        return controller;
    }

    public static void sendPage(EarbudController controller) {
        // sentIndex must be below pages.size(); onPageResult checks this before each further send.
        controller.sendPayload20(pages.get(sentIndex).getData());
        scheduleTimeout();
    }

    public static void scheduleTimeout() {
        final int count = ++sendCount;
        // For example, count 3 is armed, the page is acknowledged and the next page arms 4;
        // timeout 3 then finds 3, not 4, and does nothing.
        handler.postDelayed(() -> onTimeout(count), TIMEOUT_MS);
    }

    public static synchronized void onTimeout(int count) {
        if (pending && count == sendCount) {
            pending = false;
            SyncState.markFailed();
            callback.onConnectFailed();
        }
    }

    public static synchronized void onPageResult(int status, String message) {
        if (!pending || pages == null) {
            return;
        }
        if (status != 1) {
            finish(false, message);
            return;
        }
        sentIndex++;
        if (sentIndex < pages.size()) {
            EarbudController controller = EventBus.getQtilManager().getEarbudController();
            // If the controller is gone, nothing is sent, but the last armed timeout still matches
            // and reports onConnectFailed.
            if (controller != null) {
                sendPage(controller);
            }
            return;
        }
        finish(true, "");
        // The earbud's list is the one to show: read it back.
        SeedLoadCallback loadCallback = ScrambleLoader.getLoadCallback();
        // finish has already reported success before the read-back. Without a registered load
        // callback, an empty one is passed.
        ScrambleLoader.load(account, loadCallback != null ? loadCallback : (code, msg) -> {
        });
    }

    public static synchronized void onClearResult(int status, String message) {
        // A non-null pages means a page upload is pending, so a clear answer is not its result.
        if (!pending || pages != null) {
            return;
        }
        finish(status == 1, message);
    }

    public static void finish(boolean success, String message) {
        pending = false;
        // Bumping the count here voids the timeout of the last send.
        sendCount++;
        if (success) {
            SyncState.markSynced();
        } else {
            SyncState.markFailed();
        }
        // pending is already false, so the callback may start a new write.
        callback.onResult(success, message);
    }
}
