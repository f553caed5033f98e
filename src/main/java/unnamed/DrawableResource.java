/*
 * Wraps a non-null Drawable as a resource that hands out copies and can warm up its bitmap before
 * drawing.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Preparable {
  public final T drawable;

  public DrawableResource(T drawable) {
    this.drawable = Preconditions.checkNotNull(drawable);
  }

  /**
   * With a ConstantState, each call returns a new drawable sharing that state; without one, the
   * same wrapped drawable is returned every time.
   */
  @Override
  public final T get() {
    Drawable.ConstantState constantState = drawable.getConstantState();
    if (constantState == null) {
      return drawable;
    } else {
      return (T) constantState.newDrawable();
    }
  }
  
  @Override
  public void prepare() {
    // Only BitmapDrawable and FrameDrawable instances are warmed; other drawables are left as they
    // are.
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
    } else if (drawable instanceof FrameDrawable) {
      ((FrameDrawable) drawable).getFirstFrame().prepareToDraw();
    }
  }
}
