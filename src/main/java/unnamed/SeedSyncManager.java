/*
 * Reads every LocalCipherSeed row and then picks the earbud call: clearSeeds when the table is
 * empty and force is set, uploadSeeds otherwise. One adapter turns every CipherSync outcome into a
 * success flag and a message.
 */
package unnamed;

import com.sd.quantum.ble.table.LocalCipherSeed;

import org.litepal.LitePal;

import java.util.List;

/**
 * Moves the seeds that older app versions kept in the app's own database (LocalCipherSeed rows)
 * onto the earbud, as the account's seed list (CipherSync). Without force, an empty database
 * writes nothing and reports nothing.
 */
public class SeedSyncManager {

    public static void sync(boolean force, String account, SyncResultCallback callback) {
        List<LocalCipherSeed> seeds = LitePal.findAll(LocalCipherSeed.class);
        if (seeds.isEmpty() && !force) {
            return;
        }
        // Link and permission failures become failures with the matching tip text, so the caller
        // only ever implements onResult.
        CipherCallback cipherCallback = new CipherCallback() {
            @Override
            public void onResult(boolean success, String errorMsg) {
                callback.onResult(success, errorMsg);
            }

            @Override
            public void onConnectFailed() {
                callback.onResult(false, AppConstants.notConnectedTip);
            }

            @Override
            public void onNotAllowed() {
                callback.onResult(false, ErrorCodes.lockedTip);
            }
        };
        // The list is empty here only with force, and then the account's seeds on the earbud are
        // cleared.
        if (seeds.isEmpty()) {
            CipherSync.clearSeeds(account, cipherCallback);
        } else {
            CipherSync.uploadSeeds(account, seeds, cipherCallback);
        }
    }
}
