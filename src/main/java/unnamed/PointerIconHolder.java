/*
 * Holds a system pointer icon as an untyped Object handle. On API 24 and above the handle is
 * PointerIcon.getSystemIcon for the given style; below 24 it is null, so callers must cope with a
 * null handle.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.PointerIcon;

public final class PointerIconHolder {
    public Object handle;
    public PointerIconHolder(Object handle) {
        this.handle = handle;
    }

    public static PointerIconHolder getSystemPointerIcon(Context context, int styleIndex) {
        final PointerIconHolder result;
        if (Build.VERSION.SDK_INT >= 24) {
            result = new PointerIconHolder(PointerIcon.getSystemIcon(context, styleIndex));
        } else {
            result = new PointerIconHolder(null);
        }
        return result;
    }

    public Object getHandle() {
        return this.handle;
    }
}
