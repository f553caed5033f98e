/*
 * Payload of an AI chat request: model name, stream flag, account, an inferenceEnabled flag and a
 * message list. Defaults are model "deepseek-reasoner", streaming on, inference off and an empty
 * ArrayList, so an object built with the no-argument or account constructor can take messages at
 * once.
 */
package com.sd.quantum.ble.modelv.ai.v3.request;

import java.util.ArrayList;
import java.util.List;

public class AiRequestData {
    /**
     * Replaced only through setModel or the two constructors that take a model.
     */
    private String model = "deepseek-reasoner";

    // 流式模式与否
    private boolean stream = true;
    // 用户账号
    private String account;
    // 是否有思考过程 是否启用联网搜索
    private boolean inferenceEnabled=false;

    public String getAccount() {
        return account;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this object.
     */
    public List<AiMessage> getMessages() {
        return messages;
    }

    public String getModel() {
        return model;
    }

    public boolean isInferenceEnabled() {
        return inferenceEnabled;
    }

    public boolean isStream() {
        return stream;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setInferenceEnabled(boolean inferenceEnabled) {
        this.inferenceEnabled = inferenceEnabled;
    }

    /**
     * Replaces the list as given, so passing null leaves messages null.
     */
    public void setMessages(List<AiMessage> messages) {
        this.messages = messages;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    @Override
    public String toString() {
        return "AiRequestData{" +
                "model='" + model + '\'' +
                ", stream=" + stream +
                ", account='" + account + '\'' +
                ", inferenceEnabled=" + inferenceEnabled +
                ", messages=" + messages +
                '}';
    }

    public AiRequestData() {
    }

    /**
     * Field initializers run before each constructor body, so this default list exists even though
     * it is declared after the constructors; constructors taking a list then replace it.
     */
    private List<AiMessage> messages = new ArrayList<>();


    public AiRequestData(String account) {
        this.account = account;
    }

    /**
     * Keeps stream true, inferenceEnabled false and account null from the defaults.
     */
    public AiRequestData(String model, List<AiMessage> messages) {
        this.model = model;
        this.messages = messages;
    }

    public AiRequestData(String model, boolean stream, String account, boolean inferenceEnabled, List<AiMessage> messages) {
        this.model = model;
        this.stream = stream;
        this.account = account;
        this.inferenceEnabled = inferenceEnabled;
        this.messages = messages;
    }
}
