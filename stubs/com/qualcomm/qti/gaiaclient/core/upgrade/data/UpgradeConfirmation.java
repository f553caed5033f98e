/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * The questions the device asks during an upgrade; the app answers each with a confirmation
 * request.
 */
public enum UpgradeConfirmation {
    /** The device holds a partly sent different file: go on with the new one? */
    WARNING_FILE_IS_DIFFERENT,
    /** The file is sent and checked: restart the device on it? */
    TRANSFER_COMPLETE,
    /** The device restarted on the new firmware: go on? */
    IN_PROGRESS,
    /** Keep the new firmware? */
    COMMIT
}
