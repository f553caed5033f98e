/*
 * Display form of a text fragment: keeps the raw times and text, and adds integer millisecond
 * times and formatted time strings for the UI.
 */
package com.sd.quantum.ble.stt.model;

import android.util.Pair;

import unnamed.TimeFormatter;

public class QSTextUiItem {
    public String st;
    public String et;
    public String txt;
    public boolean isBlock;
    public String st_ui_millis;//显示的毫秒
    public String et_ui_millis;
    public int st_millis;//开始的毫秒
    public int et_millis;
    public QSTextUiItem() {
    }
    public QSTextUiItem(String st, String et, String txt, boolean isBlock) {
        this.st = st;
        this.et = et;
        this.txt = txt;
        this.isBlock = isBlock;
        // TimeFormatter.parseTime returns a pair. Its first element becomes the integer time and
        // its second becomes the display string.
        Pair<Integer, String> st_p = TimeFormatter.parseTime(st);
        Pair<Integer, String> et_p = TimeFormatter.parseTime(et);
        st_ui_millis = st_p.second;
        et_ui_millis = et_p.second;
        st_millis = st_p.first;
        et_millis = et_p.first;
    }
    /**
     * Builds a finished block from integer times and formats them with
     * TimeFormatter.formatDuration. The string fields st and et stay null on this path.
     */
    public QSTextUiItem(String txt, int st_millis, int et_millis) {
        this.txt = txt;
        this.st_millis = st_millis;
        this.et_millis = et_millis;
        isBlock = true;
        st_ui_millis = TimeFormatter.formatDuration(st_millis);
        et_ui_millis = TimeFormatter.formatDuration(et_millis);
    }
}
