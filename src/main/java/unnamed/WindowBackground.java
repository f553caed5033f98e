/*
 * Draws the tab bar from the current bounds on each draw call. With the assistant shown, the bar
 * and its line start half a bump radius lower and a filled circle rises above them. Only fillPaint
 * follows setAlpha and setColorFilter; every change redraws through invalidateSelf.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of the main screen's tab bar: a white bar with a thin top line. When the AI
 * assistant button is shown, a round bump in the middle of the top edge makes room for it.
 */
public class WindowBackground extends Drawable {

    public final boolean showAiAssistant;
    public final int bumpRadius;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WindowBackground(Context context, boolean showAiAssistant) {
        this.showAiAssistant = showAiAssistant;
        // 32 dp in pixels, for example 64 px at xhdpi.
        this.bumpRadius = ScreenUtils.dpToPx(context, 32);
        fillPaint.setColor(Color.WHITE);
        // ARGB black with alpha 0x1A, giving a faint dark line.
        linePaint.setColor(0x1A000000);
        linePaint.setStrokeWidth(1f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example with a 64 px radius: the bar and its line start 32 px below bounds.top; without
        // the bump they start at bounds.top.
        int top = bounds.top + (showAiAssistant ? bumpRadius / 2 : 0);
        canvas.drawRect(bounds.left, top, bounds.right, bounds.bottom, fillPaint);
        canvas.drawLine(bounds.left, top, bounds.right, top, linePaint);
        if (showAiAssistant) {
            // The centre lands at bounds.top plus the radius, so the circle's top touches
            // bounds.top; with 64 px it spans 0 to 128 px and, drawn after the line, covers the
            // middle of it.
            canvas.drawCircle(bounds.exactCenterX(), top + bumpRadius / 2f, bumpRadius, fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the strip above the bar beside the bump is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
