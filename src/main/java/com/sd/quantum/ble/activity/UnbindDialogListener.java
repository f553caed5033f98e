/*
 * Connects the two buttons of the post-unbind dialog to the activity, reached through the runnable
 * chain: confirm logs the user out, and cancel shows the unbind result and leaves the page.
 */
package com.sd.quantum.ble.activity;

import unnamed.TwoButtonDialog;

public class UnbindDialogListener implements TwoButtonDialog.Listener {
    public final UnbindDialogRunnable parent;

    public UnbindDialogListener(UnbindDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm() {
        V5BindActivity.callLogout(parent.parent.activity);
    }

    @Override
    public void cancel() {
        V5BindActivity.callShowResultAndExit(parent.parent.activity,false);
    }
}
