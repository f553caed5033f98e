/*
 * LitePal-backed log record of one use of a feature. It holds a numeric code with English and
 * Chinese names, start and end times with how each came about, an operate time, a result code with
 * its reason, and a target value. All time and type fields are plain strings, so their format is
 * whatever the caller writes. equals and hashCode are not overridden, so two instances are equal
 * only when they are the same object, unlike the speech records. Setters return this so a record
 * can be built in one chain.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalUsage extends LitePalSupport implements Comparable<LocalUsage>{
    private String uuid;
    /**
     * 功能标识
     */
    private int code;
    /**
     * 英文名字
     */
    private String en_name;
    /**
     * 中文名字
     */
    private String ch_name;
    /**
     * 开始时间
     */
    private String start_time;
    /**
     * 结束时间
     */
    private String end_time;
    /**
     * 开始类型
     */
    private String start_type;
    /**
     * 结束类型
     */
    private String end_type;
    /**
     * 修改时间
     */
    private String operate_time;
    /**
     * 结果码
     */
    private int result_code;
    /**
     * 结果描述
     */
    private String result_reason;
    /**
     * 目标值
     */
    private String target_value;

    /**
     * Only constructor; every field starts as null or 0 until a setter fills it.
     */
    public LocalUsage() {

    }

    public String getCh_name() {
        return ch_name;
    }

    public int getCode() {
        return code;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getEnd_type() {
        return end_type;
    }

    public String getOperate_time() {
        return operate_time;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_reason() {
        return result_reason;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStart_type() {
        return start_type;
    }

    public String getTarget_value() {
        return target_value;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalUsage setCh_name(String ch_name) {
        this.ch_name = ch_name;
        return this;
    }

    public LocalUsage setCode(int code) {
        this.code = code;
        return this;
    }

    public LocalUsage setEn_name(String en_name) {
        this.en_name = en_name;
        return this;
    }

    public LocalUsage setEnd_time(String end_time) {
        this.end_time = end_time;
        return this;
    }

    public LocalUsage setEnd_type(String end_type) {
        this.end_type = end_type;
        return this;
    }

    public LocalUsage setOperate_time(String operate_time) {
        this.operate_time = operate_time;
        return this;
    }

    /**
     * An unset result_code reads as 0.
     */
    public LocalUsage setResult_code(int result_code) {
        this.result_code = result_code;
        return this;
    }

    public LocalUsage setResult_reason(String result_reason) {
        this.result_reason = result_reason;
        return this;
    }

    public LocalUsage setStart_time(String start_time) {
        this.start_time = start_time;
        return this;
    }

    public LocalUsage setStart_type(String start_type) {
        this.start_type = start_type;
        return this;
    }

    public LocalUsage setTarget_value(String target_value) {
        this.target_value = target_value;
        return this;
    }

    public LocalUsage setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public int compareTo(LocalUsage o) {
        // Returns 0 for any pair, so natural ordering does not order by time or code; a stable
        // sort keeps the incoming order.
        return 0;
    }
}
