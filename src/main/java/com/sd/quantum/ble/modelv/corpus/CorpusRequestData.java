/*
 * Carries one version string, set only by the constructor; the class has no getter and no
 * no-argument constructor.
 */
package com.sd.quantum.ble.modelv.corpus;

public class CorpusRequestData {
    private String version;


    @Override
    public String toString() {
        return "CorpusRequestData{" +
                "version='" + version + '\'' +
                '}';
    }

    public CorpusRequestData(String version) {
        this.version = version;
    }
}
