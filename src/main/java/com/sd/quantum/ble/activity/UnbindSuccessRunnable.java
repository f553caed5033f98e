/*
 * Holds the texts for the post-unbind dialog. When the scheduler fires it after its delay, it
 * posts an UnbindDialogRunnable to the activity's UI thread, so the dialog is built there
 * whichever thread runs this.
 */
package com.sd.quantum.ble.activity;

public class UnbindSuccessRunnable implements Runnable
{
    public final V5BindActivity activity;
    public final String title;
    public final String confirmText;
    public final String cancelText;
    public final String message;

    public UnbindSuccessRunnable(V5BindActivity activity, String message, String title, String confirmText, String cancelText) {
        this.activity = activity;
        this.message = message;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }


    @Override
    public void run() {
        activity.runOnUiThread(new UnbindDialogRunnable(this));
    }
}
