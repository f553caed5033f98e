/*
 * Applies the given visibility constant as it is; on a null view it logs a warning with the tag
 * and returns without doing anything else.
 */
package unnamed;

import android.view.View;

/**
 * Sets a view's visibility when the view exists; a missing view is logged with the caller's tag.
 */
public class ViewVisibilityHelper {

    public static void setVisibility(View view, int visibility, String tag) {
        if (view == null) {
            LogHelper.logWarn("no view: " + tag);
            return;
        }
        view.setVisibility(visibility);
    }
}
