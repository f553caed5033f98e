/*
 * A BaseAdapter over QSTextUiItem rows that draws each one as a plain TextView. addItems swaps in
 * a copy of the whole list and clears the highlight. setProgress scans for the row whose span
 * holds the play time and redraws only when that row changes. getView colours the highlighted row,
 * finished blocks and pending text differently.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.quantum.ble.stt.model.QSTextUiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a transcript: one per finished block, plus the pending text while recording. During
 * playback the row whose time span holds the play position is shown in blue.
 */
public class TranscriptAdapter extends BaseAdapter {
    public static final int HIGHLIGHT_COLOR = 0xFF2F6BFF;
    public static final int TEXT_COLOR = 0xFF333333;

    public final Context context;
    public List<QSTextUiItem> items;
    /**
     * Index of the highlighted row, or -1 for none; reset whenever the list is replaced.
     */
    public int position = -1;

    public TranscriptAdapter(Context context, List<QSTextUiItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    /**
     * Shows the pool's current list (QSpeechTextPool.handleItemList returns every block and the
     * pending text, so it replaces what is shown).
     */
    public void addItems(List<QSTextUiItem> list) {
        // Copying keeps later changes to the caller's list out of the adapter.
        items = list == null ? new ArrayList<>() : new ArrayList<>(list);
        position = -1;
        notifyDataSetChanged();
    }

    public void clear() {
        addItems(null);
    }

    /**
     * Highlights the row playing at progress milliseconds; -1 clears the highlight.
     */
    public void setProgress(int progress) {
        int found = -1;
        for (int i = 0; i < items.size(); i++) {
            QSTextUiItem item = items.get(i);
            // Both ends are inclusive and the first match wins: with spans 0-2000 and 2000-4000, a
            // time of 2000 picks row 0.
            if (progress >= item.st_millis && progress <= item.et_millis) {
                found = i;
                break;
            }
        }
        // Skipping unchanged results avoids a redraw on every progress tick.
        if (found != position) {
            position = found;
            notifyDataSetChanged();
        }
    }

    /**
     * The highlighted row, or 0 when none is.
     */
    public int getPosition() {
        // Clamps -1 to 0, so a caller that scrolls to this row lands on the top row when nothing
        // is highlighted.
        return Math.max(position, 0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public QSTextUiItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, so padding, size and colour are set on every call.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp in pixels, for example 24 px at a density of 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        QSTextUiItem item = items.get(i);
        textView.setText(item.txt);
        // The highlight overrides the block colour; pending, non-block text is gray.
        textView.setTextColor(i == position ? HIGHLIGHT_COLOR : item.isBlock ? TEXT_COLOR : Color.GRAY);
        return textView;
    }
}
