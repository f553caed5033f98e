/*
 * Mutable value with a no-argument constructor and full setters, so it can be built for a new code
 * or filled when a scanned code is read back. createDate is kept as text and is never parsed here.
 */
package com.sd.quantum.ble.modelv.meeting;

/**
 * What a meeting's QR code carries (as Base64 of this JSON): who created it, its name, the type
 * "meeting", the group id and the creation time.
 */
public class SecureMeetingQR {
    private String createId;
    private String name;
    private String type;
    private String groupId;
    private String createDate;

    public SecureMeetingQR() {
    }

    /**
     * Argument order differs from field order: createId, type, createDate, groupId, name. All are
     * String, so a swapped argument compiles without warning.
     */
    public SecureMeetingQR(String createId, String type, String createDate, String groupId, String name) {
        this.createId = createId;
        this.type = type;
        this.createDate = createDate;
        this.groupId = groupId;
        this.name = name;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    @Override
    public String toString() {
        // Quotes every field in declaration order, with null ones shown as 'null'.
        return "SecureMeetingQR{createId='" + createId + "', name='" + name + "', type='" + type
                + "', groupId='" + groupId + "', createDate='" + createDate + "'}";
    }
}
