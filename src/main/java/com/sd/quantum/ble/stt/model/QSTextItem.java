/*
 * Holds one recognized text fragment: times and text as strings, plus a flag marking a finished
 * block.
 */
package com.sd.quantum.ble.stt.model;

public class QSTextItem {
    public String st;
    public String et;
    public String txt;
    public boolean isBlock;

    public QSTextItem() {
    }
}
