/*
 * Wraps PopupWindow so that the overlap-anchor setting from the popup's style also works before
 * Lollipop. On newer platforms the setting is handed to PopupWindowCompat. On older ones it is
 * stored in a field, and each drop-down show or update moves the popup up by the anchor's height.
 * The constructor reads the style before any show call, so the stored flag is already in place
 * when a show call needs it.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.R;
import androidx.appcompat.widget.TintTypedArray;

public class CompatPopupWindow extends PopupWindow {

    /**
     * Computed once per process, so every method takes the same branch. The field is only written,
     * and only read for offsets, when this is true.
     */
    public static final boolean BELOW_LOLLIPOP = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    public boolean overlapAnchor;

    public CompatPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the PopupWindow styleable from attrs and the default style. The overlap flag is
     * applied only when the attribute is present, so an unstyled popup keeps its default. The
     * background is set whether or not the attribute is present. The array must be recycled after
     * the last read.
     */
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.PopupWindow, defStyleAttr, defStyleRes);
        if (a.hasValue(R.styleable.PopupWindow_overlapAnchor)) {
            setOverlapAnchor(a.getBoolean(R.styleable.PopupWindow_overlapAnchor,
                    false));
        }
        setBackgroundDrawable(a.getDrawable(R.styleable.PopupWindow_android_popupBackground));
        a.recycle();
    }


    public final void setOverlapAnchor(boolean overlapAnchor) {
        if (BELOW_LOLLIPOP) {
            this.overlapAnchor = overlapAnchor;
        } else {
            PopupWindowCompat.setOverlapAnchor(this, overlapAnchor);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (BELOW_LOLLIPOP && overlapAnchor) {
            // Emulates overlap by starting the popup at the anchor's top edge instead of below it.
            // For example, an anchor 48 px tall with yoff 0 gives yoff -48.
            yoff -= anchor.getHeight();
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        if (BELOW_LOLLIPOP && overlapAnchor) {
            yoff -= anchor.getHeight();
        }
        super.update(anchor, xoff, yoff, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (BELOW_LOLLIPOP && overlapAnchor) {
            yoff -= anchor.getHeight();
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

}
