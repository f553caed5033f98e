/*
 * A holder for the parsed upgrade-start answer, with no logic. All fields default to 0, so an
 * accept that was never set reads as not going on.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * The ZK earbud's answer to the upgrade start (0xA0): result_code 1 when the answer could be
 * read, the file offset to send from, the chunk size it takes, and accept (1 = go on).
 */
public class ZkUpgradeRespData {

    private int result_code;

    /**
     * The position in the upgrade file where sending starts, as read from the answer.
     */
    private int offset;

    /**
     * The chunk size the earbud takes, as read from the answer.
     */
    private int chunk_size;

    /**
     * 1 means go on; any other value, including the default 0, does not.
     */
    private int accept;

    public ZkUpgradeRespData() {
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setChunk_size(int chunk_size) {
        this.chunk_size = chunk_size;
    }

    public int getAccept() {
        return accept;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }
}
