/*
 * Declares an empty class: no fields, constructors or methods of its own.
 */
package com.sd.quantum.ble.model;

public class VerifyCodeResponseData {
}
