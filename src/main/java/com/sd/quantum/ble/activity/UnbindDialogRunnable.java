/*
 * Runs on the UI thread, calling resetLastActivity(true) and then showing the post-unbind
 * two-button dialog with the parent's texts, whose buttons go to UnbindDialogListener.
 */
package com.sd.quantum.ble.activity;

import unnamed.TwoButtonDialog;

public class UnbindDialogRunnable implements Runnable {
    public final UnbindSuccessRunnable parent;
    public UnbindDialogRunnable(UnbindSuccessRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.resetLastActivity(true);
        TwoButtonDialog.show(parent.activity, parent.message,parent.title,parent.confirmText,parent.cancelText,new UnbindDialogListener(this) );
    }
}
