/*
 * Builds one spannable text by appending each item and marking its range with colour and style
 * spans, then sets it on the view once; an empty list gives empty text.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.sd.quantum.ble.model.TextItem;

import java.util.List;

/**
 * Sets a text view to the pieces joined in order, each in its own colour and typeface style.
 */
public class TextItemRenderer {

    public static void render(TextView view, List<TextItem> items) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (TextItem item : items) {
            // start and end bracket just this item's text, so spans never overlap, and
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking them on.
            int start = text.length();
            text.append(item.text);
            int end = text.length();
            text.setSpan(new ForegroundColorSpan(item.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(item.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }
}
