/*
 * Holds decrypted text with flags for whether to show the page and whether to play it; the single
 * constructor sets all three public fields.
 */
package com.sd.quantum.ble.modelv;

public class TextDecryptData {
    public boolean show;// 是否显示页面
    public boolean play;// 是否要播放

    public TextDecryptData(boolean show, boolean play, String text) {
        this.show = show;
        this.play = play;
        this.text = text;
    }

    public String text;// 文字内容

    @Override
    public String toString() {
        return "TextDecryptData{" +
                "show=" + show +
                ", play=" + play +
                ", text='" + text + '\'' +
                '}';
    }
}
