/*
 * Each constant carries the activity class that NavigationHelper opens for it.
 */
package unnamed;

import com.sd.quantum.ble.activity.V5MeetListActivity;

/**
 * Screens the app jumps to from elsewhere.
 */
public enum NavTarget {
    MEETING_LIST(V5MeetListActivity.class);

    public final Class<?> screen;

    NavTarget(Class<?> screen) {
        this.screen = screen;
    }
}
