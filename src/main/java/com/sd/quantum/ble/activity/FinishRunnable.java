/*
 * Delayed step of the permission screen: reports result 201 to its caller, then closes that
 * screen.
 */
package com.sd.quantum.ble.activity;

public class FinishRunnable implements Runnable {
    final V2PermissionActivity activity;

    public FinishRunnable(V2PermissionActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setResult(201);
        activity.finish();
    }
}
