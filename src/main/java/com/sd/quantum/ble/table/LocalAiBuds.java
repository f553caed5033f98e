/*
 * Stores one record of earbud-related settings as a LitePal table row, each private field becoming
 * a column. It holds the serial in eoy_sn, the wifi_name and wifi_pass pair with wifi_time, a
 * contact_time, and the last source and target language pair with language_time. A row is built in
 * one of two ways: through the nine-argument constructor, or through the no-argument constructor
 * followed by the chained setters. It is then written with the methods inherited from
 * LitePalSupport. Nothing here fixes a unit for the three long time fields.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalAiBuds extends LitePalSupport implements Comparable<LocalAiBuds> {

    private String uuid;
    private String eoy_sn;// 所连接的耳机SN
    private String wifi_name;
    private String wifi_pass;
    private long wifi_time;
    private long contact_time;
    private String source_language;// 翻译时源语言
    private String target_language;// 翻译时目标语言
    private long language_time;// 翻译时最近翻译时间

    /**
     * Leaves every String field null and every long field 0 until a setter or save fills them.
     */
    public LocalAiBuds() {
    }

    public long getContact_time() {
        return contact_time;
    }

    public String getEoy_sn() {
        return eoy_sn;
    }

    public long getLanguage_time() {
        return language_time;
    }

    public String getSource_language() {
        return source_language;
    }

    public String getTarget_language() {
        return target_language;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    public String getWifi_pass() {
        return wifi_pass;
    }

    public long getWifi_time() {
        return wifi_time;
    }

    /**
     * Each setter here, apart from setUuid, returns this, so several can be chained in one
     * expression before saving.
     */
    public LocalAiBuds setContact_time(long contact_time) {
        this.contact_time = contact_time;
        return this;
    }

    public LocalAiBuds setEoy_sn(String eoy_sn) {
        this.eoy_sn = eoy_sn;
        return this;
    }

    public LocalAiBuds setLanguage_time(long language_time) {
        this.language_time = language_time;
        return this;
    }

    public LocalAiBuds setSource_language(String source_language) {
        this.source_language = source_language;
        return this;
    }

    public LocalAiBuds setTarget_language(String target_language) {
        this.target_language = target_language;
        return this;
    }

    /**
     * Unlike the other setters in this class this one returns void, so it has to be called as its
     * own statement and cannot sit inside a setter chain.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public LocalAiBuds setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
        return this;
    }

    public LocalAiBuds setWifi_pass(String wifi_pass) {
        this.wifi_pass = wifi_pass;
        return this;
    }

    public LocalAiBuds setWifi_time(long wifi_time) {
        this.wifi_time = wifi_time;
        return this;
    }

    @Override
    public String toString() {
        // Prints all nine fields, quoting the String ones; a null String shows as the text null
        // between its quotes.
        return "LocalAiBuds{" +
                "uuid='" + uuid + '\'' +
                ", eoy_sn='" + eoy_sn + '\'' +
                ", wifi_name='" + wifi_name + '\'' +
                ", wifi_pass='" + wifi_pass + '\'' +
                ", wifi_time=" + wifi_time +
                ", contact_time=" + contact_time +
                ", source_language='" + source_language + '\'' +
                ", target_language='" + target_language + '\'' +
                ", language_time=" + language_time +
                '}';
    }

    /**
     * Copies all nine arguments as given, with no check or default, so null Strings and zero times
     * are stored unchanged.
     */
    public LocalAiBuds(String uuid, String eoy_sn, String wifi_name, String wifi_pass, long wifi_time, long contact_time, String source_language, String target_language, long language_time) {
        this.uuid = uuid;
        this.eoy_sn = eoy_sn;
        this.wifi_name = wifi_name;
        this.wifi_pass = wifi_pass;
        this.wifi_time = wifi_time;
        this.contact_time = contact_time;
        this.source_language = source_language;
        this.target_language = target_language;
        this.language_time = language_time;
    }

    @Override
    public int compareTo(LocalAiBuds o) {
        return 0;
    }
}
