/*
 * Text span that restyles text through style.applyTextStyle for its level, during both measuring
 * and drawing, so line metrics match what is drawn. For levels 1 and 2 it also draws a horizontal
 * bar under the last line of the span. It adds no indent, since getLeadingMargin returns 0.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

public class StyledLeadingMarginSpan extends MetricAffectingSpan implements LeadingMarginSpan {

    public final LeadingLineConfig style;
    public final int level;
    public final Paint bulletPaint;
    /**
     * bounds and bulletPaint are reused on every draw rather than allocated per call.
     */
    public final Rect bounds;

    public StyledLeadingMarginSpan(final LeadingLineConfig style, final int level) {
        this.bounds = PaintFactory.createRect();
        this.bulletPaint = PaintFactory.createPaint();
        this.style = style;
        this.level = level;
    }

    public final void applyToPaint(TextPaint paint) {
        this.style.applyTextStyle(paint, this.level);
    }

    public void drawLeadingMargin(final Canvas canvas, final Paint paint, final int x, final int dir, final int top, final int baseline, final int bottom, final CharSequence charSequence, final int start, final int end, final boolean first, final Layout layout) {
        if ((this.level == 1 || this.level == 2) && SpanUtils.isSpanEnd(end, charSequence, this)) {
            // Copying the text paint into bulletPaint lets applyLineStyle change it without
            // touching the paint used for glyphs.
            this.bulletPaint.set(paint);
            this.style.applyLineStyle(this.bulletPaint);
            final float strokeWidth = this.bulletPaint.getStrokeWidth();
            if (strokeWidth > 0.0f) {
                // The bar sits flush with the line bottom: bottom 100 and stroke 2.4 give
                // (int)(97.6 + 0.5) = 98, so the rect runs from 98 to 100.
                final int lineTop = (int)(bottom - strokeWidth + 0.5f);
                int left;
                int right;
                if (dir > 0) {
                    left = x;
                    right = canvas.getWidth();
                }
                else {
                    left = x - canvas.getWidth();
                    right = x;
                }
                this.bounds.set(left, lineTop, right, bottom);
                canvas.drawRect(this.bounds, this.bulletPaint);
            }
        }
    }

    public int getLeadingMargin(final boolean b) {
        return 0;
    }

    public void updateDrawState(final TextPaint textPaint) {
        this.applyToPaint(textPaint);
    }

    public void updateMeasureState(final TextPaint textPaint) {
        this.applyToPaint(textPaint);
    }
}
