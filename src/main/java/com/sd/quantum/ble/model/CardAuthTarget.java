/*
 * This enum has no constants, so any variable of this type can only hold null.
 */
package com.sd.quantum.ble.model;

public enum CardAuthTarget {
    ;
}
