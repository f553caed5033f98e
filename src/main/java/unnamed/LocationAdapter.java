/*
 * Binds each LocationSort to a row built in code. getView reuses the Row held in a recycled view's
 * tag, and shows the letter heading only where the item asks for one. It colours the first
 * case-insensitive match of the search key in the name, and shows the calling code only when the
 * adapter was built to. The constructor's list is kept as given, while setData takes a copy and
 * redraws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.ble.model.LocationSort;

import java.util.ArrayList;
import java.util.List;

/**
 * Country/region rows: a letter heading above the first row of each letter, the name with the
 * searched part in the accent colour, and the calling code.
 */
public class LocationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This field is not final because setData swaps in a fresh copy, so a later change to the list
     * handed to setData does not reach the rows.
     */
    private List<LocationSort> data;
    private final boolean showPhoneCode;

    public LocationAdapter(Context context, List<LocationSort> data, boolean showPhoneCode) {
        this.context = context;
        this.data = data;
        this.showPhoneCode = showPhoneCode;
    }

    public void setData(List<LocationSort> data) {
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always a Row root whose tag the Row constructor set to the Row
        // itself, so the cast recovers its text views without another lookup.
        Row row = convertView == null ? new Row(context) : (Row) convertView.getTag();
        LocationSort item = data.get(position);
        // pinned regions (CN, HK, MO, TW) sort under "0" and get no heading
        boolean heading = item.showLetter && !"0".equals(item.sortLetter);
        row.letter.setVisibility(heading ? View.VISIBLE : View.GONE);
        row.letter.setText(item.sortLetter);
        row.name.setText(highlight(item.name, item.searchKey));
        row.code.setVisibility(showPhoneCode ? View.VISIBLE : View.GONE);
        row.code.setText("+" + item.locationInfo.getPhone_code());
        return row.root;
    }

    /** "####" marks the unfiltered list, which has nothing to highlight. */
    private CharSequence highlight(String name, String key) {
        if (name == null || TextUtils.isEmpty(key) || "####".equals(key)) {
            return name;
        }
        // The match ignores case and uses only the first hit: name "Canada" with key "ana" gives
        // start 1, so characters 1 to 3 are coloured.
        int start = name.toLowerCase().indexOf(key.toLowerCase());
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        text.setSpan(new ForegroundColorSpan(0xFF2D7CF6), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private static class Row {
        final LinearLayout root;
        final TextView letter;
        final TextView name;
        final TextView code;

        Row(Context context) {
            // This is twelve density-independent pixels in screen pixels: at density 2.0 it is 24,
            // giving the heading 24 px sides and 12 px above and below.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            letter = new TextView(context);
            letter.setPadding(padding, padding / 2, padding, padding / 2);
            letter.setTextColor(Color.GRAY);
            name = new TextView(context);
            code = new TextView(context);
            LinearLayout line = new LinearLayout(context);
            line.setPadding(padding, padding, padding, padding);
            // Zero width with weight 1 lets the name take all the width the code leaves, which
            // keeps the code at the row's right end.
            line.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            line.addView(code);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(letter);
            root.addView(line);
            root.setTag(this);
        }
    }
}
