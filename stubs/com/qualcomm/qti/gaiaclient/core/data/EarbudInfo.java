/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Information of the GAIA earbud feature.
 */
public enum EarbudInfo {
    /** Which earbud (left or right) is the one the phone talks to. */
    EARBUD_POSITION
}
