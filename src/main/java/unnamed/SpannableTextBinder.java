/*
 * Builds one styled string from the parts, tracking each part's start and end offsets as it
 * appends. It then gives the string to the view and, when click handlers are given, turns on link
 * movement.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sd.quantum.ble.R;

/**
 * 分段设置文字：带点击的段落可点击并着色
 */
public class SpannableTextBinder {

    /**
     * Joins the parts into the view's text. Part i is clickable when clicks[i] is set (clicks may
     * be null); with highlight, the clickable parts and every odd part (1, 3, ...) take the accent
     * colour, the rest keep the view's own colour.
     */
    public static void bind(Context context, TextView view, boolean highlight, String[] parts, ColorClickSpan.ClickListener[] clicks) {
        int color = context.getColor(R.color.colorMain);
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            int start = text.length();
            text.append(parts[i]);
            int end = text.length();
            // A missing or short clicks array leaves the later parts without a click.
            ColorClickSpan.ClickListener click = clicks != null && i < clicks.length ? clicks[i] : null;
            if (click != null) {
                // Without highlight, a clickable part keeps the view's current colour and looks
                // like the text around it.
                text.setSpan(new ColorClickSpan(context, highlight ? color : view.getCurrentTextColor(), click), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (highlight && i % 2 == 1) {
                // For example, with highlight and no clicks, the parts "Read ", "terms", " and "
                // and "policy" colour only "terms" and "policy".
                text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
        if (clicks != null) {
            // spans receive taps only through a movement method
            view.setMovementMethod(LinkMovementMethod.getInstance());
            // A colour of 0 makes the tap highlight transparent.
            view.setHighlightColor(0);
        }
    }
}
