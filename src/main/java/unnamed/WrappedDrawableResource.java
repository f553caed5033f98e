/*
 * Adapts an AnimatedFrameDrawable to the drawable resource contract by reporting its class and
 * byte size, preparing its frame bitmap and releasing it.
 */
package unnamed;

/**
 * A resource wrapper for a {@link AnimatedFrameDrawable}.
 *
 */
public class WrappedDrawableResource extends DrawableResource<AnimatedFrameDrawable> {

    public WrappedDrawableResource(AnimatedFrameDrawable drawable) {
        super(drawable);
    }

    @Override
    public Class<AnimatedFrameDrawable> getResourceClass() {
        return AnimatedFrameDrawable.class;
    }

    @Override
    public int getSize() {
        return drawable.getByteSize();
    }

    @Override
    public void prepare() {
        drawable.getFrameBitmap().prepareToDraw();
    }

    @Override
    public void recycle() {
        // Animation is stopped before the drawable's memory is released.
        drawable.stop();
        drawable.recycle();
    }

}//end class WrappedDrawableResource
