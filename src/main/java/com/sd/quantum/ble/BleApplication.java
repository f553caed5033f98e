/*
 * Keeps the process-wide Application in a static field and sets up the database, logging and crash
 * handler when the process starts.
 */
package com.sd.quantum.ble;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

import unnamed.CrashHandler;
import unnamed.LogHelper;

/**
 * The application: keeps the process-wide context and sets up the database, the logs and the
 * crash handler.
 */
public class BleApplication extends Application {

    private static BleApplication instance;

    public static Context getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so any of them that calls getInstance or getContext already
        // gets this instance. Both methods return the same object, and both return null before
        // onCreate.
        instance = this;
        LitePal.initialize(this);
        LogHelper.init(this);
        CrashHandler.getInstance().init(this);
    }
}
