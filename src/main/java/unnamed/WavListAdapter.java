package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalWavFile;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of saved WAV recordings (name, then time | size | duration). In the pick modes a tap
 * toggles the row; otherwise it goes to the item listener.
 */
public class WavListAdapter extends SelectableListAdapter<LocalWavFile> {

    public interface ItemListener {
        void onItemClick(int position, LocalWavFile wavFile);
    }

    public final Context context;
    public final ItemListener listener;

    public WavListAdapter(Context context, List<LocalWavFile> list, SelectionListener selectionListener, ItemListener listener) {
        this.context = context;
        this.selectionListener = selectionListener;
        this.listener = listener;
        this.list = list == null ? new ArrayList<>() : list;
    }

    /** Mode 2 picks every row. */
    @Override
    public void onModeChanged(int mode) {
        super.onModeChanged(mode);
        if (mode == 2) {
            for (LocalWavFile file : list) {
                String uuid = file.getUuid();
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
        for (LocalWavFile file : list) {
            allUuids.add(file.getUuid());
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LocalWavFile getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_speech_main_content, null);
        }
        LocalWavFile file = list.get(position);
        TextView nameText = convertView.findViewById(R.id.speechNameText);
        TextView detailText = convertView.findViewById(R.id.speechDetailText);
        RadioButton checkBox = convertView.findViewById(R.id.speechCheckBox);
        checkBox.setVisibility(selectMode == 1 || selectMode == 2 ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedUuids.contains(file.getUuid()));
        nameText.setText(file.getName());
        detailText.setText(TimeFormatter.formatTime(file.getTime(), 10) + "  |  " + FileUtils.getFileInfo(file.getPath())
                + "  |  " + TimeFormatter.formatDuration(file.getDuration()));
        convertView.setOnClickListener(v -> {
            if (selectMode == 1 || selectMode == 2) {
                toggleChecked(file.getUuid());
            } else if (listener != null) {
                listener.onItemClick(position, file);
            }
        });
        return convertView;
    }
}
