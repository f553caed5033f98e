/*
 * Tests a view's position on screen from its local visible rectangle.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * View position checks.
 */
public class ViewUtils {

    /** True once the top of the view has scrolled out of sight while part of it is still shown. */
    public static boolean isScrolledOut(View view) {
        if (view == null) {
            return false;
        }
        Rect visible = new Rect();
        // getLocalVisibleRect is false when no part shows; a top above 0 means the view's upper
        // part is clipped.
        return view.getLocalVisibleRect(visible) && visible.top > 0;
    }
}
