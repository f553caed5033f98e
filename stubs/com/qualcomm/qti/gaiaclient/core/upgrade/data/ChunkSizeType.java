/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Which chunk size of the upload a chunk size event tells.
 */
public enum ChunkSizeType {
    /** The largest chunk the link allows. */
    AVAILABLE,
    /** The chunk size the upload uses. */
    CURRENT
}
