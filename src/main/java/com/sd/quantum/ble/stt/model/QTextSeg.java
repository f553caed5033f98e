/*
 * Holds one recognized text segment: integer start and end, the segment text, and ts_list, a list
 * of int arrays that the sample shows as two-number spans. Fields are public and are also
 * reachable through getters and setters.
 */
package com.sd.quantum.ble.stt.model;

import java.util.List;

public class QTextSeg {
    /**
     * start : 400
     * end : 1390
     * text_seg : 那也是比较不方便的
     * ts_list : [[590,880],[880,1160],[1160,1310],[1310,1410]]
     */
    public int start;
    public int end;
    public String text_seg;
    public List<int[]> ts_list;
    public QTextSeg() {
    }

    @Override
    public String toString() {
        // ts_list is printed with List.toString, so each int[] appears as an array identity
        // string, not its numbers.
        return "QTextSeg{" +
                "start=" + start +
                ", end=" + end +
                ", text_seg='" + text_seg + '\'' +
                ", ts_list=" + ts_list +
                '}';
    }

    /**
     * Stores the given list reference, so later changes to that list show through this segment.
     */
    public QTextSeg(int start, int end, String text_seg, List<int[]> ts_list) {
        this.start = start;
        this.end = end;
        this.text_seg = text_seg;
        this.ts_list = ts_list;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public String getText_seg() {
        return text_seg;
    }

    public List<int[]> getTs_list() {
        return ts_list;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setText_seg(String text_seg) {
        this.text_seg = text_seg;
    }

    public void setTs_list(List<int[]> ts_list) {
        this.ts_list = ts_list;
    }
}
