/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.data;

import unnamed.ConfigParam;

/**
 * The packet sizes agreed with the device through the GAIA protocol parameters.
 */
public enum SizeInfo {
    MAX_TX_PACKET_SIZE,
    OPTIMUM_TX_PACKET_SIZE,
    MAX_RX_PACKET_SIZE,
    OPTIMUM_RX_PACKET_SIZE;

    /**
     * @return the size of that protocol parameter, or null for a parameter that is not a size.
     */
    public static SizeInfo valueOf(ConfigParam param) {
        switch (param) {
            case MAX_TX_PACKET_SIZE:
                return MAX_TX_PACKET_SIZE;
            case OPTIMUM_TX_PACKET_SIZE:
                return OPTIMUM_TX_PACKET_SIZE;
            case MAX_RX_PACKET_SIZE:
                return MAX_RX_PACKET_SIZE;
            case OPTIMUM_RX_PACKET_SIZE:
                return OPTIMUM_RX_PACKET_SIZE;
            default:
                return null;
        }
    }
}
