/*
 * Holds one contact as a name and a list of number strings, so one person can carry several
 * numbers; EoyContactsReq turns a list of these into JSON with Gson.
 */
package com.sd.quantum.ble.modelv5.eoy;

import java.util.List;

public class EoyContact {
    private String name;
    private List<String> number;

    public EoyContact(String name, List<String> number) {
        this.name = name;
        this.number = number;
    }

    public EoyContact() {
    }

    public String getName() {
        return name;
    }

    public List<String> getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(List<String> number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // The number list is printed with the list's own toString inside quotes, for example
        // number='[123, 456]'.
        return "EoyContact{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
