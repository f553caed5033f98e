/*
 * Models one AI reply as an int code, log_id and conversation_id strings, and a list of
 * NetRespUrlMsg entries. The list reference is stored and returned unchanged. toString prints the
 * list through each message's own toString, which in turn nests NetRespUrlContent.
 */
package com.sd.quantum.ble.modelv.ai.v3.response;

import java.util.List;

public class NetResp {
    /**
     * Because this is an int, an instance built with the no-argument constructor reports code 0
     * until setCode runs.
     */
    private int code;
    private String log_id;
    private List<NetRespUrlMsg> messages;
    private String conversation_id;

    public NetResp() {
    }

    public int getCode() {
        return code;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getLog_id() {
        return log_id;
    }

    public List<NetRespUrlMsg> getMessages() {
        return messages;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public void setMessages(List<NetRespUrlMsg> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "NetResp{"
                + "code=" + code + ", log_id='" + log_id + '\'' + ", conversation_id='"
                + conversation_id + '\'' + ", messages=" + messages + '}';
    }

    /**
     * The parameter order is code, log_id, conversation_id, messages, which differs from the field
     * declaration order. The list is kept as passed, not copied.
     */
    public NetResp(int code,
                   String log_id,
                   String conversation_id,
                   List<NetRespUrlMsg> messages) {
        this.code = code;
        this.log_id = log_id;
        this.conversation_id = conversation_id;
        this.messages = messages;
    }
}
