/*
 * Turns a tint list and mode into a PorterDuff color filter for a drawable's current state, or
 * returns null when either the tint or the mode is missing.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class TintUtils {

    /**
     * 创建颜色过滤器，用于给图标着色
     *
     * @param drawable  图标
     * @param tint      颜色状态列表
     * @param tintMode  着色模式
     * @return          颜色过滤器
     */
    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint,
                                                         PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        // States the tint list does not cover fall back to transparent; drawable must be non-null
        // once both tint and mode are set.
        final int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }
}
