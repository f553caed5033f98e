/*
 * Holds a webSearchUrl string and a list of NetRespUrlData values, and is what NetRespUrlMsg keeps
 * as its netRespUrlContent. The fields come from the two-argument constructor or the setters, and
 * the list is kept by reference. toString prints both fields.
 */
package com.sd.quantum.ble.modelv.ai.v3.response;

import java.util.List;

public class NetRespUrlContent {
    private String webSearchUrl;
    private List<NetRespUrlData> value;

    public NetRespUrlContent() {
    }

    public List<NetRespUrlData> getValue() {
        return value;
    }

    public String getWebSearchUrl() {
        return webSearchUrl;
    }

    public void setValue(List<NetRespUrlData> value) {
        this.value = value;
    }

    public void setWebSearchUrl(String webSearchUrl) {
        this.webSearchUrl = webSearchUrl;
    }

    @Override
    public String toString() {
        return "NetRespUrlContent{"
                + "webSearchUrl='" + webSearchUrl + '\'' + ", value=" + value + '}';
    }

    public NetRespUrlContent(String webSearchUrl, List<NetRespUrlData> value) {
        this.webSearchUrl = webSearchUrl;
        this.value = value;
    }
}
