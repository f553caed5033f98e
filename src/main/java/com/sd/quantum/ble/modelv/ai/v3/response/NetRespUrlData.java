/*
 * Mutable holder of one search hit with a no-argument constructor and a getter and setter for each
 * field; every field stays null until set.
 */
package com.sd.quantum.ble.modelv.ai.v3.response;

/**
 * One web-search result in NetRespUrlContent.value: page title, address, short excerpt and the
 * site it comes from.
 */
public class NetRespUrlData {
    /**
     * Holds the page title, not the site name, which siteName carries.
     */
    private String name;
    private String url;
    private String snippet;
    private String siteName;

    public NetRespUrlData() {
    }

    public String getName() {
        return name;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints all four fields quoted in declaration order; null ones show as 'null'.
        return "NetRespUrlData{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", snippet='" + snippet + '\'' +
                ", siteName='" + siteName + '\'' +
                '}';
    }
}
