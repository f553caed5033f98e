/*
 * Shows one popup window at a time, inflated from a layout resource and anchored over a given
 * view. Any tap on its content dismisses it before the caller's action runs. The popup and its
 * activity are kept in static fields shared by all calls, so each show replaces the earlier popup
 * reference. dismiss, isShowing and onPopupClick then act on the latest popup.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupHelper {

    public static PopupWindow popupWindow;
    public static final Handler handler = new Handler(Looper.getMainLooper());


    public static void dismiss() {
        if (null != popupWindow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Dismisses before running the action; popupWindow must be non-null here, which holds once
     * show has run.
     */
    public static void onPopupClick(ActionListener actionListener, View view) {
        popupWindow.dismiss();
        if (null != actionListener) {
            actionListener.onAction();
        }
    }

    public static void setDismissListener() {
        popupWindow.setOnDismissListener(PopupHelper::onDismissed);
    }

    public static void onHidden(View v) {
    }
    ;

    public static void onDismissed() {
    }
    ;

    public static void onDelayed() {
    }
    ;

    public static Activity activity;

    public interface ActionListener {
        void onAction();
    }

    public static void show(Activity _activity, View offsetView, int layoutRes, int offset, ActionListener actionListener) {
        activity = _activity;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater layoutInflater = (LayoutInflater) _activity.getSystemService("layout_inflater");
        View contentView = layoutInflater.inflate(layoutRes, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(true);

        contentView.setOnClickListener(v -> onPopupClick(actionListener, v));
        // The offset is given in dp and converted to pixels before positioning.
        showAt(offsetView,ScreenUtils.dpToPx(activity, offset));
    }

    /**
     * Does nothing if no popup has been created or it is already showing.
     */
    public static void showAt(View offsetView,int offset) {
        if (null != popupWindow) {
            if (!popupWindow.isShowing()) {
                onHidden(offsetView);
                setDismissListener();

                handler.postDelayed(PopupHelper::onDelayed, 200);

                try {
                    if (null != activity) {
                        // Showing on a finishing or destroyed activity is skipped, and any
                        // exception while showing is swallowed, leaving the popup hidden.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            // Moves the popup up by the anchor's height plus 10 pixels, then down
                            // by offset, so it overlaps the anchor. For example a 48 px anchor
                            // with an 8 dp offset at density 2 gives -48 - 10 + 16 = -42.
                            popupWindow.showAsDropDown(offsetView, 0, -offsetView.getHeight() - 10+offset, Gravity.START);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

}
