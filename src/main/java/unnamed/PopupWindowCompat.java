/*
 * Calls PopupWindow features directly on newer platform versions and emulates them on older ones.
 * setOverlapAnchor and setWindowLayoutType fall back to reflection on a hidden field or method.
 * Each lookup is tried once, cached in a static field and marked done by a flag. showAsDropDown
 * emulates gravity below API 19 by shifting the x offset.
 */
package unnamed;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A helper for accessing features in {@link android.widget.PopupWindow}
 * in a backwards compatible fashion.
 */
public final class PopupWindowCompat {
    public static Method setLayoutTypeMethod;
    /**
     * Set after the first lookup attempt even when it failed, so a missing method is not searched
     * for again and later calls do nothing.
     */
    public static boolean layoutTypeChecked = false;

    public static Field overlapAnchorField;
    public static boolean overlapAnchorChecked = false;

    /**
     * <p>Indicate whether this popup window should overlap its anchor view
     * when displayed as a drop-down.</p>
     *
     * @param overlap If this popup should overlap the anchor view
     */
    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlap) {
        // Below API 21 this method does nothing, because neither branch runs.
        if (Build.VERSION.SDK_INT >= 23) {
            popupWindow.setOverlapAnchor(overlap);
        } else if (Build.VERSION.SDK_INT >= 21) {
            // The field lookup runs once per process. A NoSuchFieldException leaves
            // overlapAnchorField null, which skips the write below.
            if (!overlapAnchorChecked) {
                try {
                    overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                    overlapAnchorField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                }
                overlapAnchorChecked = true;
            }
            if (overlapAnchorField != null) {
                try {
                    overlapAnchorField.set(popupWindow, overlap);
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * <p>Set the layout type for this popup window.</p>
     *
     * @param layoutType the window layout type
     */
    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        if (Build.VERSION.SDK_INT >= 23) {
            popupWindow.setWindowLayoutType(layoutType);
        } else {
            if (!layoutTypeChecked) {
                try {
                    // Any failure here, or in the later invoke, is swallowed, so on older versions
                    // the layout type may silently stay unchanged.
                    setLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
                    setLayoutTypeMethod.setAccessible(true);
                } catch (Exception e) {

                }
                layoutTypeChecked = true;
            }
            if (setLayoutTypeMethod != null) {
                try {
                    setLayoutTypeMethod.invoke(popupWindow, layoutType);
                } catch (Exception e) {

                }
            }
        }
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff, int gravity) {
        if (Build.VERSION.SDK_INT >= 19) {
            popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        } else {
            // Relative gravity such as END is resolved against the anchor's layout direction, so
            // END becomes RIGHT in a left-to-right layout.
            int gravity1 = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(anchor));
            if ((gravity1 & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // Aligns right edges. A 300-pixel popup on a 100-pixel anchor moves 200 pixels to
                // the left of the given xoff.
                int offW = popupWindow.getWidth() - anchor.getWidth();
                xoff -= offW;
            }
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }
}
