/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * One upgrade event: the state, with the upload percentage during UPLOAD or the question the
 * device asks (null when it asks none).
 */
public class UpgradeProgress {

    private final UpgradeState state;

    private final UpgradeConfirmation confirmation;

    private final double uploadProgress;

    public UpgradeProgress(UpgradeState state, UpgradeConfirmation confirmation, double uploadProgress) {
        this.state = state;
        this.confirmation = confirmation;
        this.uploadProgress = uploadProgress;
    }

    public UpgradeState getState() {
        return state;
    }

    /**
     * @return the percentage of the file sent, 0 to 100.
     */
    public double getUploadProgress() {
        return uploadProgress;
    }

    public UpgradeConfirmation getConfirmation() {
        return confirmation;
    }
}
