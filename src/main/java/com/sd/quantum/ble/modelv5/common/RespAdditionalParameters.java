/*
 * Declares no fields; RespTokenData holds one as its additionalParameters part.
 */
package com.sd.quantum.ble.modelv5.common;

public class RespAdditionalParameters {
    public RespAdditionalParameters() {
    }
}
