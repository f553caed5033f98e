/*
 * Parameters for a net search request: query text, a freshness string, an answer flag and a stream
 * flag. With the no-argument constructor both booleans are false and both strings null until set.
 */
package com.sd.quantum.ble.modelv.ai.v3.request;

public class NetRequest {
    private String query;
    private String freshness;
    private boolean answer;
    private boolean stream;

    public String getFreshness() {
        return freshness;
    }

    public String getQuery() {
        return query;
    }

    public boolean isAnswer() {
        return answer;
    }

    public boolean isStream() {
        return stream;
    }

    /**
     * Setters return void here, so calls cannot be chained as on VoiceData.
     */
    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public void setFreshness(String freshness) {
        this.freshness = freshness;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public NetRequest() {
    }

    @Override
    public String toString() {
        // Booleans print inside quotes, for example answer='true', unlike the unquoted booleans in
        // the other toString methods.
        return "NetRequest{" +
                "query='" + query + '\'' +
                ", freshness='" + freshness + '\'' +
                ", answer='" + answer + '\'' +
                ", stream='" + stream + '\'' +
                '}';
    }

    /**
     * Sets all four fields as given, with no check on query or freshness.
     */
    public NetRequest(String query, String freshness, boolean answer, boolean stream) {
        this.query = query;
        this.freshness = freshness;
        this.answer = answer;
        this.stream = stream;
    }
}
