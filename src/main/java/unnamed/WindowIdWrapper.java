/*
 * Wraps a view's WindowId as a WindowToken, so that wrappers made from views in the same window
 * are equal and hash alike.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;

public class WindowIdWrapper implements WindowToken {
    public final WindowId windowId;

    public WindowIdWrapper(View v) {
        windowId = v.getWindowId();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WindowIdWrapper)) return false;
        return ((WindowIdWrapper) obj).windowId.equals(windowId);
    }

    @Override
    public int hashCode() {
        return windowId.hashCode();
    }
}
