/*
 * Wraps a LocationInfo with a display name, spellings and a sort letter for ordering a location
 * list. The isEnglish constructor picks the English or Chinese name and takes the sort letter and
 * spellings from PinyinHelper. It then replaces the sort letter with 0 for four fixed country
 * codes. compareTo puts those four codes first in a fixed sequence and orders the rest by sort
 * letter under a Chinese-locale Collator.
 */
package com.sd.quantum.ble.model;

import java.text.Collator;
import java.util.Locale;

import unnamed.PinyinHelper;
import unnamed.PinyinResult;

public class LocationSort implements Comparable<LocationSort> {

    private static final String CN_CODE = "CN";
    private static final String HK_CODE = "HK";
    private static final String MO_CODE = "MO";
    private static final String TW_CODE = "TW";

    public LocationInfo locationInfo;

    public String name;
    public String simpleSpell;
    public String wholeSpell;
    public String sortLetter;
    /**
     * These start as an empty string and false. Only the all-arguments constructor or the setters
     * change them.
     */
    public String searchKey = "";
    public boolean showLetter = false;

    public LocationSort() {
    }

    /**
     * Maps a country code to its rank: CN 1, HK 2, MO 3, TW 4. Null or any other code gets
     * Integer.MAX_VALUE, so all other countries share one rank.
     */
    private int getPriority(String code) {
        if (code == null) return Integer.MAX_VALUE;
        switch (code) {
            case CN_CODE:
                return 1;
            case HK_CODE:
                return 2;
            case MO_CODE:
                return 3;
            case TW_CODE:
                return 4;
            default:
                return Integer.MAX_VALUE;
        }
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public String getName() {
        return name;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getSimpleSpell() {
        return simpleSpell;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public String getWholeSpell() {
        return wholeSpell;
    }

    public boolean isShowLetter() {
        return showLetter;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setShowLetter(boolean showLetter) {
        this.showLetter = showLetter;
    }

    public void setSimpleSpell(String simpleSpell) {
        this.simpleSpell = simpleSpell;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    @Override
    public String toString() {
        return "LocationSort{" +
                "locationInfo=" + locationInfo +
                ", name='" + name + '\'' +
                ", simpleSpell='" + simpleSpell + '\'' +
                ", wholeSpell='" + wholeSpell + '\'' +
                ", sortLetter='" + sortLetter + '\'' +
                ", searchKey='" + searchKey + '\'' +
                ", showLetter=" + showLetter +
                '}';
    }

    public LocationSort(LocationInfo locationInfo, String name, String simpleSpell, String wholeSpell, String sortLetter, String searchKey, boolean showLetter) {
        this.locationInfo = locationInfo;
        this.name = name;
        this.simpleSpell = simpleSpell;
        this.wholeSpell = wholeSpell;
        this.sortLetter = sortLetter;
        this.searchKey = searchKey;
        this.showLetter = showLetter;
    }

    /**
     * Throws NullPointerException when info is null, since it reads the name first. A null name
     * selected here is passed on unchecked to PinyinHelper.
     */
    public LocationSort(LocationInfo info, boolean isEnglish) {
        locationInfo = info;
        name = isEnglish ? info.getEnglish_name() : info.getChinese_name();
        sortLetter = PinyinHelper.getSortLetter(name);
        // Mainland China, Hong Kong, Macao and Taiwan are pinned to the top
        if (CN_CODE.equals(info.getCountry_code()) ||
                HK_CODE.equals(info.getCountry_code()) ||
                MO_CODE.equals(info.getCountry_code()) ||
                TW_CODE.equals(info.getCountry_code())) {
            sortLetter = "0";
        }
        PinyinResult spell = PinyinHelper.getSpell(name);
        simpleSpell = spell.simpleSpell;
        wholeSpell = spell.wholeSpell;
    }


    @Override
    public int compareTo(LocationSort other) {
        // Reads each side's code through locationInfo, so sorting any entry built without a
        // LocationInfo throws NullPointerException.
        String thisCode = this.locationInfo.getCountry_code();
        String otherCode = other.locationInfo.getCountry_code();

        int thisPriority = this.getPriority(thisCode);
        int otherPriority = other.getPriority(otherCode);

        if (thisPriority != otherPriority) {
            // Integer.compare is used rather than subtraction because ranks reach
            // Integer.MAX_VALUE. For example, CN against US compares 1 with MAX_VALUE, returns a
            // negative number and puts CN first.
            return Integer.compare(thisPriority, otherPriority);
        } else {
            Collator collator = Collator.getInstance(Locale.CHINA);
            String thisLetter = this.sortLetter;
            String otherLetter = other.sortLetter;
            // Negating the comparison with the arguments swapped gives the same sign as comparing
            // this letter to the other, so the order is ascending. For letters A and B,
            // -compare(B, A) is negative, and A comes first.
            return -collator.compare(otherLetter, thisLetter);
        }
    }
}
