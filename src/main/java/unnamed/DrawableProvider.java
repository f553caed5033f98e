/*
 * Abstract source of element icons with attach and detach hooks; create returns a
 * DefaultDrawableProvider.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class DrawableProvider {
  /** Creates an instance of {@link DrawableProvider} */
  public static DrawableProvider create() {
    return new DefaultDrawableProvider();
  }

  public abstract void attachTo(Element element);

  public abstract void detachFrom(Element element);

  public abstract Drawable getIcon(Element element);
}
