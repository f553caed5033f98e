/*
 * Backs a list of files and folders in which at most one non-folder file is checked at a time.
 * getView binds each row: a folder shows its date and entry count, while a file shows its date,
 * size and a check box. Each row's click goes to onFileClicked. A folder click is only reported
 * through the Listener, while a file click toggles selectedPath and reports the new path, with an
 * empty string meaning nothing is selected. updateFiles swaps the data and clears the selection,
 * reporting an empty path as well.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.RadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    public Context context;

    public List<File> files;

    /**
     * Path of the checked file, or empty when none. getView compares it with each row's
     * File.getPath to set the check box.
     */
    public String selectedPath = "";

    public Listener listener;

    public FileListAdapter(Context context, List<File> files) {
        this.context = context;
        // A null list becomes an empty one, so getCount, getItem and getView never dereference
        // null.
        if (files == null) {
            this.files = new ArrayList<File>();
        } else {
            this.files = files;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void updateFiles(List<File> files) {
        if (files == null) {
            this.files = new ArrayList<File>();
        } else {
            this.files = files;
        }
        // The old path may not exist in the new list, so the selection is reset. The listener
        // hears an empty path, just as when a file is unchecked.
        selectedPath = "";
        if (listener != null) {
            listener.onFileSelected("");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final File file = files.get(position);
        ViewHolder holder;
        View view = convertView;
        // Rows are recycled. A view is inflated and its children cached in a ViewHolder tag only
        // when no convertView is offered; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_file, null);
            holder.nameView = view.findViewById(R.id.itemFileNameTv);
            holder.sizeView = view.findViewById(R.id.itemFileSizeTv);
            holder.iconView = view.findViewById(R.id.itemFileIconIv);
            holder.checkBox = view.findViewById(R.id.itemFileCheckBox);
            holder.countView = view.findViewById(R.id.itemFileCountTv);
            holder.countContainer = view.findViewById(R.id.itemFileCountLl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final boolean isDirectory = file.isDirectory();
        final String path = file.getPath();
        holder.nameView.setText(file.getName());
        holder.iconView.setImageResource(isDirectory ? R.mipmap.ic_up_folder :
                R.mipmap.ic_file);
        String date = FileUtils.getFileDate(file);
        // Folders show only their date, while files add the size text after four spaces.
        String size = isDirectory ? date : (date + "    " + FileUtils.getFileInfo(path));
        holder.sizeView.setText(size);
        // Set on every bind because a recycled row may still show the previous item's check state.
        holder.checkBox.setChecked(selectedPath != null && selectedPath.equals(path));
        holder.checkBox.setVisibility(isDirectory ? View.GONE : View.VISIBLE);
        holder.countContainer.setVisibility(isDirectory ? View.VISIBLE : View.GONE);
        if (isDirectory) {
            // listFiles gives null when the folder can't be listed, so the count then shows 0.
            File[] files = file.listFiles();
            int count = 0;
            if (files != null) {
                count = files.length;
            }
            holder.countView.setText("" + count);
        }
        // A new click listener is set on each bind, so a recycled row acts on the file it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFileClicked(file);
            }
        });
        return view;
    }

    /**
     * Without a listener nothing happens, not even the selection change. Clicking the checked file
     * again clears it: clicking a.txt twice reports its path, then an empty string.
     */
    public final void onFileClicked(File file) {
        if (listener != null) {
            if (file.isDirectory()) {
                listener.onDirectoryOpened(file);
            } else {
                if (selectedPath != null && selectedPath.equals(file.getPath())) {
                    selectedPath = "";
                } else {
                    selectedPath = file.getPath();
                }
                listener.onFileSelected(selectedPath);
                // Redraws all rows so that the previously checked row loses its check.
                notifyDataSetChanged();
            }
        }
    }

    public static class ViewHolder {

        public RadioButton checkBox;

        public TextView countView;

        public ImageView iconView;

        public LinearLayout countContainer;

        public TextView nameView;

        public TextView sizeView;
    }

    public interface Listener {

        void onDirectoryOpened(File directory);

        void onFileSelected(String path);
    }
}
