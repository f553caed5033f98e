/*
 * Holds the parsed parts of a .gdv voice source: frame head, version, the version-0002 header
 * fields as hex substrings, and a queue of VoicePacket objects. GdvVoiceDataBuilder fills it
 * through the setters, and fields that parsing does not reach stay null.
 */
package com.sd.quantum.ble.model;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.VoicePacket;

public class GdvVoiceData {
    private String frameHead;
    private String version;
    private String groupKeyId;
    private String limitType;
    private String limitTime;
    private String limitCount;
    /**
     * A LinkedList-backed queue is created empty in the constructor, so getVoiceData is non-null
     * unless setVoiceData passes null. The getter returns the live queue, so polling it removes
     * packets from this object.
     */
    private Queue<VoicePacket> voiceData;

    public GdvVoiceData(){
        voiceData = new LinkedList<>();
    }

    public String getFrameHead() {
        return frameHead;
    }

    public String getGroupKeyId() {
        return groupKeyId;
    }

    public String getLimitCount() {
        return limitCount;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public String getLimitType() {
        return limitType;
    }

    public String getVersion() {
        return version;
    }

    public Queue<VoicePacket> getVoiceData() {
        return voiceData;
    }

    public void setFrameHead(String frameHead) {
        this.frameHead = frameHead;
    }

    public void setGroupKeyId(String groupKeyId) {
        this.groupKeyId = groupKeyId;
    }

    public void setLimitCount(String limitCount) {
        this.limitCount = limitCount;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVoiceData(Queue<VoicePacket> voiceData) {
        this.voiceData = voiceData;
    }
}
