/*
 * Adds multi-select to FileListAdapter. The selection is kept as file paths rather than row
 * positions, so it survives folder changes, and every bind reapplies the check state and the click
 * handler.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of {@link FileListAdapter}, with any number of files picked and unpicked by tapping
 * them; the picks stay while the user moves between folders; tapping a folder opens it.
 */
public class FileAdapter extends FileListAdapter {

    public interface SelectionListener {
        void onFileClick(File file);

        void onSelectionChanged(List<String> selectedPaths);
    }

    /** The picked paths, in the order they were picked. */
    public final Set<String> selectedPaths = new LinkedHashSet<>();

    public SelectionListener selectionListener;

    public FileAdapter(Context context, List<File> files) {
        super(context, files);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public List<String> getSelectedPaths() {
        return new ArrayList<>(selectedPaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final File file = files.get(position);
        ((ViewHolder) view.getTag()).checkBox.setChecked(selectedPaths.contains(file.getPath()));
        view.setOnClickListener(v -> onItemClick(file));
        return view;
    }

    public final void onItemClick(File file) {
        if (file.isDirectory()) {
            if (selectionListener != null) {
                selectionListener.onFileClick(file);
            }
            return;
        }
        String path = file.getPath();
        // remove returns false when the path was not picked, so one tap toggles: a first tap adds
        // the path, a second tap removes it.
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path);
        }
        // Redraws the rows so the checkboxes follow the changed set; the listener then receives a
        // copy, not the live set.
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedPaths());
        }
    }
}
