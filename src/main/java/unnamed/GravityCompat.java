package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;

/**
 * Helper for accessing the {@code android.view.Gravity} class at
 * different API levels.
 */
public final class GravityCompat {

  /**
   * Apply a raw gravity constant to an object.
   *
   * @param gravity        The raw gravity integer.
   * @param w              The object's horizontal size.
   * @param h              The object's vertical size.
   * @param container      The bounds of the container region in which to
   *                       place the object.
   * @param outRect        A rectangle in which to place the computed bounds.
   * @param layoutDirection The layout direction; ignored before API 17.
   */
  public static void apply(
      int gravity, int w, int h, Rect container, Rect outRect,
      int layoutDirection
  ) {
    // The layout-direction overload exists only from API 17. Older versions drop layoutDirection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    } else {
      Gravity.apply(gravity, w, h, container, outRect);
    }
  }

  public static int getAbsoluteGravity(int gravity, int layoutDirection) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    } else {
      // Clearing the relative bit turns START into LEFT and END into RIGHT, so layoutDirection is
      // ignored and left-to-right is assumed.
      return gravity & ~Gravity.RELATIVE_LAYOUT_DIRECTION;
    }
  }
}
