/*
 * Plain bean for a version-check reply, with a no-argument constructor and a getter and setter per
 * field, so it can be built empty and filled field by field. Every field, including the size and
 * the flags, is held as a string; callers parse and compare them themselves, for example mandatory
 * against "1".
 */
package com.sd.quantum.ble.version;

/**
 * 版本检查的返回（APP 与固件）：最新版本、下载地址、是否强制更新（"1"）、中英文更新日志、
 * 文件大小、是否有效（"1" 或空为有效）
 */
public class RequestVersion {

    private String version;
    private String url;
    private String mandatory;
    private String updatelog;
    private String updateenlog;
    /**
     * File size as text; nothing here parses it, so a missing or non-numeric value stays as given.
     */
    private String filelength;
    private String valid;

    public RequestVersion() {
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMandatory() {
        return mandatory;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public String getUpdateenlog() {
        return updateenlog;
    }

    public String getFilelength() {
        return filelength;
    }

    public String getValid() {
        return valid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }

    public void setUpdateenlog(String updateenlog) {
        this.updateenlog = updateenlog;
    }

    public void setFilelength(String filelength) {
        this.filelength = filelength;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }
}
