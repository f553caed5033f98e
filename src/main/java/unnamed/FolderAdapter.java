/*
 * Shows one list row per media folder: the folder label with its key count, an index badge hidden
 * when the index is 0, and a rounded thumbnail of the first key loaded with Glide. Null lists are
 * replaced by empty ones, both in the constructor and in updateItems, so getCount always has a
 * list to size.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sd.quantum.ble.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
	public List<MediaChoices> items = new ArrayList<>();
	public Context context;
    public int thumbnailSize;

	public FolderAdapter(Context context, List<MediaChoices> items) {
		this.context = context;
        // Thumbnail corner radius: 5 dp, converted to pixels once per adapter.
        thumbnailSize = ScreenUtils.dpToPx(context, 5);
		
		if(items == null) {
			this.items = new ArrayList<MediaChoices>();
		} else {
			this.items = items;
		}
	}

	/**
	 * 刷新文件夹目录
	 */
	public void updateItems(List<MediaChoices> list) {
		if(list == null) {
			items = new ArrayList<MediaChoices>();
		} else {
			// The given list is stored as is, not copied.
			items = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView count;
		public ImageView icon;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MediaChoices item = items.get(position);
		// Child views are looked up and cached in a ViewHolder only for a new row; recycled rows
		// reuse the holder kept in the tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.folder_adapter_item, null);
			holder.title = convertView.findViewById(R.id.title);
			holder.icon = convertView.findViewById(R.id.icon);
			holder.count = convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, a folder labelled Camera with 12 keys reads "Camera(12)".
		holder.title.setText(item.label + "(" + item.getKeys().size() + ")");
		holder.count.setText("" + item.index);
		if(item.index == 0) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
		}
		try {
			List<String> keys = item.getKeys();
			if(keys != null && keys.size() > 0) {
				// The first key is the cover source, and bg7 is shown while Glide loads it.
				String cover = item.getKeys().get(0);
				RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(thumbnailSize));
				Glide.with(context).load(cover).apply(options).placeholder(R.drawable.bg7).into(holder.icon);
			}
		} catch(Exception e) {
			// Load errors are logged here instead of propagating out of getView.
			LogHelper.logError(e);
		}
		return convertView;
	}
}
