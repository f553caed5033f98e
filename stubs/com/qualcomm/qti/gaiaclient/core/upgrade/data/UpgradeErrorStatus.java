/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Why an upgrade failed.
 */
public enum UpgradeErrorStatus {
    /** A step of the upgrade (a request or a confirmation) failed. */
    UPGRADE_PROCESS_ERROR,
    /** The firmware file could not be read. */
    FILE_ERROR,
    /** The device reported an error. */
    DEVICE_ERROR
}
