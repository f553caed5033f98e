/*
 * Tints an ImageView's drawable, using both layout attributes and setters, and keeps three
 * TintInfo records for this. loadFromAttributes reads the source drawable and the tint attributes.
 * setImageResource and the tint setters then call applyImageTint, which reapplies tint to the
 * current drawable. It tries the view's own image tint through applyDrawableTint when
 * shouldApplyImageTint allows it. Otherwise it falls back to tintInfo, and after that to
 * imageTintInfo.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.R;

public class ImageViewTintHelper {
    public final ImageView imageView;
    public TintInfo drawableTintInfo;
    public TintInfo imageTintInfo;
    public TintInfo tintInfo;
    public ImageViewTintHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Loads srcCompat only when the view has no drawable yet, then copies tint and tintMode onto
     * the view through TintCompat; the styled attributes are recycled in the finally block even if
     * loading throws.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        StyledAttributes styledAttrs =
                StyledAttributes.obtain(imageView.getContext(), attrs, R.styleable.AppCompatImageView,
                        defStyleAttr, 0);

        ViewCompat.saveAttributeDataForStyleable(
                imageView,
                imageView.getContext(),
                R.styleable.AppCompatImageView,
                attrs,
                styledAttrs.getWrappedTypeArray(),
                defStyleAttr,
                0);
        try {
            Drawable imageDrawable = imageView.getDrawable();
            if (imageDrawable == null) {
                // -1 marks an absent srcCompat, and setImageDrawable is skipped if the resource
                // does not resolve to a drawable.
                int imageResourceId = styledAttrs.getResourceId(R.styleable.AppCompatImageView_srcCompat, -1);
                if (imageResourceId != -1) {
                    imageDrawable = AppCompatResources.getDrawable(imageView.getContext(), imageResourceId);
                    if (imageDrawable != null) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                }
            }
            if (imageDrawable != null) {
                DrawableUtils.fixDrawable(imageDrawable);
            }

            if (styledAttrs.hasValue(R.styleable.AppCompatImageView_tint)) {
                TintCompat.setImageTintList(imageView, styledAttrs.getColorStateList(R.styleable.AppCompatImageView_tint));
            }

            if (styledAttrs.hasValue(R.styleable.AppCompatImageView_tintMode)) {
                // null is passed to parseTintMode as the fallback mode.
                TintCompat.setImageTintMode(imageView,
                        DrawableUtils.parseTintMode(styledAttrs.getInt(R.styleable.AppCompatImageView_tintMode, -1), null));
            }
        } finally {
            styledAttrs.recycle();
        }
    }

    /**
     * A zero id clears the image; any other id is resolved, fixed and set, and tint is reapplied
     * in both cases.
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            Drawable d = AppCompatResources.getDrawable(imageView.getContext(), resId);
            if (d != null) {
                DrawableUtils.fixDrawable(d);
            }
            imageView.setImageDrawable(d);
        } else {
            imageView.setImageDrawable(null);
        }
        applyImageTint();
    }

    /**
     * Returns early when there is no drawable. If the view's own tint is allowed and present it
     * wins; otherwise tintInfo, then imageTintInfo, tints the drawable against the view's current
     * drawable state.
     */
    public void applyImageTint() {
        final Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableUtils.fixDrawable(drawable);
        }
        if (drawable == null) {
            return;
        }

        if (shouldApplyImageTint() && applyDrawableTint(drawable)) {
            return;
        }

        // Otherwise, we'll try and apply the tintInfo
        if (tintInfo != null) {
            DrawableCompat.tintDrawable(
                    drawable, tintInfo, imageView.getDrawableState());
        } else if (imageTintInfo != null) {
            // As a backup, we'll fall back to the imageTintInfo if not null
            DrawableCompat.tintDrawable(
                    drawable, imageTintInfo, imageView.getDrawableState());
        }
    }

    /**
     * Above Lollipop this depends on imageTintInfo being set, and on Lollipop itself it returns
     * true; below Lollipop it is false, so only the fallback records are used.
     */
    public final boolean shouldApplyImageTint() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > Build.VERSION_CODES.LOLLIPOP) {
            return imageTintInfo != null;
        } else if (sdk == Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        return false;
    }

    /**
     * Reuses one drawableTintInfo and clears it on each call, so values from an earlier call do
     * not carry over. Returns false and tints nothing when the view reports neither a tint list
     * nor a tint mode.
     */
    public final boolean applyDrawableTint(Drawable drawable) {
        if (drawableTintInfo == null) {
            drawableTintInfo = new TintInfo();
        }
        final TintInfo info = drawableTintInfo;
        info.clear();

        final ColorStateList tintList = TintCompat.getImageTintList(imageView);
        if (tintList != null) {
            info.hasTintList = true;
            info.tintList = tintList;
        }
        final PorterDuff.Mode tintMode = TintCompat.getImageTintMode(imageView);
        if (tintMode != null) {
            info.hasTintMode = true;
            info.tintMode = tintMode;
        }

        if (info.hasTintList || info.hasTintMode) {
            DrawableCompat.tintDrawable(
                    drawable, info, imageView.getDrawableState());
            return true;
        }

        return false;
    }

    /**
     * Stores the list in tintInfo, which is created on first use, and marks it present, so a null
     * list still counts as set; then tint is reapplied.
     */
    public void setSupportImageTintList(ColorStateList tintList) {
        if (tintInfo == null) {
            tintInfo = new TintInfo();
        }
        tintInfo.tintList = tintList;
        tintInfo.hasTintList = true;

        applyImageTint();
    }

    /**
     * Returns null while no setter has created tintInfo.
     */
    public ColorStateList getSupportImageTintList() {
        return tintInfo != null ? tintInfo.tintList : null;
    }

    /**
     * Works like the list setter, but for the blend mode.
     */
    public void setSupportImageTintMode(PorterDuff.Mode tintMode) {
        if (tintInfo == null) {
            tintInfo = new TintInfo();
        }
        tintInfo.tintMode = tintMode;
        tintInfo.hasTintMode = true;

        applyImageTint();
    }

    public PorterDuff.Mode getSupportImageTintMode() {
        return tintInfo != null ? tintInfo.tintMode : null;
    }

    /**
     * Below API 21 this is true; from 21 on it is false only when the background is a
     * RippleDrawable.
     */
    public boolean hasOverlappingRendering() {
        final Drawable background = imageView.getBackground();
        return Build.VERSION.SDK_INT < 21 || !(background instanceof RippleDrawable);
    }
}
