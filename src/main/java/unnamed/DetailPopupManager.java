/*
 * Shows a list dialog of limit names in the app's language. Tapping one stores that option's
 * milliseconds and tells the listener its name.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

/**
 * The time-limit choice of the earbud card: how long encrypted text stays readable. The choice is
 * saved (SettingsHelper.setTextEncryptLimit) and its name reported to the listener.
 */
public class DetailPopupManager {

    public static void initPopup(Activity activity, ImageView overlayView, View anchor, SelectionListener listener) {
        boolean english = LocaleUtils.isEnglish(activity);
        int count = english ? LimitTimeEn.getValues().length : LimitTime.getValues().length;
        String[] names = new String[count];
        long[] limits = new long[count];
        // names and limits are filled by the same index, so the tapped position picks both the
        // shown label and its stored value. For example, position 2 saves limits[2] and reports
        // names[2].
        for (int i = 0; i < count; i++) {
            names[i] = english ? LimitTimeEn.getValues()[i].getName() : LimitTime.getValues()[i].getName();
            limits[i] = english ? LimitTimeEn.getValues()[i].getMilliseconds() : LimitTime.getValues()[i].getMilliseconds();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    // The value is saved before the listener runs, so a listener that reads the
                    // setting sees the new limit.
                    SettingsHelper.setTextEncryptLimit(activity, limits[which]);
                    // A null listener is allowed; the choice is still saved.
                    if (listener != null) {
                        listener.onSelected(names[which]);
                    }
                })
                .show();
    }
}
