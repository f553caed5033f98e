package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

/** Helper methods for contributing custom elevation including state list animators and view outline providers. */
public class ElevationHelper {

  public static final int[] STATE_LIST_ANIMATOR_ATTRS =
      new int[] {android.R.attr.stateListAnimator};

  /** Loads the stateListAnimator from attributes onto the view. */
  public static void loadStateListAnimator(
      View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    Context context = view.getContext();
    // Index 0 below refers to the single attribute in STATE_LIST_ANIMATOR_ATTRS.
    TypedArray array = ThemeEnforcement.obtainStyledAttributes(context, attrs, STATE_LIST_ANIMATOR_ATTRS, defStyleAttr, defStyleRes);
    try {
      if (array.hasValue(0)) {
        StateListAnimator stateListAnimator =
            AnimatorInflater.loadStateListAnimator(context, array.getResourceId(0, 0));
        view.setStateListAnimator(stateListAnimator);
      }
    } finally {
      // Recycled even when inflating the animator throws.
      array.recycle();
    }
  }

  /**
   * Updates the view's outline provider to {@link ViewOutlineProvider#BOUNDS}.
   */
  public static void setBoundsOutline(View view) {
    view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
  }

  /** Updates the elevation animations for a View. */
  public static void setElevation(View view, float elevation) {
    int duration = view.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);

    // StateListAnimator uses the first state set that matches, so entries go from most to least
    // specific. The empty set matches everything and must stay last, or the states after it would
    // never apply.
    StateListAnimator stateListAnimator = new StateListAnimator();

    // Animate the elevation to 0 when the view is enabled, liftable and not lifted.
    stateListAnimator.addState(
        new int[] {
          android.R.attr.enabled,
          R.attr.state_liftable,
          -R.attr.state_lifted
        },
        ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(duration));

    // Animate the elevation to the given elevation when enabled.
    stateListAnimator.addState(
        new int[] {android.R.attr.enabled},
        ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(duration));

    // No elevation animation when the state is not enabled.
    stateListAnimator.addState(
        new int[] {}, ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(0));

    // This replaces any animator loaded by loadStateListAnimator.
    view.setStateListAnimator(stateListAnimator);
  }
}
