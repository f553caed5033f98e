/*
 * Keeps the loaded photo groups, a loading flag and thumbnail bounds in static fields shared
 * across the app, and looks up a group's photos by its label. A null label, an empty store or an
 * unknown label yields a new empty list rather than null.
 */
package unnamed;

import android.graphics.Rect;

import com.sd.quantum.ble.imagepicker.PhotoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoStore
{
	public static List<MediaChoices> photoGroups = new ArrayList<>();

	public static boolean loading = false;

	public static Map<Integer, Rect> thumbnailBounds = new HashMap<>();

	/**
	 * 通过分组名获得图片
	 */
	public static List<PhotoEntity> getPhotos(String group)
	{
		List<PhotoEntity> _Photos = null;

		if (group == null || photoGroups == null || photoGroups.size() == 0)
		{
			_Photos = new ArrayList<>();
		}
		else
		{
			boolean _Find = false;

			for (int i = 0; i < photoGroups.size(); i++)
			{
				MediaChoices _PhotoGroup = photoGroups.get(i);

				// The first group whose label matches wins, so later groups with the same label
				// are never reached.
				if (group.equals(_PhotoGroup.label))
				{
					_Find = true;

					_Photos = _PhotoGroup.getPhotos();
					break;
				}
			}

			if (!_Find)
			{
				_Photos = new ArrayList<>();
			}
		}

		return _Photos;
	}
}
