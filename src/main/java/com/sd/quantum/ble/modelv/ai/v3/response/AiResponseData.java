/*
 * Mutable holder for one response record: an id, a created value, the model and role, the content
 * text, a separate reasoning text, and a finished flag with its reason. Every field has a getter
 * and setter, and two constructors fill either the content fields alone or those fields plus the
 * finish state.
 */
package com.sd.quantum.ble.modelv.ai.v3.response;

public class AiResponseData {

    private String id;
    /**
     * created is a primitive long, so an instance built with the no-argument constructor reports 0
     * here rather than null.
     */
    private long created;
    private String model;
    private String role;
    private String content;
    private String reasoningContent;
    /**
     * finished defaults to false and finishReason to null unless the eight-argument constructor or
     * the setters assign them.
     */
    private boolean finished;
    private String finishReason;



    public AiResponseData() {
    }

    public String getContent() {
        return content;
    }

    public long getCreated() {
        return created;
    }

    public String getFinishReason() {
        return finishReason;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getReasoningContent() {
        return reasoningContent;
    }

    public String getRole() {
        return role;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setReasoningContent(String reasoningContent) {
        this.reasoningContent = reasoningContent;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Prints every field, including both text bodies, so the output grows with the length of
     * content and reasoningContent.
     */
    @Override
    public String toString() {
        return "AiResponseData{" +
                "id='" + id + '\'' +
                ", created=" + created +
                ", model='" + model + '\'' +
                ", role='" + role + '\'' +
                ", content='" + content + '\'' +
                ", reasoningContent='" + reasoningContent + '\'' +
                ", finished=" + finished +
                ", finishReason='" + finishReason + '\'' +
                '}';
    }

    /**
     * Leaves finished at false and finishReason at null, so a record built here reads as not
     * finished until setFinished is called.
     */
    public AiResponseData(String id, long created, String model, String role, String content, String reasoningContent) {
        this.id = id;
        this.created = created;
        this.model = model;
        this.role = role;
        this.content = content;
        this.reasoningContent = reasoningContent;
    }

    /**
     * Same as the six-argument form plus the finish state; content comes before reasoningContent,
     * and since both are Strings, swapping them compiles silently.
     */
    public AiResponseData(String id, long created, String model, String role, String content, String reasoningContent, boolean finished, String finishReason) {
        this.id = id;
        this.created = created;
        this.model = model;
        this.role = role;
        this.content = content;
        this.reasoningContent = reasoningContent;
        this.finished = finished;
        this.finishReason = finishReason;
    }
}
