/*
 * Stores six strings describing one location, set through the six-argument constructor or through
 * setters. LocationSort reads the English or Chinese name and the country code from it to build
 * and order its entries.
 */
package com.sd.quantum.ble.model;

public class LocationInfo {
    private String english_name;
    private String chinese_name;
    /**
     * LocationSort compares this with equals against exactly CN, HK, MO and TW. A lowercase or
     * padded code is therefore treated like any other country and not pinned.
     */
    private String country_code;
    private String phone_code;
    private String english_index;
    private String chinese_index;

    /**
     * With this constructor every field stays null. LocationSort's constructor would then pass a
     * null name on to PinyinHelper.
     */
    public LocationInfo() {
    }

    public String getChinese_index() {
        return chinese_index;
    }

    public String getChinese_name() {
        return chinese_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getEnglish_index() {
        return english_index;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setChinese_index(String chinese_index) {
        this.chinese_index = chinese_index;
    }

    public void setChinese_name(String chinese_name) {
        this.chinese_name = chinese_name;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setEnglish_index(String english_index) {
        this.english_index = english_index;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "english_name='" + english_name + '\'' +
                ", chinese_name='" + chinese_name + '\'' +
                ", country_code='" + country_code + '\'' +
                ", phone_code='" + phone_code + '\'' +
                ", english_index='" + english_index + '\'' +
                ", chinese_index='" + chinese_index + '\'' +
                '}';
    }

    /**
     * Parameters follow field order: English name, Chinese name, country code, phone code, English
     * index, Chinese index. All are strings, so a swap still compiles.
     */
    public LocationInfo(String english_name, String chinese_name, String country_code, String phone_code,
                        String english_index, String chinese_index) {
        this.english_name = english_name;
        this.chinese_name = chinese_name;
        this.country_code = country_code;
        this.phone_code = phone_code;
        this.english_index = english_index;
        this.chinese_index = chinese_index;
    }

}
