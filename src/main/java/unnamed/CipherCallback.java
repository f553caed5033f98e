package unnamed;

/**
 * The result of writing the account's seed list to the earbud (CipherSync).
 */
public interface CipherCallback {

    /**
     * The earbud answered: success, or its error text.
     */
    void onResult(boolean success, String errorMsg);

    /**
     * The earbud is not connected or did not answer; the list was not written.
     */
    void onConnectFailed();

    /**
     * Writing is locked after too many failed writes (SyncState).
     */
    void onNotAllowed();
}
