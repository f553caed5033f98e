/*
 * A LitePal-persisted record of one exchange: the text sent, the reply received, a type tag, a
 * uuid and an update time, all held as strings. Setters return the same instance so calls can be
 * chained, and two constructors fill the fields at once.
 */
package com.sd.quantum.ble.table;

import org.litepal.crud.LitePalSupport;

public class LocalHello extends LitePalSupport implements Comparable<LocalHello> {

    public LocalHello() {
    }

    public String getReply() {
        return reply;
    }

    public String getSend() {
        return send;
    }

    public String getType() {
        return type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUuid() {
        return uuid;
    }

    public LocalHello setReply(String reply) {
        this.reply = reply;
        return this;
    }

    public LocalHello setSend(String send) {
        this.send = send;
        return this;
    }

    public LocalHello setType(String type) {
        this.type = type;
        return this;
    }

    public LocalHello setUpdate_time(String update_time) {
        this.update_time = update_time;
        return this;
    }

    public LocalHello setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    private String update_time;
    private String uuid;
    private String send;

    /**
     * Prints every field except type.
     */
    @Override
    public String toString() {
        return "LocalHello{" +
                "update_time='" + update_time + '\'' +
                ", uuid='" + uuid + '\'' +
                ", send='" + send + '\'' +
                ", reply='" + reply + '\'' +
                '}';
    }

    private String reply;

    /**
     * Leaves type null; use the five-argument form when the type must be stored.
     */
    public LocalHello(String update_time, String uuid, String send, String reply) {
        this.update_time = update_time;
        this.uuid = uuid;
        this.send = send;
        this.reply = reply;
    }

private String type;
    /**
     * Arguments come in the order update_time, uuid, type, send, reply, so type sits between uuid
     * and send.
     */
    public LocalHello(String update_time, String uuid,String type, String send, String reply) {

        this.update_time = update_time;
        this.uuid = uuid;
        this.type=type;
        this.send = send;
        this.reply = reply;
    }


    /**
     * Returns 0 for every argument, so all records rank equal and a stable sort keeps their
     * existing order.
     */
    @Override
    public int compareTo(LocalHello localHello) {
        return 0;

    }
}
