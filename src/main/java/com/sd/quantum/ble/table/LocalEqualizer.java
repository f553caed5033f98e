/*
 * Stores one LitePal row holding a name, a version string and an eq_value, with a uuid and string
 * create and update times. Unlike LocalEarbudEqualizer, it carries no mac_address. Setters return
 * this for chaining. The two constructors differ only in whether update_time is filled. toString
 * prints all six fields.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalEqualizer extends LitePalSupport {
    private String uuid;
    private String name;
    /**
     * Stored as text, so comparing two versions as strings puts "10" before "9"; parse first if
     * numeric order matters.
     */
    private String version;
    private String eq_value;
    private String create_time;
    private String update_time;

    /**
     * Leaves every field null.
     */
    public LocalEqualizer() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getEq_value() {
        return eq_value;
    }

    public String getName() {
        return name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns this, like each setter here, so a record can be filled in one chained expression.
     */
    public LocalEqualizer setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public LocalEqualizer setEq_value(String eq_value) {
        this.eq_value = eq_value;
        return this;
    }

    public LocalEqualizer setName(String name) {
        this.name = name;
        return this;
    }

    public LocalEqualizer setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalEqualizer setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public LocalEqualizer setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return "LocalEqualizer{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", eq_value='" + eq_value + '\'' +
                ", create_time='" + create_time + '\'' +
                ", update_time='" + update_time + '\'' +
                '}';
    }

    /**
     * Leaves update_time null; the six-argument form sets it as well.
     */
    public LocalEqualizer(String uuid, String name, String version, String eq_value, String create_time) {
        this.uuid = uuid;
        this.name = name;
        this.version = version;
        this.eq_value = eq_value;
        this.create_time = create_time;
    }

    public LocalEqualizer(String uuid, String name, String version, String eq_value, String create_time, String update_time) {
        this.uuid = uuid;
        this.name = name;
        this.version = version;
        this.eq_value = eq_value;
        this.create_time = create_time;
        this.update_time = update_time;
    }
}
