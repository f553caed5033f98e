/*
 * String-typed chunk used by QSpeechTextPool.getSpeechBlockJson. It is built from a block's start
 * and end strings, its list position and its text, then serialized to JSON with Gson.
 */
package com.sd.quantum.ble.stt.model;

public class TextChunkT {
    public String st;//文本块的开始时间（字符串）
    public String et;//文本块的结束时间（字符串）
    /**
     * getSpeechBlockJson sets this to the block's list index as a string, for example "0" for the
     * first block.
     */
    public String id;
    public String txt;

    public TextChunkT() {
    }

    public String getEt() {
        return et;
    }

    public String getId() {
        return id;
    }

    public String getSt() {
        return st;
    }

    public String getTxt() {
        return txt;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    /**
     * The argument order st, et, id, txt must match the call in getSpeechBlockJson, which passes
     * block start, block end, index, then text.
     */
    public TextChunkT(String st, String et, String id, String txt) {
        this.st = st;
        this.et = et;
        this.id = id;
        this.txt = txt;
    }

    @Override
    public String toString() {
        return "SpeechChunk{" +
                "st=" + st +
                ", et=" + et +
                ", id=" + id +
                ", txt='" + txt + '\'' +
                '}';
    }
}
