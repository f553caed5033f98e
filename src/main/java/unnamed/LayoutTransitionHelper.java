/*
 * Stops a ViewGroup from animating or laying out for a while by installing a shared
 * LayoutTransition that has no animators, then later gives the group its own transition back.
 * setLayoutSuppressed(group, true) keeps the group's previous transition in its
 * transition_layout_save tag. A later call with false removes the installed transition, clears the
 * group's private layout-suppressed flag by reflection and restores the kept transition. The
 * method and field reached by reflection are looked up once and cached in static fields.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

import androidx.transition.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LayoutTransitionHelper {
    public static LayoutTransition suppressingTransition;
    /**
     * Set after the first lookup attempt even when it fails, so a missing cancel method is
     * searched for only once and cancelMethod then stays null.
     */
    public static boolean cancelMethodResolved;
    public static Method cancelMethod;


    public static void cancelTransition( LayoutTransition transition) {
        if (!cancelMethodResolved) {
            try {
                cancelMethod = LayoutTransition.class.getDeclaredMethod("cancel");
                cancelMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // ignore
            }
            cancelMethodResolved = true;
        }

        // When the method could not be found, a running transition is left to finish on its own.
        if (cancelMethod != null) {
            try {
                cancelMethod.invoke(transition);
            } catch ( IllegalAccessException | InvocationTargetException e) {
                // ignore
            }
        }
    }

    public static Field layoutSuppressedField;
    public static boolean layoutFieldResolved;

    public static void setLayoutSuppressed( ViewGroup viewGroup,
                                            boolean suppress) {

        // Created lazily and shared by every group; with all five animators null no change is
        // animated, and isChangingLayout returning true makes the group defer layout while this
        // transition is installed.
        if (suppressingTransition == null) {
            suppressingTransition =
                    new LayoutTransition() {
                        @Override
                        public boolean isChangingLayout() {
                            return true;
                        }
                    };
            suppressingTransition.setAnimator(LayoutTransition.APPEARING, null);
            suppressingTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
            suppressingTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
            suppressingTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
            suppressingTransition.setAnimator(LayoutTransition.CHANGING, null);
        }

        if (suppress) {
            LayoutTransition previousTransition = viewGroup.getLayoutTransition();
            if (previousTransition != null) {
                if (previousTransition.isRunning()) {
                    cancelTransition(previousTransition);
                }
                // Only a transition other than the shared one is kept, so a repeated suppress call
                // cannot overwrite the kept original with the suppressing transition itself.
                if (previousTransition != suppressingTransition) {
                    viewGroup.setTag(R.id.transition_layout_save, previousTransition);
                }
            }
            viewGroup.setLayoutTransition(suppressingTransition);
        } else {
            viewGroup.setLayoutTransition(null);
            if (!layoutFieldResolved) {
                try {
                    layoutSuppressedField = ViewGroup.class.getDeclaredField("mLayoutSuppressed");
                    layoutSuppressedField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    // ignore
                }
                layoutFieldResolved = true;
            }
            boolean layoutSuppressed = false;
            if (layoutSuppressedField != null) {
                try {
                    layoutSuppressed = layoutSuppressedField.getBoolean(viewGroup);
                } catch (IllegalAccessException e) {
                    layoutSuppressed = false;
                }
                if (layoutSuppressed) {
                    try {
                        layoutSuppressedField.setBoolean(viewGroup, false);
                    } catch (IllegalAccessException e) {
                        // ignore
                    }
                }
            }
            // A layout that was deferred while suppressed would otherwise never run, so the flag
            // is cleared and a new layout pass is requested.
            if (layoutSuppressed) {
                viewGroup.requestLayout();
            }
            LayoutTransition previousTransition =
                    (LayoutTransition) viewGroup.getTag(R.id.transition_layout_save);
            // The tag is cleared before restoring, so a second unsuppress call with no suppress in
            // between leaves the group without a transition.
            if (previousTransition != null) {
                viewGroup.setTag(R.id.transition_layout_save, null);
                viewGroup.setLayoutTransition(previousTransition);
            }
        }
    }
}
