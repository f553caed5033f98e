/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.data;

import unnamed.ConfigParam;

/**
 * The flow controls agreed with the device through the GAIA protocol parameters.
 */
public enum FlowControlInfo {
    TX_FLOW_CONTROL,
    RX_FLOW_CONTROL;

    /**
     * @return the flow control of that protocol parameter, or null for any other parameter.
     */
    public static FlowControlInfo valueOf(ConfigParam param) {
        switch (param) {
            case TX_FLOW_CONTROL:
                return TX_FLOW_CONTROL;
            case RX_FLOW_CONTROL:
                return RX_FLOW_CONTROL;
            default:
                return null;
        }
    }
}
