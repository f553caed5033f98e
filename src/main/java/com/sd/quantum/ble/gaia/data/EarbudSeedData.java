/*
 * Holds one named sequence entry (an identifier, a name and content) as a plain mutable bean. The
 * two-argument constructor makes its own identifier. The three-argument constructor takes the
 * identifier from the caller, and the no-argument one leaves it null until setUuid is called.
 */
package com.sd.quantum.ble.gaia.data;

import java.util.UUID;

public class EarbudSeedData
{

    private String uuid;
    //序列名称
    private String seed_name;
    //序列内容
    private String seed_content;


    public EarbudSeedData() {
    }

    public String getSeed_content() {
        return seed_content;
    }

    public String getSeed_name() {
        return seed_name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setSeed_content(String seed_content) {
        this.seed_content = seed_content;
    }

    public void setSeed_name(String seed_name) {
        this.seed_name = seed_name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "EarbudSeedData{" +
                "uuid='" + uuid + '\'' +
                ", seed_name='" + seed_name + '\'' +
                ", seed_content='" + seed_content + '\'' +
                '}';
    }

    public EarbudSeedData(String seed_name, String seed_content) {
        // Removing the dashes from a random UUID leaves 32 hex characters instead of the usual
        // 36-character dashed form.
        this.uuid = UUID.randomUUID().toString().replaceAll("-", "");
        this.seed_name = seed_name;
        this.seed_content = seed_content;
    }
    public EarbudSeedData(String uuid,String seed_name, String seed_content) {
        this.uuid = uuid;
        this.seed_name = seed_name;
        this.seed_content = seed_content;
    }

}
