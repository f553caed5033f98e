/*
 * Draws a horizontal bar as a leading-margin span that reserves no margin width. The bar is
 * centred vertically between the line's top and bottom, runs from x to the canvas edge, and is as
 * thick as the stroke width set by LeadingLineConfig. Each instance reuses one Rect and one Paint,
 * copying the layout's paint before applying the line style on every draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class LeadingLineSpan implements LeadingMarginSpan {

    public final Rect rect = PaintFactory.obtainRect();
    public final Paint paint = PaintFactory.obtainPaint();
    public final LeadingLineConfig lineStyle;

    public LeadingLineSpan(LeadingLineConfig quoteConfig) {
        this.lineStyle = quoteConfig;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        final int mid = top + ((bottom - top) / 2);
        paint.set(p);
        lineStyle.applyLineStyle(paint);
        final int right, left;
        // Example: stroke width 3 rounds to 3, and 3 / 2 + 0.5 truncates to 2, so the rect spans
        // mid - 2 to mid + 2, four pixels tall.
        final int width = (int) (paint.getStrokeWidth() + 0.5f);
        final int halfLineWidth = (int) ((int) (width) / 2f + 0.5f);
        // When dir is negative the paragraph runs right to left, and the bar extends leftward from
        // x by the canvas width.
        if (dir > 0) {
            left = x;
            right = c.getWidth();
        } else {
            right = x;
            left = x - c.getWidth();
        }
        rect.set(left, mid - halfLineWidth, right, mid + halfLineWidth);
        c.drawRect(rect, paint);
    }
}
