/*
 * Feeds LocalWavFile rows into SelectableListAdapter, which holds the list, the selection listener
 * and the uuid set. This class supplies each file's uuid and row text and sends plain taps to
 * ItemListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.ble.table.LocalWavFile;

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
        // A null list becomes an empty one, so getView and collectUuids can iterate without
        // checks.
        this.list = list == null ? new ArrayList<>() : list;
    }

    @Override
    public void collectUuids() {
        for (LocalWavFile file : list) {
            allUuids.add(file.getUuid());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalWavFile file = list.get(position);
        // The second line joins time, file info and duration with "  |  "; a null listener leaves
        // plain taps without effect.
        return bindRow(context, convertView, file.getUuid(), file.getName(), TimeFormatter.format(file.getTime(), 10)
                + "  |  " + FileUtils.getFileInfo(file.getPath()) + "  |  " + TimeFormatter.formatDuration(file.getDuration()), () -> {
            if (listener != null) {
                listener.onItemClick(position, file);
            }
        });
    }
}
