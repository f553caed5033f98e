package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalEqualizer;
import com.sd.quantum.ble.widget.RadioButton;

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
        this.list = list == null ? new ArrayList<>() : list;
    }

    public void setItems(List<LocalEqualizer> items) {
        setData(items);
    }

    public String getCurrentId() {
        return currentUuid;
    }

    public void setCurrentId(String id) {
        setCurrentUuid(id == null ? "" : id);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedUuids.size();
    }

    public List<String> getSelectedIds() {
        return getSelectedUuids();
    }

    /** 0 the plain list, 1 pick rows, 2 every row but the one in use picked. */
    public void setEditMode(int mode) {
        onModeChanged(mode);
    }

    @Override
    public void onModeChanged(int mode) {
        super.onModeChanged(mode);
        if (mode == 2) {
            for (LocalEqualizer equalizer : list) {
                String uuid = equalizer.getUuid();
                if (uuid != null && !uuid.equals(currentUuid)) {
                    selectedUuids.add(uuid);
                }
            }
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectMode, selectedUuids.size(), selectedUuids, mode == 2);
        }
        notifyDataSetChanged();
    }

    @Override
    public void collectUuids() {
        for (LocalEqualizer equalizer : list) {
            allUuids.add(equalizer.getUuid());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_speech_main_content, null);
        }
        LocalEqualizer equalizer = list.get(position);
        boolean current = equalizer.getUuid() != null && equalizer.getUuid().equals(currentUuid);
        TextView nameText = convertView.findViewById(R.id.speechNameText);
        TextView detailText = convertView.findViewById(R.id.speechDetailText);
        RadioButton checkBox = convertView.findViewById(R.id.speechCheckBox);
        checkBox.setVisibility(selectMode == 1 || selectMode == 2 ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedUuids.contains(equalizer.getUuid()));
        nameText.setText(current ? equalizer.getName() + " ✓" : equalizer.getName());
        detailText.setText(equalizer.getEq_value());
        convertView.setOnClickListener(v -> {
            if (selectMode == 1 || selectMode == 2) {
                toggleChecked(equalizer.getUuid());
            } else if (listener != null) {
                listener.onApply(position, equalizer);
            }
        });
        convertView.setOnLongClickListener(v -> {
            if (selectMode == 0 && listener != null) {
                listener.onEdit(position, equalizer);
            }
            return true;
        });
        return convertView;
    }
}
