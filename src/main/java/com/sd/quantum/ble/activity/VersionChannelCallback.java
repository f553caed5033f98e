/*
 * Handles the version-channel chooser. When no channel is stored or the chosen one differs, it
 * saves the choice, shows a success message and restarts the app on the UI thread about a second
 * later. Choosing the current channel does nothing.
 */
package com.sd.quantum.ble.activity;

import unnamed.AppConstants;
import unnamed.DialogHelper;
import unnamed.Scheduler;
import unnamed.SettingsHelper;

public class VersionChannelCallback implements DialogHelper.ChannelCallback {
    private final BaseActivity activity;

    public VersionChannelCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelSelected(String channel) {
        String currentChannel = SettingsHelper.getVersionChannel(activity);
        if (currentChannel == null || !currentChannel.equals(channel)) {
            SettingsHelper.setVersionChannel(activity, channel);
            activity.showMessage(AppConstants.successText, false);
            Scheduler.scheduleDelayed(1000, () -> activity.runOnUiThread(activity::restartApp));
        }
    }
}
