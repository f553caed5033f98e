/*
 * Backs a list view with LocalChatItem rows, one plain TextView per row showing the item's send
 * text. A click handler is attached to a row only when the adapter was built editable and a
 * listener is already set.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.quantum.ble.table.LocalChatItem;

import java.util.List;

/**
 * 伪装内容列表：每行一条语料文字；可编辑时点选一行即交给监听者。
 */
public class ChatItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(LocalChatItem item);
    }

    public final Context context;
    public List<LocalChatItem> items;
    public final boolean editable;
    /**
     * Read each time a row is bound, so a listener set later only reaches rows bound after that.
     */
    public OnItemClickListener listener;

    public ChatItemAdapter(Context context, List<LocalChatItem> items, boolean editable) {
        this.context = context;
        this.items = items;
        this.editable = editable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in the given list itself rather than a copy and asks the view to rebind its rows.
     */
    public void updateItems(List<LocalChatItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items must not be null, since every count and row lookup reads it directly.
        return items.size();
    }

    @Override
    public LocalChatItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; anything else is replaced by a new
        // one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        LocalChatItem item = items.get(position);
        row.setText(item.getSend_text());
        // Passing null clears a handler left over from a recycled row, so rows that are read-only,
        // or bound with no listener, never react to a click.
        row.setOnClickListener(editable && listener != null ? v -> listener.onItemClick(item) : null);
        return row;
    }
}
