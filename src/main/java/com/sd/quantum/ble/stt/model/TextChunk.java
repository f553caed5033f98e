/*
 * Holds integer fields st, et and id and a text field txt, all public and also behind getters and
 * setters. TextChunkT has the same fields as strings.
 */
package com.sd.quantum.ble.stt.model;

public class TextChunk {
    public int st;
    public int et;
    public int id;
    public String txt;

    public TextChunk() {
    }

    public int getEt() {
        return et;
    }

    public int getId() {
        return id;
    }

    public int getSt() {
        return st;
    }

    public String getTxt() {
        return txt;
    }

    public void setEt(int et) {
        this.et = et;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    /**
     * Arguments go in the order st, et, id, txt, all stored as given.
     */
    public TextChunk(int st, int et, int id, String txt) {
        this.st = st;
        this.et = et;
        this.id = id;
        this.txt = txt;
    }

    @Override
    public String toString() {
        // The label printed is SpeechChunk, not the class name, which matters when searching logs.
        return "SpeechChunk{" +
                "st=" + st +
                ", et=" + et +
                ", id=" + id +
                ", txt='" + txt + '\'' +
                '}';
    }
}
