/*
 * Draws an action bar container's background by passing each call to the drawables that container
 * holds. It reads the container's split and stacked flags on every call, so drawing follows the
 * container's current mode. In split mode only the split background is drawn and outlined.
 * Otherwise the main background is drawn, and the stacked background is drawn over it when the
 * container is stacked.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {
    public final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer containerView) {
        this.container = containerView;
    }

    public void draw(android.graphics.Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        if (actionBarContainer.mIsSplit) {
            Drawable drawable = actionBarContainer.mSplitBackground;
            if (drawable != null) {
                drawable.draw(canvas);
                return;
            }
            return;
        }
        Drawable drawable2 = actionBarContainer.mBackground;
        if (drawable2 != null) {
            drawable2.draw(canvas);
        }
        ActionBarContainer actionBarContainer2 = this.container;
        Drawable drawable3 = actionBarContainer2.mStackedBackground;
        // Drawn after the main background so it lands on top; it needs both a non-null drawable
        // and the stacked flag.
        if (drawable3 != null && actionBarContainer2.mIsStacked) {
            drawable3.draw(canvas);
        }
    }

    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN, so the drawable makes no claim about its transparency.
        return 0;
    }

    public void getOutline(android.graphics.Outline outline) {
        ActionBarContainer actionBarContainer = this.container;
        if (actionBarContainer.mIsSplit) {
            Drawable drawable = actionBarContainer.mSplitBackground;
            if (drawable != null) {
                drawable.getOutline(outline);
                return;
            }
            return;
        }
        // Outside split mode only the main background gives the outline; the stacked background is
        // never consulted.
        Drawable drawable2 = actionBarContainer.mBackground;
        if (drawable2 != null) {
            drawable2.getOutline(outline);
        }
    }

    public void setAlpha(int i) {
    }

    public void setColorFilter(android.graphics.ColorFilter colorFilter) {
    }
}
