/*
 * Mutable flag holder; the no-argument constructor leaves valid false, the same as a failed check.
 */
package com.sd.quantum.ble.modelv5.eoy;

/**
 * Result of an EOY number check: whether the number passed. Local errors carry false.
 */
public class EoyNoCheckRespData {
    private boolean valid;

    /**
     * Lets local code build a result directly, such as a false one on error.
     */
    public EoyNoCheckRespData(boolean valid) {
        this.valid = valid;
    }

    public EoyNoCheckRespData() {
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "EoyNoCheckRespData{" +
                "valid=" + valid +
                '}';
    }
}
