/*
 * Describes one entry of a NetResp message list as role, type, content_type and content strings,
 * plus an optional NetRespUrlContent. The accessors read and write the fields directly. toString
 * prints all five fields, rendering the nested content through its own toString.
 */
package com.sd.quantum.ble.modelv.ai.v3.response;

public class NetRespUrlMsg {
    private String role;
    private String type;
    private String content_type;
    private String content;
    private NetRespUrlContent netRespUrlContent;

    public NetRespUrlMsg() {
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    public NetRespUrlContent getNetRespUrlContent() {
        return netRespUrlContent;
    }

    public String getRole() {
        return role;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setNetRespUrlContent(NetRespUrlContent netRespUrlContent) {
        this.netRespUrlContent = netRespUrlContent;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "NetRespUrlMsg{"
                + "role='" + role + '\'' + ", type='" + type + '\'' + ", content_type='"
                + content_type + '\'' + ", content='" + content + '\'' + ", netRespUrlContent="
                + netRespUrlContent + '}';
    }

    /**
     * Sets only the four string fields. netRespUrlContent stays null until setNetRespUrlContent is
     * called, and until then toString prints it as null.
     */
    public NetRespUrlMsg(String role, String type, String content_type, String content) {
        this.role = role;
        this.type = type;
        this.content_type = content_type;
        this.content = content;
    }
}
