/*
 * Stores a named seed value as a LitePal row, with a def_code, an int type, and a creation time
 * held as text. Identity for Java collections is narrower than the row. equals and hashCode both
 * use only seed_content and seed_name, so two rows with different uuid, type or time but the same
 * content and name count as one seed.
 */
package com.sd.quantum.ble.table;

import java.util.Objects;

import org.litepal.crud.LitePalSupport;

/**
 * 密钥种子
 */
public class LocalCipherSeed extends LitePalSupport implements Comparable<LocalCipherSeed> {

    /**
     * def_code has no setter call in either constructor and stays null unless set explicitly.
     */
    private String def_code;
    private String uuid;
    /**
     * As an int, type is 0 until setType is called.
     */
    private int type;
    private String seed_content;
    private String seed_name;
    private String create_time;

    public LocalCipherSeed() {
    }

    /**
     * Returns true only for another LocalCipherSeed whose seed_content and seed_name are both
     * equal, with null matching null through Objects.equals. The getClass check means an instance
     * of a subclass never equals one of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalCipherSeed that = (LocalCipherSeed) o;
        return Objects.equals(seed_content, that.seed_content) && Objects.equals(seed_name, that.seed_name);
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDef_code() {
        return def_code;
    }

    public String getSeed_content() {
        return seed_content;
    }

    public String getSeed_name() {
        return seed_name;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Hashes the same two fields that equals compares, so equal seeds land in the same bucket. If
     * either field is changed while the object sits in a HashSet or serves as a HashMap key, later
     * lookups will miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(seed_content, seed_name);
    }

    public LocalCipherSeed setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalCipherSeed setDef_code(String def_code) {
        this.def_code = def_code;
        return this;
    }

    public LocalCipherSeed setSeed_content(String seed_content) {
        this.seed_content = seed_content;
        return this;
    }

    public LocalCipherSeed setSeed_name(String seed_name) {
        this.seed_name = seed_name;
        return this;
    }

    public LocalCipherSeed setType(int type) {
        this.type = type;
        return this;
    }

    public LocalCipherSeed setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "LocalCipherSeed{" +
                "def_code='" + def_code + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type=" + type +
                ", seed_content='" + seed_content + '\'' +
                ", seed_name='" + seed_name + '\'' +
                ", create_time='" + create_time + '\'' +
                '}';
    }

    /**
     * Generates a 32-character uuid by stripping the four hyphens from a random UUID. def_code and
     * create_time stay null and type stays 0.
     */
    public LocalCipherSeed(String seed_content, String seed_name) {
        this.uuid = java.util.UUID.randomUUID().toString().replaceAll("-", "");
        this.seed_content = seed_content;
        this.seed_name = seed_name;
    }

    @Override
    public int compareTo(LocalCipherSeed o) {
        return 0;
    }
}
