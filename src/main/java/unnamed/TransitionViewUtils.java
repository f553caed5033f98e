/*
 * Helps view transitions in three ways. It scales alpha by a pre-transition value saved in a view
 * tag. It sets a view's frame and visibility flags by reflection on non-public View members,
 * looked up once and cached in static fields. It builds matrices that map between a view's local
 * coordinates and its root coordinates by walking up the parent chain. The alpha helpers go
 * together: saveTransitionAlpha stores the base value, the setter and getter scale by it, and
 * clearSavedAlpha drops it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.transition.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TransitionViewUtils {

    /**
     * Set after the first lookup whether or not it succeeded, so a missing method is not searched
     * for again.
     */
    public static boolean setFrameFetched;
    public static Method setFrameMethod;

    public void setTransitionAlpha(View view, float alpha) {
        Float prevAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
        if (prevAlpha != null) {
            // Restore the saved alpha values from just before transitions ran
            alpha *= prevAlpha;
        }
        // With a saved 0.5 and a requested 0.8, the view gets 0.4.
        view.setAlpha(alpha);
    }

    public float getTransitionAlpha(View view) {
        Float prevAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
        if (prevAlpha != null) {
            // Undoes the scaling in setTransitionAlpha, e.g. a view alpha of 0.4 with a saved 0.5
            // reports 0.8.
            return view.getAlpha() / prevAlpha;
        } else {
            return view.getAlpha();
        }
    }

    public void clearSavedAlpha(View view) {
        // Views that are not visible keep the saved value.
        if (view.getVisibility() == View.VISIBLE) {
            // Clear the saved values so further transitions on this view
            // will pick up the correct alpha value.
            view.setTag(R.id.save_non_transition_alpha, null);
        }
    }

    public void saveTransitionAlpha(View view) {
        // Saves only when no value is stored, so repeated calls keep the first alpha.
        if (view.getTag(R.id.save_non_transition_alpha) == null) {
            view.setTag(R.id.save_non_transition_alpha, view.getAlpha());
        }
    }

    public void setFrame(View view, int left, int top, int right, int bottom) {
        fetchSetFrameMethod();

        if (setFrameMethod != null) {
            try {
                // Nothing happens when the lookup found no method.
                setFrameMethod.invoke(view, left, top, right, bottom);
            } catch (IllegalAccessException e) {
                // Couldn't get permission to invoke setFrame
            } catch (InvocationTargetException e) {
                // Exceptions thrown by setFrame itself are rethrown unchecked, carrying the
                // original cause.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    @SuppressLint("PrivateApi")
    public final void fetchSetFrameMethod() {
        if (!setFrameFetched) {
            try {
                setFrameMethod = View.class.getDeclaredMethod("setFrame",
                        int.class, int.class, int.class, int.class);
                setFrameMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }
            setFrameFetched = true;
        }
    }

    public static boolean viewFlagsFetched;
    public static Field viewFlagsField;

    public void setTransitionVisibility(View view, int visibility) {
        // The field is looked up once and the result cached, like the setFrame method.
        if (!viewFlagsFetched) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
            }
            viewFlagsFetched = true;
        }

        if (viewFlagsField != null) {
            try {
                // Writes the flags field directly, bypassing setVisibility. For example, flags
                // holding GONE (0x8) set to INVISIBLE (0x4) become (0x8 & ~0xC) | 0x4 = 0x4, and
                // all other bits stay.
                int viewFlags = viewFlagsField.getInt(view);
                // 0xC masks the visibility bits of mViewFlags
                viewFlagsField.setInt(view, (viewFlags & ~0xC) | visibility);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    public void transformToGlobal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            // Recursion builds the parent's global transform first. The later pre-operations then
            // apply, in this order: the view's matrix, its left/top offset, minus the parent's
            // scroll, and the parent's transform.
            transformToGlobal(parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());

        Matrix viewMatrix = view.getMatrix();
        if (!viewMatrix.isIdentity()) {
            matrix.preConcat(viewMatrix);
        }
    }

    public void transformToLocal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            // Built in the reverse order of transformToGlobal with post-operations, so the result
            // maps root coordinates into this view's coordinates.
            transformToLocal(parentView, matrix);
            matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());

        Matrix viewMatrix = view.getMatrix();
        if (!viewMatrix.isIdentity()) {
            Matrix inverted = new Matrix();
            // A non-invertible view matrix is skipped, so the result then ignores that view's
            // transform.
            if (viewMatrix.invert(inverted)) {
                matrix.postConcat(inverted);
            }
        }
    }
}
