/*
 * A small stand-in for the Qualcomm GAIA client library (com.qualcomm.qti.gaiaclient), written for
 * this project because no package registry serves that library. Only the members the app uses.
 */
package com.qualcomm.qti.gaiaclient.core.utils;

import android.util.Log;

import androidx.core.util.Pair;

/**
 * The library's debug log: one line per call, written only when the caller's flag is on.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * @param isLogged whether to write the line at all.
     * @param tag      the class that logs.
     * @param method   the method that logs.
     * @param fields   name and value pairs to add.
     */
    public static void log(boolean isLogged, String tag, String method, Pair<?, ?>... fields) {
        if (!isLogged) {
            return;
        }
        StringBuilder line = new StringBuilder(method);
        for (Pair<?, ?> field : fields) {
            line.append(", ").append(field.first).append('=').append(field.second);
        }
        Log.d(tag, line.toString());
    }
}
