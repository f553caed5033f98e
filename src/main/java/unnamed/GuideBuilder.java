/*
 * Shows a focusable popup tip under an anchor view and chains steps. Dismissing the popup, by a
 * tap on the tip or a touch outside it, runs the stored next Runnable.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * One step of a screen's guide: a tip shown under the view it explains. A tap on the tip closes it
 * and runs the next step.
 */
public class GuideBuilder {

    public final Activity activity;
    /**
     * Read when the popup is dismissed, not when show is called, so onNext given after show still
     * applies; null ends the guide.
     */
    public Runnable next;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GuideBuilder with(Activity activity) {
        return new GuideBuilder(activity);
    }

    public GuideBuilder onNext(Runnable next) {
        this.next = next;
        return this;
    }

    public void show(View anchor, int step, String text) {
        TextView tip = new TextView(activity);
        tip.setText(step + ". " + text);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xCC000000);
        // 12 dp of padding in pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        // The popup is focusable, and with setOutsideTouchable a touch outside dismisses it, which
        // also runs next.
        PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            if (next != null) {
                next.run();
            }
        });
        tip.setOnClickListener(v -> popup.dismiss());
        popup.showAsDropDown(anchor);
    }
}
