/*
 * Binds LocalSpeechText rows, each showing a name and a detail line with the formatted time, file
 * info from the path and the formatted duration. A row tap goes to onItemSelected. In selection
 * modes 1 and 2 it toggles the row's uuid in the base class's selectedUuids and reports the new
 * count; in other modes it hands the item to SpeechTextListener. Entering mode 2 preselects every
 * row except the current one.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalSpeechText;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class SpeechListAdapter extends SelectableListAdapter<LocalSpeechText> {
    public SpeechTextListener listener;
    public Context context;

    public interface SpeechTextListener {
        void onItemAction(int position, LocalSpeechText speechText);
    }

    private void onItemClick(int position, LocalSpeechText speechText, View v) {
        onItemSelected(position, speechText);
    }

    public SpeechListAdapter(Context context, List<LocalSpeechText> list, SelectionListener selectionListener, SpeechTextListener speechTextListener) {
        this.selectionListener = selectionListener;
        this.listener = speechTextListener;
        this.context = context;
        // A null list becomes empty, so getCount returns 0.
        if (list == null) {
            this.list = new ArrayList<>();
            return;
        } else {
            this.list = list;
        }
    }

    @Override
    public void onModeChanged(int mode) { //多选模式下默认全选
        super.onModeChanged(mode);
        // Mode 2 adds every non-null uuid except currentUuid. The listener is told true in mode 2
        // and false otherwise, along with the set's size after any additions.
        if (mode == 2){
            for (LocalSpeechText text : list) {
                String uuid = text.getUuid();
                if (uuid != null && !uuid.equals(currentUuid)) selectedUuids.add(uuid);
            }
            if (selectionListener != null) selectionListener.onSelectionChanged(selectMode,selectedUuids.size(),selectedUuids,true);
        }else {
            if (selectionListener != null) selectionListener.onSelectionChanged(selectMode,selectedUuids.size(),selectedUuids,false);
        }
        notifyDataSetChanged();
    }

    @Override
    public LocalSpeechText getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final void onItemSelected(int position, LocalSpeechText speechText) {
        // Modes 1 and 2 are selection modes; in any other mode a tap goes to onItemAction.
        boolean isChecked = (selectMode == 2 || selectMode == 1);
        // Without a listener a tap does nothing, even in selection mode where the listener itself
        // is not called.
        if (listener != null) {
            if (isChecked) {
                String uuid = speechText.getUuid();
                // A tap toggles the uuid: a selected one is removed and an unselected one added.
                // The listener then gets the count and the base class's isAllSelected.
                if (selectedUuids.contains(uuid)) {
                    selectedUuids.remove(uuid);
                } else {
                    selectedUuids.add(uuid);
                }
                if (selectionListener != null) selectionListener.onSelectionChanged(selectMode,selectedUuids.size(),selectedUuids,isAllSelected());
                notifyDataSetChanged();
            }else {
                listener.onItemAction(position,speechText);
            }
        }
    }

    @Override
    public void collectUuids() {   //把当前列表的 uuid 放进基类集合
        for (LocalSpeechText text : list) {
            allUuids.add(text.getUuid());
        }
    }
    @Override
    public List<String> getSelectedUuids() {
        // Returns a new list that leaves out null and empty uuids, so changes to it do not touch
        // selectedUuids.
        List<String> ids = new ArrayList<>();
        for (String uuid : selectedUuids) {
            if (!TextUtils.isEmpty(uuid)) {
                ids.add(uuid);
            }
        }
        return ids;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeechViewHolder viewHolder;

        final LocalSpeechText speechText = list.get(position);
        if (convertView == null) {
            viewHolder = new SpeechViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_speech_main_content, null);
            viewHolder.nameText = convertView.findViewById(R.id.speechNameText);
            viewHolder.detailText = convertView.findViewById(R.id.speechDetailText);
            viewHolder.checkBox = convertView.findViewById(R.id.speechCheckBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpeechViewHolder) convertView.getTag();
        }
        // Checkboxes show only in selection modes, matching the test in onItemSelected.
        boolean isChecked = (selectMode == 2 || selectMode == 1);
        viewHolder.checkBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        String date = speechText.getPath();
        viewHolder.nameText.setText(speechText.getName());

        String time = TimeFormatter.format(speechText.getTime(),10);
        String duration = TimeFormatter.formatDuration(speechText.getDuration());
        // The path held in date is turned into a label by FileUtils and placed between the time
        // and the duration, as "time  |  label  |  duration".
        String label = FileUtils.getFileInfo(date);
        String timeLabelDuration = time+"  |  "+label +"  |  "+duration;
        viewHolder.detailText.setText(timeLabelDuration);
        boolean checkState = selectedUuids.contains(speechText.getUuid());
        viewHolder.checkBox.setChecked(checkState);
        // The whole row is the click target, rebound on every bind so it carries the current
        // position and item.
        convertView.setOnClickListener(v -> onItemClick(position, speechText, v));
        return convertView;
    }

    public static class SpeechViewHolder {
        public TextView nameText;
        public TextView detailText;
        public RadioButton checkBox;
    }

}
