/*
 * Declares no fields or methods, so only the implicit no-argument constructor exists.
 */
package com.sd.quantum.ble.table;

public class LocalRecordFile {
}
