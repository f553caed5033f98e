/*
 * Mutable pair of role and content with a no-argument constructor and setters, so it can be built
 * in one call or filled step by step.
 */
package com.sd.quantum.ble.modelv.ai.v3.request;

/**
 * One chat message sent to the AI service: role ("user", "assistant", "system") and its text.
 */
public class AiMessage {
    private String role;
    private String content;

    public AiMessage() {
    }

    /**
     * Role comes first, then the text; both are stored as given, null included.
     */
    public AiMessage(String role, String content) {
        this.role = role;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getRole() {
        return role;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        // Prints the full content text, quoted, after the role.
        return "AiMessage{" +
                "role='" + role + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
