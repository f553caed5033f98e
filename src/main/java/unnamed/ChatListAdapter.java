/*
 * Feeds a list of locally stored chat records into a list view. Each row shows the chat's label
 * and, when a selection mode is active, a radio button in place of the row's container. Selection
 * state lives in the base adapter as a set of uuids, and getView reads it to check each row. A tap
 * in selection mode toggles the uuid through the base class; outside selection mode it goes to the
 * chat click listener. Switching to mode 2 adds every non-null uuid and reports the new count to
 * the selection listener before the rows are redrawn.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.table.LocalAiChat;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends SelectableListAdapter<LocalAiChat> {

    public Context context;
    public ChatListAdapter.OnChatClickListener clickListener;

    public interface OnChatClickListener {
        void onChatClicked(int pos, LocalAiChat vh);
    }

    public ChatListAdapter(Context context, List<LocalAiChat> list, SelectableListAdapter.SelectionListener listener, OnChatClickListener clickListener) {
        this.selectionListener = listener;
        this.clickListener = clickListener;
        this.context = context;
        // A null list is replaced by an empty one, so getCount, getItem and getView never
        // dereference null.
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
    }

    @Override
    public void collectUuids() {
        // Fills the base adapter's allUuids from the current list; a null uuid is added as it is,
        // while onModeChanged skips null uuids.
        for (LocalAiChat i :
                this.list) {
            allUuids.add(i.getUuid());
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LocalAiChat getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so an item's id shifts whenever items before it are
        // inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalAiChat templateView = list.get(position);

        ViewHolder holder;
        // Rows are recycled. A new row is inflated, and its views are stored in a holder kept as
        // the tag, only when no convertView is given. A recycled row reuses the holder from its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_ai_chat, null);

            ViewHolder.setLabel(holder, (TextView) convertView.findViewById(R.id.label));
            ViewHolder.setCheckBox(holder, (RadioButton) convertView.findViewById(R.id.checkbox));
            ViewHolder.setContainer(holder, convertView.findViewById(R.id.container));
            ViewHolder.setRoot(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewHolder.getLabel(holder).setText(templateView.getLabel_text());

        // Checked state comes from the uuid set rather than from the view, so a recycled row never
        // keeps the previous item's check.
        ViewHolder.getCheckBox(holder).setChecked(selectedUuids.contains(templateView.getUuid()));
        // Any nonzero selectMode counts as selection mode; the checkbox and the container are
        // shown alternately, never both at once.
        final boolean showCheckbox = selectMode != 0;
        ViewHolder.getCheckBox(holder).setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        ViewHolder.getContainer(holder).setVisibility(showCheckbox ? View.GONE : View.VISIBLE);

        // The listener is set again on every bind so the lambda captures this row's item and
        // position. showCheckbox is fixed at bind time, so taps only switch behaviour after a
        // redraw, which onModeChanged triggers.
        ViewHolder.getRoot(holder).setOnClickListener(view -> onItemClicked(showCheckbox, templateView, position, view));
        return convertView;
    }

    /**
     * In selection mode a tap toggles the item's uuid; otherwise it passes the position and item
     * to the click listener, if one is set.
     */
    private void onItemClicked(boolean selMode, LocalAiChat i, int position, View view) {
        if (selMode) {
            toggleChecked(i.getUuid());
        } else {
            if (null != clickListener) {
                clickListener.onChatClicked(position, i);
            }
        }
    }

    @Override
    public void onModeChanged(int mode) {
        super.onModeChanged(mode);
        // mode 2 selects every item
        if (mode == 2) {
            for (LocalAiChat t :
                    list) {
                String uuid = t.getUuid();
                // Null uuids are skipped, so the count reported below covers only chats that have
                // a uuid.
                if (uuid != null) {
                    selectedUuids.add(uuid);
                }
            }

            if (null != selectionListener) {
                // The last argument is true only after a select-all, which lets the listener tell
                // it apart from other mode changes.
                selectionListener.onSelectionChanged(this.selectMode, selectedUuids.size(), selectedUuids, true);
            }
        } else {
            if (null != selectionListener) {
                selectionListener.onSelectionChanged(this.selectMode, selectedUuids.size(), selectedUuids, false);
            }
        }
        // Redraws every row so the checkbox visibility and the tap behaviour follow the new mode.
        notifyDataSetChanged();
    }

    /**
     * Holds the four views of one inflated row, so findViewById runs once per row rather than on
     * every bind; the static accessors take the holder explicitly.
     */
    public static class ViewHolder {
        public TextView label;
        public RadioButton checkBox;
        public View container;
        public View root;

        public static RadioButton getCheckBox(final ViewHolder viewHolder) {
            return viewHolder.checkBox;
        }

        public static View getContainer(final ViewHolder viewHolder) {
            return viewHolder.container;
        }

        public static View getRoot(final ViewHolder viewHolder) {
            return viewHolder.root;
        }

        public static TextView getLabel(final ViewHolder viewHolder) {
            return viewHolder.label;
        }

        public static void setCheckBox(final ViewHolder viewHolder, final RadioButton checkBox) {
            viewHolder.checkBox = checkBox;
        }

        public static void setContainer(final ViewHolder viewHolder, final View container) {
            viewHolder.container = container;
        }

        public static void setRoot(final ViewHolder viewHolder, final View root) {
            viewHolder.root = root;
        }

        public static void setLabel(final ViewHolder viewHolder, final TextView label) {
            viewHolder.label = label;
        }
    }

}
