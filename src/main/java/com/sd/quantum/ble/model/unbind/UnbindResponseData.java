/*
 * Declares no members, so instances carry no data and print with Object's default toString.
 */
package com.sd.quantum.ble.model.unbind;

public class UnbindResponseData {
}
