/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Information of the GAIA basic feature: GAIA_VERSION (command 0), SERIAL_NUMBER (3),
 * VARIANT_NAME (4), APPLICATION_VERSION (5), USER_FEATURES (14/15), and CHARGER_STATUS
 * (notification 0).
 */
public enum DeviceInfo {
    GAIA_VERSION,
    SERIAL_NUMBER,
    VARIANT_NAME,
    APPLICATION_VERSION,
    USER_FEATURES,
    CHARGER_STATUS
}
