/*
 * Tracks whether this accessibility service is bound. onServiceConnected and onUnbind both go
 * through report, which updates the static serviceRunning flag and then notifies whatever
 * ToggleListener setListener stored last. Accessibility events and interrupts are ignored, so this
 * on/off signal is the service's only output.
 */
package com.google.android.accessibility.selecttospeak;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import unnamed.ToggleListener;

/**
 * The app's accessibility service: while the user has it switched on in the system settings, the
 * chat-text panel of the earbud card stays available (SpeechToggleController); the listener hears
 * each change.
 */
public class SelectToSpeakService extends AccessibilityService {

    /**
     * Volatile because the service callbacks write it and other threads may read it; it is false
     * until the first connect.
     */
    public static volatile boolean serviceRunning = false;

    public static ToggleListener listener;

    public static void setListener(ToggleListener toggleListener) {
        listener = toggleListener;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        report(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        report(false);
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    private static void report(boolean running) {
        serviceRunning = running;
        // The field is copied once, so a setListener(null) between the null check and the call
        // cannot cause a null dereference.
        ToggleListener current = listener;
        if (current != null) {
            current.onToggle(running);
        }
    }
}
