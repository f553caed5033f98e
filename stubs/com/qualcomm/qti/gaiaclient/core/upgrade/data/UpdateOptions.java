/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

import android.net.Uri;

/**
 * How to run a firmware upgrade: the file, and how to send it.
 */
public class UpdateOptions {

    private final Uri fileLocation;

    private final boolean useDataEndpoint;

    private final boolean isFlowControlled;

    private final boolean isLogged;

    private final int chunkSize;

    /**
     * @param fileLocation     the firmware file.
     * @param useDataEndpoint  send the data through the data endpoint instead of the command one.
     * @param isFlowControlled wait for the link to take each packet before the next.
     * @param isLogged         log each packet.
     * @param chunkSize        bytes of file per data packet; 0 or more than the link allows means
     *                         the largest the link allows.
     */
    public UpdateOptions(Uri fileLocation, boolean useDataEndpoint, boolean isFlowControlled, boolean isLogged,
                         int chunkSize) {
        this.fileLocation = fileLocation;
        this.useDataEndpoint = useDataEndpoint;
        this.isFlowControlled = isFlowControlled;
        this.isLogged = isLogged;
        this.chunkSize = chunkSize;
    }

    /**
     * The default options for a device speaking the given GAIA version, not logged.
     */
    public static UpdateOptions getDefaultOptions(Uri fileLocation, int gaiaVersion) {
        return getDefaultOptions(fileLocation, gaiaVersion, false);
    }

    /**
     * The default options for a device speaking the given GAIA version: the command endpoint, and
     * from version 3 on the flow control, with chunks as large as the link allows.
     */
    public static UpdateOptions getDefaultOptions(Uri fileLocation, int gaiaVersion, boolean isLogged) {
        return new UpdateOptions(fileLocation, false, gaiaVersion >= 3, isLogged, 0);
    }

    public Uri getFileLocation() {
        return fileLocation;
    }

    public boolean useDataEndpoint() {
        return useDataEndpoint;
    }

    public boolean isFlowControlled() {
        return isFlowControlled;
    }

    public boolean isLogged() {
        return isLogged;
    }

    public int getChunkSize() {
        return chunkSize;
    }
}
