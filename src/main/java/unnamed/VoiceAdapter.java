/*
 * Adapter for VoiceData rows built on SelectableListAdapter, which holds the select mode and the
 * selected and all uuid sets. Each row's checkbox toggles its uuid, while taps on the name,
 * rename, share and delete views go to the Listener with the row position. Selection is tracked by
 * uuid, so it follows the recording, not the row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.modelv.VoiceData;

import java.util.ArrayList;
import java.util.List;

/**
 * 扰码下的录音列表：每行名称及重命名、分享、删除；点名称打开；选择模式下勾选要删除的录音。
 */
public class VoiceAdapter extends SelectableListAdapter<VoiceData> {

    public interface Listener {
        void onCountChanged(int count);

        void onDelete(int position, VoiceData voice);

        void onRename(int position, VoiceData voice);

        void onShare(int position, VoiceData voice);

        void onOpen(int position, VoiceData voice);
    }

    public final Context context;
    public Listener listener;

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public VoiceAdapter(Context context, List<VoiceData> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(List<VoiceData> data) {
        super.setData(data);
        // Reports the new count after the base class stores the data; listener must be set before
        // setData is called.
        listener.onCountChanged(list.size());
    }

    public List<VoiceData> getSelectedItems() {
        // Walks the list, so the result follows row order rather than the order of selection;
        // selected uuids not in the list are left out.
        List<VoiceData> selected = new ArrayList<>();
        for (VoiceData voice : list) {
            if (selectedUuids.contains(voice.getUuid())) {
                selected.add(voice);
            }
        }
        return selected;
    }

    public void toggleSelectMode() {
        // Flips between mode 0 and 1; any other non-zero mode also switches to 0.
        onModeChanged(selectMode == 0 ? 1 : 0);
    }

    @Override
    public void collectUuids() {
        // Adds every row's uuid to allUuids, which the base class keeps.
        for (VoiceData voice : list) {
            allUuids.add(voice.getUuid());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every state and listener is set again on each bind; a recycled row
        // never keeps the previous item's check, position or voice.
        View row = convertView != null ? convertView : View.inflate(context, R.layout.item_key_voice, null);
        VoiceData voice = list.get(position);
        CheckBox check = row.findViewById(R.id.voice_select);
        // The checkbox shows only when selectMode is non-zero.
        check.setVisibility(selectMode != 0 ? View.VISIBLE : View.GONE);
        check.setChecked(selectedUuids.contains(voice.getUuid()));
        check.setOnClickListener(v -> toggleChecked(voice.getUuid()));
        TextView name = row.findViewById(R.id.voice_name);
        name.setText(voice.getName());
        name.setOnClickListener(v -> listener.onOpen(position, voice));
        row.findViewById(R.id.voice_rename).setOnClickListener(v -> listener.onRename(position, voice));
        row.findViewById(R.id.voice_share).setOnClickListener(v -> listener.onShare(position, voice));
        row.findViewById(R.id.voice_delete).setOnClickListener(v -> listener.onDelete(position, voice));
        return row;
    }
}
