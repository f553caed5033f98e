/*
 * Derives two points from height h and width w. Both return (0,0) unless h is greater than w.
 */
package unnamed;

import android.graphics.Point;

public class PointCalculator {

	public static Point calculateOffsetPoint(int h, int w) {
		Point result = new Point();
		if (w >= h) {
			return result;
		}
		result.x = w / 2;
		// For example, h=1000 and w=600 give x=300 and y=400+81=481.
		result.y = h - w + Math.round(h * 0.0809f);
		return result;
	}

	public static Point calculateInsetPoint(int h, int w) {
		Point result = new Point();
		if (w >= h) {
			return result;
		}
		result.x = Math.round(w * 0.2313f);
		// The same input gives x=139 and y=420.
		result.y = h - w + Math.round(h * 0.02f);
		return result;
	}

}
