/*
 * Computes a screen point from a height and a status bar height, with an extra vertical offset
 * when a particular input method is active.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;

public class ScreenPointUtils {


    public static Point getPortraitPoint(Context context, int height, int statusBarHeight) {

        // extra vertical offset depending on the active input method
        float diffY = 0f;
        if (InputMethodUtils.isSogouInput(context)) {
            diffY = 0.010f;
        } else if (InputMethodUtils.isWeTypeInput(context)) {
            diffY = 0.050f;
        }

        Point point = new Point();
        // If statusBarHeight is at least height, the result is (0, 0).
        if (statusBarHeight >= height) {
            return point;
        }

        // Example: height 2000, status bar 100, no extra offset gives x 50 and y 1900 +
        // round(141.8) = 2042.
        point.x = statusBarHeight / 2;
        float ptyf = 0.0709f + diffY;
        int ipty = Math.round(height * ptyf);
        int diffpty = height - statusBarHeight + ipty;
        point.y = diffpty;

        return point;
    }

    public static Point getLandscapePoint(Context context, int height, int statusBarHeight){

        // extra vertical offset depending on the active input method
        float diffY = 0f;
        if (InputMethodUtils.isSogouInput(context)) {
            diffY = 0.010f;
        } else if (InputMethodUtils.isWeTypeInput(context)) {
            diffY = 0.050f;
        }

        Point point = new Point();
        if (statusBarHeight >= height) {
            return point;
        }


        // Example: status bar 100 gives x round(23.13) = 23; with no extra offset, y is height
        // minus 100.
        float ptxf = 0.2313f;
        int iptx = Math.round(statusBarHeight * ptxf);
        point.x = iptx;

        int diffpty = height - statusBarHeight + Math.round(height * (diffY));
        point.y = diffpty;

        return point;
    }

}
