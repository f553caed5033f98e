/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Why a request to the device failed. The first eight are the GAIA v3 error status codes a device
 * answers with (in that order, 0..7); the others are raised on the phone side.
 */
public enum Reason {
    FEATURE_NOT_SUPPORTED,
    COMMAND_NOT_SUPPORTED,
    NOT_AUTHENTICATED,
    INSUFFICIENT_RESOURCES,
    AUTHENTICATING,
    INVALID_PARAMETER,
    INCORRECT_STATE,
    IN_PROGRESS,
    /** A status code this list does not know. */
    UNKNOWN,
    /** The device did not answer in time. */
    NO_RESPONSE,
    /** No device is connected. */
    NOT_CONNECTED,
    /** The packet could not be written to the link. */
    SENDING_FAILED;

    /**
     * @param statusCode the status byte of a GAIA v3 error packet.
     */
    public static Reason valueOf(int statusCode) {
        return statusCode >= 0 && statusCode <= IN_PROGRESS.ordinal() ? values()[statusCode] : UNKNOWN;
    }
}
