/*
 * Adapter that builds its rows in code. It keeps the selection as a set of uuids next to the
 * current mode. Taps and long presses change both and call notifySelection, which redraws and
 * sends the mode, the count, a copy of the keys and whether every row is chosen. setMode and
 * setItems redraw but do not call the SelectionListener. Uuids must be unique per row, since rows
 * that share one are selected together.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.ble.table.LocalFileAdded;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the local file list (name and update time). In mode 0 a tap opens the file and a long
 * press starts selecting with that row; in mode 1 taps toggle rows, and mode 2 selects every row.
 * Selections are kept by uuid and reported to the SelectionListener.
 */
public class LocalFileAdapter extends BaseAdapter {

    public interface ItemActionListener {
        void onItemAction(int position, LocalFileAdded item);
    }

    public final Context context;
    /**
     * Never null: a null list given to the constructor or setItems becomes an empty list.
     */
    public List<LocalFileAdded> items;
    public final SelectionHelper.SelectionListener selectionListener;
    public final ItemActionListener itemActionListener;
    /**
     * LinkedHashSet keeps keys in the order they were chosen, and getSelectedKeys returns them in
     * that order.
     */
    public final Set<String> selectedKeys = new LinkedHashSet<>();
    public int mode = 0;

    public LocalFileAdapter(Context context, List<LocalFileAdded> items,
                            SelectionHelper.SelectionListener selectionListener, ItemActionListener itemActionListener) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
        this.selectionListener = selectionListener;
        this.itemActionListener = itemActionListener;
    }

    public void setItems(List<LocalFileAdded> items) {
        this.items = items == null ? new ArrayList<>() : items;
        // Keys of rows that are gone are dropped, so removed files do not stay selected, while
        // rows that remain keep their selection.
        selectedKeys.retainAll(uuids());
        notifyDataSetChanged();
    }

    /** 0 leaves selection mode, 1 starts selecting with nothing chosen, 2 selects every row. */
    public void setMode(int mode) {
        this.mode = mode;
        selectedKeys.clear();
        if (mode == 2) {
            // Keys are added in row order; e.g. three rows give three keys.
            selectedKeys.addAll(uuids());
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedKeys() {
        return new ArrayList<>(selectedKeys);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are taken to be ones built below, with the CheckBox at child 0 and the
        // text column at child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int padding = ScreenUtils.dpToPx(context, 12);
            row.setPadding(padding, padding, padding, padding);
            row.addView(new CheckBox(context));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(new TextView(context));
            texts.addView(new TextView(context));
            row.addView(texts);
        }
        LocalFileAdded item = items.get(position);
        CheckBox checkBox = (CheckBox) row.getChildAt(0);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(item.getName());
        ((TextView) texts.getChildAt(1)).setText(item.getUpdate_time());
        checkBox.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        checkBox.setChecked(selectedKeys.contains(item.getUuid()));
        // Not clickable, so the tap reaches the row and onItemClicked, and the set stays the only
        // source of the checked state.
        checkBox.setClickable(false);
        // Set again on every bind because a recycled row still holds the lambdas of its previous
        // position.
        row.setOnClickListener(v -> onItemClicked(position, item));
        row.setOnLongClickListener(v -> onItemLongClicked(item));
        return row;
    }

    private void onItemClicked(int position, LocalFileAdded item) {
        if (mode == 0) {
            itemActionListener.onItemAction(position, item);
            return;
        }
        // remove returns false when the key was absent, so one call toggles: a selected row is
        // unselected and any other row is added.
        if (!selectedKeys.remove(item.getUuid())) {
            selectedKeys.add(item.getUuid());
        }
        // A tap in mode 2 switches to mode 1, so unselecting one row after select-all leaves the
        // rest selected but drops the all mode.
        mode = 1;
        notifySelection();
    }

    private boolean onItemLongClicked(LocalFileAdded item) {
        // A long press in selection mode changes nothing; returning true consumes it, so no click
        // follows.
        if (mode == 0) {
            mode = 1;
            selectedKeys.add(item.getUuid());
            notifySelection();
        }
        return true;
    }

    private void notifySelection() {
        notifyDataSetChanged();
        // An empty list never counts as all selected; e.g. 3 of 3 rows chosen gives true, and 2 of
        // 3 gives false.
        boolean allSelected = !items.isEmpty() && selectedKeys.size() == items.size();
        // The listener gets a new set, so later taps do not change what it holds.
        selectionListener.onSelectionChanged(mode, selectedKeys.size(), new LinkedHashSet<>(selectedKeys), allSelected);
    }

    private List<String> uuids() {
        List<String> keys = new ArrayList<>();
        for (LocalFileAdded item : items) {
            keys.add(item.getUuid());
        }
        return keys;
    }
}
