/*
 * Rebuilds a ProgressBar's indeterminate and progress drawables from its styled attributes, so
 * that bitmap tiles are drawn as repeating shader fills on rounded shapes. loadStyle reads both
 * attributes, sends the indeterminate drawable through tintAnimation and the progress drawable
 * through tintDrawable, then installs the results. tintDrawable recurses through wrappers and
 * layers and marks the progress and secondaryProgress layers for horizontal clipping.
 * tintAnimation applies the clipped form to every frame. The first tile bitmap found is kept in
 * bitmap for later reads.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

public class ProgressDrawableTinter {

    /**
     * Positions in this array are the getDrawable indexes used in loadStyle: 0 is the
     * indeterminate drawable and 1 is the progress drawable.
     */
    public static final int[] STYLE_ATTRS = new int[]{
            android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable
    };

    public final ProgressBar progressBar;
    /**
     * Set by tintDrawable to the first tile bitmap it meets; later bitmaps do not replace it.
     */
    public Bitmap bitmap;

    public ProgressDrawableTinter(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * All eight values give each corner a radius of 5 on both axes, and with no inset or inner
     * radii the shape is a filled rounded rectangle.
     */
    public final Shape createRoundRectShape() {
        float[] outerR = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        return new RoundRectShape(outerR, null, null);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Attributes are recycled at the end and must not be read after that. A missing drawable
     * leaves the bar's current drawable in place.
     */
    public void loadStyle(AttributeSet attrs, int defStyleAttr) {
        final Context context = progressBar.getContext();
        StyledAttributes attributes = StyledAttributes.obtain(context, attrs, STYLE_ATTRS, defStyleAttr, 0);

        final Drawable indeterminate = attributes.getDrawable(0);
        if (indeterminate != null) {
            progressBar.setIndeterminateDrawable(tintAnimation(indeterminate));
        }

        final Drawable progress = attributes.getDrawable(1);
        if (progress != null) {
            final Drawable newProgress = tintDrawable(progress, false);
            progressBar.setProgressDrawable(newProgress);
        }

        attributes.recycle();
    }

    /**
     * clip is true only for progress and secondaryProgress layers and for animation frames. A
     * wrapper is changed in place and returned as itself, and any other unrecognised type comes
     * back unchanged.
     */
    public final Drawable tintDrawable(Drawable drawable, boolean clip) {
        if (drawable instanceof WrapperDrawable) {
            WrapperDrawable wrapper = (WrapperDrawable) drawable;
            Drawable inner = wrapper.getWrappedDrawable();
            if (inner != null) {
                wrapper.setWrappedDrawable(tintDrawable(inner, clip));
            }
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) drawable;
            final int n = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[n];
            // Example: in a three-layer drawable with background, secondaryProgress and progress
            // ids, only the last two become clip drawables, and the background stays an unclipped
            // shape.
            for (int i = 0; i < n; i++) {
                int id = background.getId(i);
                outDrawables[i] =
                        tintDrawable(
                                background.getDrawable(i),
                                id == android.R.id.progress || id == android.R.id.secondaryProgress
                        );
            }
            // A new LayerDrawable is built here, so the ids are copied back so that ProgressBar
            // can still find its progress layers by id.
            LayerDrawable newBackground = new LayerDrawable(outDrawables);
            for (int i = 0; i < n; i++) {
                newBackground.setId(i, background.getId(i));
            }
            return newBackground;

        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap tileBitmap = bitmapDrawable.getBitmap();
            if (this.bitmap == null) {
                this.bitmap = tileBitmap;
            }

            ShapeDrawable shapeDrawable = new ShapeDrawable(createRoundRectShape());
            Drawable shapeD = shapeDrawable;

            // REPEAT tiles the bitmap across the bar's width, and CLAMP stretches the edge pixels
            // vertically. The source paint's color filter is copied over so its tint carries into
            // the new drawable.
            BitmapShader bitmapShader =
                    new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            // A ClipDrawable with LEFT gravity shows the shape from the left edge in proportion to
            // its level.
            return (clip) ? new ClipDrawable(shapeD, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeD;
        }

        return drawable;
    }

    /**
     * Drawables that are not animations pass through untouched. An AnimationDrawable is copied
     * frame by frame, keeping each frame's duration and the one-shot flag.
     */
    public final Drawable tintAnimation(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable background = (AnimationDrawable) drawable;
            int n = background.getNumberOfFrames();
            AnimationDrawable newBackground = new AnimationDrawable();
            newBackground.setOneShot(background.isOneShot());

            for (int i = 0; i < n; i++) {
                Drawable frame = tintDrawable(background.getFrame(i), true);
                //noinspection ConstantConditions
                frame.setLevel(10000);
                newBackground.addFrame(frame, background.getDuration(i));
            }
            newBackground.setLevel(10000);
            drawable = newBackground;
        }
        return drawable;
    }
}
