/*
 * Wraps Resources so that every drawable loaded by id is reported, with its context, to the
 * DrawableManager singleton. The context is held weakly, so reporting stops once it has been
 * collected.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ContextAwareResources extends WrappedResources {

    public final WeakReference<Context> contextRef;

    public ContextAwareResources(Context context, Resources resources) {
        super(resources);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Drawable getDrawable(int id) throws Resources.NotFoundException {
        Drawable d = super.getDrawable(id);
        Context c = contextRef.get();
        if (d != null && c != null) {
            DrawableManager.getInstance().onDrawableLoaded(c, id, d);
        }
        return d;
    }
}
