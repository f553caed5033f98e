/*
 * Span that both restyles its text through a LeadingLineConfig and paints a filled block in the
 * leading margin. The platform asks getLeadingMargin for the indent width and calls
 * drawLeadingMargin per line, while both metric and draw state hooks route to applyStyle, so
 * measuring and drawing use the same text style.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

public class BulletMarginSpan extends MetricAffectingSpan implements LeadingMarginSpan {
    public final LeadingLineConfig styleProvider;
    /**
     * Reused on every margin draw, so each call overwrites the previous line's rectangle and
     * colour.
     */
    public final Rect bounds = PaintFactory.newRect();
    public final Paint bulletPaint = PaintFactory.newPaint();

    public BulletMarginSpan(LeadingLineConfig bulletStyleProvider) {
        styleProvider = bulletStyleProvider;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return styleProvider.getMargin();
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        bulletPaint.setStyle(Paint.Style.FILL);
        bulletPaint.setColor(styleProvider.getColor(p));
        // A positive dir means a left-to-right paragraph, and the block runs from x to the canvas
        // width; otherwise it spans one canvas width leftwards ending at x, e.g. x=300 on a 1080
        // wide canvas gives left -780.
        int left;
        int right;
        if (dir > 0) {
            left = x;
            right = c.getWidth();
        } else {
            right = x;
            left = x - c.getWidth();
        }
        bounds.set(left, top, right, bottom);
        c.drawRect(bounds, bulletPaint);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyStyle(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        applyStyle(tp);
    }

    public final void applyStyle(TextPaint tp) {
        styleProvider.applyTextStyle(tp);
    }
}
