/*
 * Carries one finished block of recognized speech: two identifiers, an index, start and end times
 * and text, all kept as strings. QSpeechTextPool fills only the text and the two times when a
 * block arrives. It later parses those times with Integer.parseInt, so they must hold plain
 * decimal integers for ordering and end-time lookup to work.
 */
package com.sd.quantum.ble.stt.model;

public class SpeechBlock {
    /**
     * uuid : 10fed3b13fce46fa85ed3cd23e71f29f
     * speech_uuid : 1
     * block_index : 1
     * block_st : 700
     * block_et : 1650
     * block_text : 这个软件也是整天给我体验写了。后台数据也做的不是很好，所以我就说这个想法让睡眠法自动生成一个旨在每天中午。
     */

    private String uuid;
    private String speech_uuid;
    private String block_index;
    /**
     * Decimal start time. QSpeechTextPool.updateBlockList may rewrite it to one past the previous
     * block's end.
     */
    private String block_st;
    /**
     * Decimal end time. A value that does not parse counts as 0 in QSpeechTextPool.getEndTime.
     */
    private String block_et;
    /**
     * Text that QSpeechTextPool joins with the other blocks' text in arrival order.
     */
    private String block_text;

    public SpeechBlock() {
    }

    /**
     * Arguments go in the order uuid, speech_uuid, block_index, block_st, block_et, block_text,
     * all stored as given.
     */
    public SpeechBlock(String uuid, String speech_uuid, String block_index, String block_st, String block_et, String block_text) {
        this.uuid = uuid;
        this.speech_uuid = speech_uuid;
        this.block_index = block_index;
        this.block_st = block_st;
        this.block_et = block_et;
        this.block_text = block_text;
    }

    public String getBlock_et() {
        return block_et;
    }

    public String getBlock_index() {
        return block_index;
    }

    public String getBlock_st() {
        return block_st;
    }

    public String getBlock_text() {
        return block_text;
    }

    public String getSpeech_uuid() {
        return speech_uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBlock_et(String block_et) {
        this.block_et = block_et;
    }

    public void setBlock_index(String block_index) {
        this.block_index = block_index;
    }

    public void setBlock_st(String block_st) {
        this.block_st = block_st;
    }

    public void setBlock_text(String block_text) {
        this.block_text = block_text;
    }

    public void setSpeech_uuid(String speech_uuid) {
        this.speech_uuid = speech_uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "SpeechBlock{" +
                "uuid='" + uuid + '\'' +
                ", speech_uuid='" + speech_uuid + '\'' +
                ", block_index='" + block_index + '\'' +
                ", block_st='" + block_st + '\'' +
                ", block_et='" + block_et + '\'' +
                ", block_text='" + block_text + '\'' +
                '}';
    }
}
