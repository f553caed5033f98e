/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Information of the GAIA audio curation (ANC) feature.
 */
public enum ACInfo {
    /** Whether a curation feature (ANC) is on. */
    AC_FEATURE_STATE,
    /** The current curation mode. */
    MODE,
    /** The current gain. */
    GAIN
}
