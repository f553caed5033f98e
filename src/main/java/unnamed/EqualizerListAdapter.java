/*
 * Binds LocalEqualizer rows on top of the selection handling in SelectableListAdapter. The current
 * id decides the check mark, a tap goes to onApply and a long tap to onEdit. Selection state lives
 * in the base class's uuid sets, which collectUuids fills.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.ble.table.LocalEqualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the custom EQ settings (name, then the 10 band values); the one on the earbuds is marked.
 * A tap applies a row, a long tap edits it; in the pick modes a tap toggles it.
 */
public class EqualizerListAdapter extends SelectableListAdapter<LocalEqualizer> {

    public interface OnItemActionListener {
        void onEdit(int position, LocalEqualizer equalizer);

        void onApply(int position, LocalEqualizer equalizer);
    }

    public final Context context;
    public final OnItemActionListener listener;

    public EqualizerListAdapter(Context context, List<LocalEqualizer> list, OnItemActionListener listener,
                                SelectionListener selectionListener) {
        this.context = context;
        this.listener = listener;
        this.selectionListener = selectionListener;
        // A null list becomes an empty one, so getView and collectUuids never meet null.
        this.list = list == null ? new ArrayList<>() : list;
    }

    public String getCurrentId() {
        return currentUuid;
    }

    public void setCurrentId(String id) {
        // Null becomes "", and the list redraws so the mark moves at once.
        setCurrentUuid(id == null ? "" : id);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Counts selected uuids, not rows.
        return selectedUuids.size();
    }

    @Override
    public void collectUuids() {
        for (LocalEqualizer equalizer : list) {
            allUuids.add(equalizer.getUuid());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalEqualizer equalizer = list.get(position);
        // A row with a null uuid never counts as current.
        boolean current = equalizer.getUuid() != null && equalizer.getUuid().equals(currentUuid);
        convertView = bindRow(context, convertView, equalizer.getUuid(),
                current ? equalizer.getName() + " ✓" : equalizer.getName(), equalizer.getEq_value(), () -> {
                    if (listener != null) {
                        listener.onApply(position, equalizer);
                    }
                });
        convertView.setOnLongClickListener(v -> {
            // Editing works only outside the pick modes (selectMode 0) and only with a listener;
            // the long tap is consumed either way, so no click follows it.
            if (selectMode == 0 && listener != null) {
                listener.onEdit(position, equalizer);
            }
            return true;
        });
        return convertView;
    }
}
