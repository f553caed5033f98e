/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * A failed upgrade: what failed and, when a request failed, why.
 */
public class UpgradeFail {

    private final UpgradeErrorStatus status;

    private final Reason reason;

    public UpgradeFail(UpgradeErrorStatus status, Reason reason) {
        this.status = status;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "UpgradeFail{status=" + status + ", reason=" + reason + "}";
    }
}
