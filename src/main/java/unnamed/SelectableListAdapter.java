/*
 * Keeps the picked uuids in a set apart from the item list, so picks survive redraws, and setData
 * keeps those still present. Subclasses map items to uuids through collectUuids, and rows are
 * drawn with bindRow. enterMode and toggleChecked also tell the SelectionListener the count and
 * whether everything is picked. allUuids is a scratch list, rebuilt before each use.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the list adapters with an edit mode: mode 0 is the plain list, mode 1 picks items one by
 * one, mode 2 starts with every item picked. Items are picked by uuid; currentUuid is the item in
 * use, which "select all" leaves out. The title of a list screen cycles the modes with next and
 * shows getLabel.
 */
public abstract class SelectableListAdapter<T> extends BaseAdapter {

    public List<T> list = new ArrayList<>();
    public SelectionListener selectionListener;
    /**
     * Read by bindRow when a row is bound and by the row's click handler when it is tapped.
     */
    public int selectMode = 0;
    public final Set<String> selectedUuids = new HashSet<>();
    /** Filled by collectUuids with the uuid of every item. */
    public final List<String> allUuids = new ArrayList<>();
    /**
     * Excluded from select-all and from the isAllSelected test.
     */
    public String currentUuid = "";

    public interface SelectionListener {
        void onSelectionChanged(int mode, int selectedCount, Set<String> selectedUuids, boolean allSelected);
    }

    /** The mode a tap on the title moves to: 0 -> 1 -> 2 -> 1. */
    public static int next(int mode) {
        return mode == 1 ? 2 : 1;
    }

    /**
     * The label names the action the next tap performs: "全选" (select all) in mode 1, "取消全选"
     * (deselect all) in mode 2, and "编辑" (edit) otherwise. The texts are fixed Chinese.
     */
    public static String getLabel(Context context, int mode) {
        if (mode == 1) {
            return "全选";
        }
        if (mode == 2) {
            return "取消全选";
        }
        return "编辑";
    }

    /** Adds the uuid of every item to allUuids. */
    public abstract void collectUuids();

    /** Enters a mode with nothing picked; subclasses pick every item for mode 2. */
    public void onModeChanged(int mode) {
        // Clearing the picks here means mode 1 always starts empty; enterMode adds the mode 2
        // picks after this call.
        selectMode = mode;
        selectedUuids.clear();
        notifyDataSetChanged();
    }

    /**
     * Enters mode; mode 2 picks every item but the current one. The listener hears the selection.
     */
    public void enterMode(int mode) {
        onModeChanged(mode);
        if (mode == 2) {
            // Rebuilt from the current items so the picks match the list shown now; for example,
            // items a, b and c with currentUuid b pick {a, c}, and null uuids are skipped.
            allUuids.clear();
            collectUuids();
            for (String uuid : allUuids) {
                if (uuid != null && !uuid.equals(currentUuid)) {
                    selectedUuids.add(uuid);
                }
            }
        }
        if (selectionListener != null) {
            // allSelected comes from the mode, so it is reported true for mode 2 even when nothing
            // could be picked.
            selectionListener.onSelectionChanged(selectMode, selectedUuids.size(), selectedUuids, mode == 2);
        }
        notifyDataSetChanged();
    }

    /**
     * A row of name and detail with a pick box shown in modes 1 and 2; a tap there toggles the
     * item, otherwise it runs onTap.
     */
    public View bindRow(Context context, View convertView, String uuid, String name, String detail, Runnable onTap) {
        if (convertView == null) {
            // The list reuses views, so every field below is reset on each bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_speech_main_content, null);
        }
        RadioButton checkBox = convertView.findViewById(R.id.speechCheckBox);
        checkBox.setVisibility(selectMode == 1 || selectMode == 2 ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedUuids.contains(uuid));
        ((TextView) convertView.findViewById(R.id.speechNameText)).setText(name);
        ((TextView) convertView.findViewById(R.id.speechDetailText)).setText(detail);
        // A new listener is set on every bind, so a reused row acts on the uuid it now shows.
        convertView.setOnClickListener(v -> {
            if (selectMode == 1 || selectMode == 2) {
                toggleChecked(uuid);
            } else {
                onTap.run();
            }
        });
        return convertView;
    }

    public void toggleChecked(String uuid) {
        if (selectedUuids.contains(uuid)) {
            selectedUuids.remove(uuid);
        } else {
            selectedUuids.add(uuid);
        }
        if (selectionListener != null) {
            // The listener receives the live set, not a copy.
            selectionListener.onSelectionChanged(selectMode, selectedUuids.size(), selectedUuids, isAllSelected());
        }
        notifyDataSetChanged();
    }

    /** True when every item but the current one is picked. */
    public boolean isAllSelected() {
        // Rebuilt first, so the test runs against the items now in the list.
        allUuids.clear();
        collectUuids();
        // An empty pick never counts as all, even when the only item is the current one.
        if (selectedUuids.isEmpty()) {
            return false;
        }
        for (String uuid : allUuids) {
            // For example, items a, b and c with currentUuid a give true for picks {b, c} and
            // false at c for picks {b}.
            if (uuid != null && !uuid.equals(currentUuid) && !selectedUuids.contains(uuid)) {
                return false;
            }
        }
        return true;
    }

    /** The picked uuids, without empty ones. */
    public List<String> getSelectedUuids() {
        List<String> ids = new ArrayList<>();
        for (String uuid : selectedUuids) {
            // TextUtils.isEmpty drops both null and empty strings.
            if (!TextUtils.isEmpty(uuid)) {
                ids.add(uuid);
            }
        }
        return ids;
    }

    /** Shows a new list; picks of items no longer in it are dropped. */
    public void setData(List<T> data) {
        // The given list is held as it is, not copied; null becomes an empty list, so getCount
        // keeps working.
        list = data == null ? new ArrayList<>() : data;
        allUuids.clear();
        collectUuids();
        // For example, picks {a, x} with a new list of a and b leave {a}; the listener is not
        // told.
        selectedUuids.retainAll(allUuids);
        notifyDataSetChanged();
    }

    public void setCurrentUuid(String uuid) {
        currentUuid = uuid;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when the data changes.
        return position;
    }
}
