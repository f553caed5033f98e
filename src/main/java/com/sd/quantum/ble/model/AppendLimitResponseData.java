/*
 * Empty payload type with no fields or methods, used as the data member of AppendLimitResponse.
 */
package com.sd.quantum.ble.model;

public class AppendLimitResponseData {
}
