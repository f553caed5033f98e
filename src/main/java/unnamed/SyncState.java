/*
 * A static failure counter that markFailed raises and markSynced zeroes; isLocked compares it with
 * MAX_FAILS and exempts the listed accounts.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * How the writes of the seed list to the earbud went: after 5 failed writes in a row, editing the
 * seeds is locked for the rest of the session, except for the accounts in allowedAccounts. A
 * successful write clears the count.
 */
public class SyncState {

    public static final int MAX_FAILS = 5;

    public static int failCount = 0;

    public static final Set<String> allowedAccounts = new HashSet<>();

    public static void markSynced() {
        failCount = 0;
    }

    public static void markFailed() {
        failCount++;
    }

    public static boolean isLocked(String account) {
        // After five markFailed calls with no markSynced in between, this is true for every
        // account not in allowedAccounts.
        return failCount >= MAX_FAILS && !allowedAccounts.contains(account);
    }
}
