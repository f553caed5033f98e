/*
 * A clickable text span that paints its text in the stored color and passes clicks to an optional
 * listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.HashMap;

public class ColorClickSpan extends ClickableSpan {
    //定义颜色
    public int colorId;

    public ClickListener clickListener;

    public ColorClickSpan(Context mContext, int colorId, ClickListener clickListener) {
        new HashMap<>();
        this.colorId = colorId;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing when no listener was given.
        if (clickListener != null) {
            clickListener.onSpanClicked();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The stored value is used directly as an ARGB color, so it must be a resolved color int
        // rather than a resource id.
        ds.setColor(colorId);
    }

    public interface ClickListener {
        void onSpanClicked();
    }
}
