package unnamed;

/**
 * The answers to a question of the device during an upgrade (UpgradeConfirmation).
 */
public enum ConfirmationOption {
    /** Go on. */
    CONFIRM,
    /** Stop the upgrade. */
    CANCEL,
    /** Go on now, the user asked for it (the answer to TRANSFER_COMPLETE). */
    INTERACTIVE_COMMIT,
    /** Go on without restarting now. */
    SILENT_COMMIT
}
