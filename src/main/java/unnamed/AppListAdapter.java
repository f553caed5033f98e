/*
 * Each row is a CheckBox whose ticked state is read from the LocalAppOpened table by package name
 * on every bind. A toggle writes or deletes that package's rows and then calls the listener. The
 * database is the only place the selection lives; the adapter keeps no copy.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.sd.quantum.ble.table.LocalAppOpened;

import org.litepal.LitePal;

import java.util.List;
import java.util.UUID;

/**
 * 应用列表：每行一个应用及勾选框，勾选的应用（LocalAppOpened 中有其包名）适配文字加密；点选即保存或删除。
 */
public class AppListAdapter extends BaseAdapter {

    public interface Listener {
        void onSelectionChanged();
    }

    public final Context context;
    public final List<ApplicationInfo> apps;
    public final Listener listener;

    public AppListAdapter(Context context, List<ApplicationInfo> apps, Listener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is a CheckBox is reused; anything else is replaced by a new one.
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        String packName = apps.get(position).packageName;
        // Detached before setChecked, otherwise restoring a recycled box would fire its old
        // listener and save or delete rows for another package.
        box.setOnCheckedChangeListener(null);
        box.setText(apps.get(position).loadLabel(context.getPackageManager()));
        // Any row count above zero counts as ticked, so duplicate rows for one package still show
        // a single tick.
        box.setChecked(LitePal.where("pack_name = ?", packName).count(LocalAppOpened.class) > 0);
        box.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                // Each tick adds a row with a random id and the current time.
                new LocalAppOpened(UUID.randomUUID().toString(), packName, TimeFormatter.now()).save();
            } else {
                // Removes every row for the package, so duplicates from repeated ticks all go at
                // once.
                LitePal.deleteAll(LocalAppOpened.class, "pack_name = ?", packName);
            }
            // Runs after the database write, so the listener sees the updated selection.
            listener.onSelectionChanged();
        });
        return box;
    }
}
