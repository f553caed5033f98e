/*
 * Shows LocalSharedVoice rows in the platform two-line list item, with the name on top and the
 * date below. selected holds one row position, -1 meaning none, and tapping a row passes its
 * position and voice to the OperateListener if one is set. Both setters refresh the whole list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.quantum.ble.table.LocalSharedVoice;

import java.util.List;

/**
 * Rows of the encrypted voice messages other apps shared to this one: name and date, the one
 * selected (playing) in blue. A tap asks to play it.
 */
public class VoiceListAdapter extends BaseAdapter {

    public interface OperateListener {
        void onPlayFile(int position, LocalSharedVoice voice);
    }

    public final Context context;
    public List<LocalSharedVoice> list;
    public int selected = -1;
    public OperateListener listener;

    public VoiceListAdapter(Context context, List<LocalSharedVoice> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<LocalSharedVoice> data) {
        // Replaces the list reference and does not copy the contents.
        list = data;
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        // Any position may be given; one outside the list simply colours no row blue.
        selected = position;
        notifyDataSetChanged();
    }

    public void setOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LocalSharedVoice getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        LocalSharedVoice voice = list.get(position);
        TextView name = convertView.findViewById(android.R.id.text1);
        name.setText(voice.getName());
        // The colour is set on every bind, so a reused row drops the blue of its previous item.
        name.setTextColor(position == selected ? Color.BLUE : Color.BLACK);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(voice.getDate());
        // The click handler is bound again each time to capture this row's position and voice.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlayFile(position, voice);
            }
        });
        return convertView;
    }
}
