/*
 * Groups a version string with a list of CorpusRespType entries, so the corpus is two levels deep:
 * types, each with its own list of item strings.
 */
package com.sd.quantum.ble.modelv.corpus;

import java.util.List;

public class CorpusRespData {
    private String version;
    private List<CorpusRespType> corpus;

    public CorpusRespData() {
    }

    public List<CorpusRespType> getCorpus() {
        return corpus;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores the list reference as given, so later changes made through the caller's list show up
     * here too.
     */
    public void setCorpus(List<CorpusRespType> corpus) {
        this.corpus = corpus;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CorpusRespData{" +
                "version='" + version + '\'' +
                ", corpus=" + corpus +
                '}';
    }

    public CorpusRespData(String version, List<CorpusRespType> corpus) {
        this.version = version;
        this.corpus = corpus;
    }
}
