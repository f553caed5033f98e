/*
 * Stores one piece of corpus text as a LitePal row, tagged with a type_code and identified by a
 * uuid. Its setters return void, unlike most tables in this package, so they cannot be chained.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

/**
 * 数据库本地语料库
 */
public class LocalCorpusItem extends LitePalSupport implements Comparable<LocalCorpusItem> {

    private String uuid;
    private String type_code;
    private String corpus_text;

    /**
     * Leaves all three fields null.
     */
    public LocalCorpusItem() {
    }

    public String getCorpus_text() {
        return corpus_text;
    }

    public String getType_code() {
        return type_code;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCorpus_text(String corpus_text) {
        this.corpus_text = corpus_text;
    }

    public void setType_code(String type_code) {
        this.type_code = type_code;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "LocalCorpusItem{" +
                "uuid='" + uuid + '\'' +
                ", type_code='" + type_code + '\'' +
                ", corpus_text='" + corpus_text + '\'' +
                '}';
    }

    /**
     * Uses the uuid given by the caller as is.
     */
    public LocalCorpusItem(String uuid, String type_code, String corpus_text) {
        this.uuid = uuid;
        this.type_code = type_code;
        this.corpus_text = corpus_text;
    }

    /**
     * Generates the uuid the same way as LocalAiChat and LocalCipherSeed, removing the hyphens
     * from a random UUID to leave 32 hex characters.
     */
    public LocalCorpusItem(String type_code, String corpus_text) {
        this.type_code = type_code;
        this.corpus_text = corpus_text;
        this.uuid = java.util.UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Override
    public int compareTo(LocalCorpusItem o) {
        return 0;
    }
}
