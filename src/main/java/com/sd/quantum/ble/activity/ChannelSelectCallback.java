/*
 * Handles a channel picked in a selection dialog: a channel that differs from the stored one is
 * saved, a success toast is shown, and one second later the activity is reloaded on the UI thread.
 */
package com.sd.quantum.ble.activity;

import unnamed.DialogUtils;
import unnamed.MessageIds;
import unnamed.SettingsHelper;
import unnamed.TaskUtils;

public class ChannelSelectCallback implements DialogUtils.OnChannelSelectedListener {
    private final EarbudInfoActivity activity;

    public ChannelSelectCallback(EarbudInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelSelected(String channel) {
        String current = SettingsHelper.getVersionChannel(activity);
        // Picking the channel already stored does nothing, while a null stored value always counts
        // as a change.
        if (current != null && current.equals(channel)) {
            return;
        }
        SettingsHelper.setVersionChannel(activity, channel);
        activity.showToast(MessageIds.success, false);
        TaskUtils.runDelayed(1000, this::reloadActivityOnUi);
    }

    private void reloadActivityOnUi() {
        activity.runOnUiThread(this::reloadActivity);
    }

    private void reloadActivity() {
        activity.reload();
    }
}
