/*
 * Payload of a bind request: phone, sn and a type string, with three constants giving the type
 * values query, bind and unbind. Nothing here checks that type holds one of them; the setters and
 * the constructor accept any string or null.
 */
package com.sd.quantum.ble.model.bind;

public class YcBindRequestData {
    /**
     * Values meant for the type field, compared as plain strings.
     */
    public static final String TYPE_QUERY = "query";
    public static final String TYPE_BIND = "bind";
    public static final String TYPE_UNBIND = "unbind";

    private String phone;
    private String sn;
    private String type;


    public YcBindRequestData() {
    }

    public String getPhone() {
        return phone;
    }

    public String getSn() {
        return sn;
    }

    public String getType() {
        return type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "YcBindRequestData{" +
                "phone='" + phone + '\'' +
                ", sn='" + sn + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Arguments are stored as given, with no check on type.
     */
    public YcBindRequestData(String phone, String sn, String type) {
        this.phone = phone;
        this.sn = sn;
        this.type = type;
    }
}
