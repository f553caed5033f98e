/*
 * Backs a list view with the given list; setData swaps in a whole new list and redraws. Each row
 * reuses the platform two-line layout: the first line shows the account, the second the apply time
 * and app type joined by two spaces.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.quantum.ble.model.ApplyRecordItem;

import java.util.List;

/**
 * Rows of an encrypted voice message's apply records: the account that asked for its key, then
 * when and from which app type.
 */
public class ApplyRecordAdapter extends BaseAdapter {

    public final Context context;
    public List<ApplyRecordItem> list;

    public ApplyRecordAdapter(Context context, List<ApplyRecordItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<ApplyRecordItem> data) {
        // The list is stored as passed, not copied, so later changes to it appear at the next
        // redraw.
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list would throw here, so the constructor and setData need a list, which may be
        // empty.
        return list.size();
    }

    @Override
    public ApplyRecordItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no row can be recycled; a recycled row already holds both
            // TextViews.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ApplyRecordItem item = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getAccount());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getApply_time() + "  " + item.getApp_type());
        return convertView;
    }
}
