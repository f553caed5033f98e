package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A view whose image can be tinted.
 */
public interface TintableImageView
{
    /**
     * Returns the tint applied to the view’s image.
     */
    ColorStateList getSupportImageTintList();

    /**
     * Returns the tint mode applied to the view’s image.
     */
    PorterDuff.Mode getSupportImageTintMode();

    /**
     * Applies a tint to the view’s image.
     *
     * @param tint the list of colors to apply
     */
    void setSupportImageTintList(ColorStateList tint);

    /**
     * Applies a tint mode for tint to the view’s image.
     *
     * @param tintMode the mode to apply
     */
    void setSupportImageTintMode(PorterDuff.Mode tintMode);
}
