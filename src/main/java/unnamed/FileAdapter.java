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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the files and folders of one folder. Files are picked and unpicked by tapping them, any
 * number of them, and the picks stay while the user moves between folders; tapping a folder opens
 * it.
 */
public class FileAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onFileClick(File file);

        void onSelectionChanged(List<String> selectedPaths);
    }

    public Context context;

    public List<File> files;

    /** The picked paths, in the order they were picked. */
    public final Set<String> selectedPaths = new LinkedHashSet<>();

    public SelectionListener selectionListener;

    public FileAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files == null ? new ArrayList<>() : files;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setFiles(List<File> files) {
        this.files = files == null ? new ArrayList<>() : files;
        notifyDataSetChanged();
    }

    public List<String> getSelectedPaths() {
        return new ArrayList<>(selectedPaths);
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

        boolean isDirectory = file.isDirectory();
        String path = file.getPath();
        holder.nameView.setText(file.getName());
        holder.iconView.setImageResource(isDirectory ? R.mipmap.ic_up_folder : R.mipmap.ic_file);
        String date = FileUtils.getFileDate(file);
        holder.sizeView.setText(isDirectory ? date : (date + "    " + FileUtils.getFormattedFileSize(path)));
        holder.checkBox.setChecked(selectedPaths.contains(path));
        holder.checkBox.setVisibility(isDirectory ? View.GONE : View.VISIBLE);
        holder.countContainer.setVisibility(isDirectory ? View.VISIBLE : View.GONE);
        if (isDirectory) {
            File[] children = file.listFiles();
            holder.countView.setText("" + (children == null ? 0 : children.length));
        }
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
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path);
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedPaths());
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
}
