/*
 * Backs a grid of media thumbnails that the user can check, up to maxCount items, and keeps the
 * checked items in selectedList in the order they were checked. getView binds each cell. Glide
 * loads the thumbnail, getSelectionOrder supplies the 1-based order passed to the checkbox, and
 * the image is tinted when the item is checked or the limit is reached. A checkbox click adds or
 * removes the item, reports the new count and list to the listeners, and redraws the grid. An
 * image click goes to VideoOpener or the preview screen, behind a 500 ms guard against repeated
 * taps.
 */
package com.sd.quantum.ble.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.widget.NumberCheckBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileTypes;
import unnamed.TimeFormatter;
import unnamed.VideoOpener;

public class PhotoGridAdapter extends BaseAdapter {

  private Activity activity;
  List<PhotoEntity> photos;
  /**
   * Checked items in the order they were checked; an item's index plus one is its selection order.
   * The list passed to a constructor is kept by reference, so the caller sees every addition and
   * removal, and getSelectedItems returns this same list.
   */
  private List<PhotoEntity> selectedList = new ArrayList<>();
  /**
   * Tint put on a cell's image when the item is checked or the selection is full; all other cells
   * clear it.
   */
  private int filterColor = 0x99FFFFFF;  //颜色过滤器
  /**
   * Once selectedList holds this many items, unchecked items can no longer be added and every cell
   * is tinted.
   */
  private int maxCount = 3;                //最大照片数
  private OnCountChangeListener countListener;    // 照片选中个数改变回调
  private OnSelectionListener selectionListener;  // 照片选中情况改变回调
  /**
   * When true, an image tap hands the path to VideoOpener.open instead of starting the preview
   * screen; only the four-argument constructor sets it.
   */
  private boolean singleMode = false;
  /**
   * Set only by updatePhotos and sent to the preview screen, so it is null until the first update.
   */
  private String folderName;
  /**
   * Only chooses which error image Glide shows when a thumbnail fails to load.
   */
  private boolean selectMode=false;

  public void setSelectMode(boolean selectMode) {
    this.selectMode = selectMode;
  }

  /**
   * Null lists are replaced by empty ones, so later size() and get() calls need no null checks.
   */
  public PhotoGridAdapter(List<PhotoEntity> photos, List<PhotoEntity> selectedList, Activity activity,boolean singleMode) {
    this.photos = photos;
    this.singleMode=singleMode;
    if (this.photos == null) {
      this.photos = new ArrayList<>();
    }
    this.selectedList = selectedList;
    if (this.selectedList == null) {
      this.selectedList = new ArrayList<>();
    }
    this.activity = activity;
  }

  /**
   * Same as the other constructor, with singleMode left at false.
   */
  public PhotoGridAdapter(List<PhotoEntity> photos, List<PhotoEntity> selectedList, Activity activity) {
    this.photos = photos;
    if (this.photos == null) {
      this.photos = new ArrayList<>();
    }
    this.selectedList = selectedList;
    if (this.selectedList == null) {
      this.selectedList = new ArrayList<>();
    }
    this.activity = activity;
  }

  public void setCountListener(OnCountChangeListener countListener) {
    this.countListener = countListener;
  }

  public void setSelectionListener(OnSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  // 相片选中次序监听
  public interface OnSelectionListener {
    void onSelectionChanged(List<PhotoEntity> selectedList);
  }

  // 相片选中个数监听
  public interface OnCountChangeListener {
    void onCountChanged(int selectSize);
  }


  /**
   * Swaps the data set and redraws. The selection is not touched, so items checked in an earlier
   * folder still count toward maxCount.
   */
  public void updatePhotos(List<PhotoEntity> photos,String folderName) {
    this.photos = photos;
    if (this.photos == null) {
      this.photos = new ArrayList<>();
    }
    this.folderName=folderName;
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return photos == null ? 0 : photos.size();
  }

  @Override public Object getItem(int i) {
    return photos.get(i);
  }

  @Override public long getItemId(int i) {
    return 0;
  }

  /**
   * Tap guard shared by all cells: an image tap clears it and resetClickable sets it again 500 ms
   * later, so a second tap in that window is ignored.
   */
  private boolean clickable=true;
  private void resetClickable() {
    clickable = true;
  }

  @Override public View getView(final int position, View convertView, ViewGroup viewGroup) {
    final PhotoEntity photo = photos.get(position);
    final String path =photo.getPath();
    ViewHolder viewHolder = null;
    // A recycled view keeps its ViewHolder in the tag, so the findViewById lookups run once per
    // inflated cell.
    if (convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(2131558496, null);
      viewHolder = new ViewHolder();
      viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_thumb);
      viewHolder.checkBox = (NumberCheckBox) convertView.findViewById(R.id.checkbox);
      viewHolder.bottomLayout=convertView.findViewById(R.id.bottom_layout);
      viewHolder.durationText=convertView.findViewById(R.id.duration);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Both branches load the same path; only the fallback image on error differs.
    if(selectMode){
      Glide.with(activity)
              .load(path)
              .error(2131231103)
              .into(viewHolder.image);
    }else {
      Glide.with(activity)
              .load(path)
              .error(2131230811)
              .into(viewHolder.image);
    }

    // 相片在选中集合中的次序
    final int selectionOrder = getSelectionOrder(photo);
    // selectionOrder is 1-based, or -1 when the item is unchecked; for example, the third item
    // checked gets 3.
    viewHolder.checkBox.setPosition(selectionOrder);   //根据相片记录的位置设置checkbox位置
    // 根据次序修改相片显示效果
    if (selectedList.size() >= maxCount) {    // 已达到最大个数限制
      // At the limit every cell is tinted, checked or not; with maxCount 3 and three items
      // checked, all cells get filterColor.
      viewHolder.image.setColorFilter(filterColor);
    } else if (selectionOrder > 0) {  // 位于次序之中
      viewHolder.image.setColorFilter(filterColor);
    } else {
      // The filter is cleared explicitly because a recycled view may still carry another item's
      // tint.
      viewHolder.image.setColorFilter(null);
    }
    // 完成基础设置
    viewHolder.checkBox.setVisibility(View.VISIBLE);
    // Video and audio cells show their duration in the bottom bar; the else branch hides the bar,
    // which also resets a recycled cell.
    if(FileTypes.isVideo(path)||FileTypes.isAudio(path)){
      long duration=photo.getDuration();
      viewHolder.durationText.setText(TimeFormatter.formatDuration(duration));
      viewHolder.bottomLayout.setVisibility(View.VISIBLE);
    }else {
      viewHolder.bottomLayout.setVisibility(View.GONE);
    }
    // 给item配置事件
    viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // selectionOrder was captured at bind time. It stays current because every change calls
        // notifyDataSetChanged, which rebinds the cells with fresh listeners.
        if (selectionOrder > 0) {
          // Removal uses PhotoEntity.equals, the same test as getSelectionOrder. Later items shift
          // down, so unchecking the first of three turns orders 2 and 3 into 1 and 2.
          selectedList.remove(photo);
        } else {
          // At the limit, a tap on an unchecked item does nothing: no listener call and no redraw.
          if (selectedList.size() >= maxCount) return;
          selectedList.add(photo);
        }
        if(countListener != null) {
          int size=selectedList.size();
          countListener.onCountChanged(size);
        }
        // Redraws so every cell recomputes its order and tint.
        notifyDataSetChanged();   // 更新相片显示效果
        // 更新相片选中次序
        if (selectionListener != null) {
          selectionListener.onSelectionChanged(selectedList);
        }
      }
    });
    // Final copy so the click listener can pass this view as the shared element of the transition.
    final ImageView imageView=viewHolder.image;
    viewHolder.image.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if(clickable) {
          clickable = false;
          // 防抖
          new Handler().postDelayed(() -> resetClickable(), 500);
          if (singleMode) {
            VideoOpener.open(activity, photo.getPath());
          } else {
            Intent intent = new Intent(activity, PhotoPreviewActivity.class);
            ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "zoneView");
            intent.putExtra("PREVIEW_MEDIA_PATH", photo.getPath());
            // Intent extras are serialized on the way to the new activity, so the preview gets a
            // copy and its changes do not reach this list.
            intent.putExtra("PHOTO_LIST", (Serializable)selectedList);
            intent.putExtra("PHOTO_FOLDER_NAME", folderName);
            activity.startActivity(intent, transitionOptions.toBundle());
          }
        }
      }
    });
    return convertView;
  }

  /**
   * 获得选中相片的下标（在选中相片集合中的下标，不是总集合的下标）
   *
   * @param photo 相片
   * @return 选中相片下标(从1开始), -1表示未选中
   */
  public int getSelectionOrder(PhotoEntity photo) {
    if (selectedList == null || selectedList.size() == 0) {
      return -1;
    }
    for (int i = 0; i < selectedList.size(); i++) {
      PhotoEntity selectPhoto = selectedList.get(i);
      if (photo.equals(selectPhoto)) {
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * Returns the live list, not a copy; changes the caller makes show up after the next redraw.
   */
  public List<PhotoEntity> getSelectedItems() {
    return this.selectedList;
  }

  /**
   * Views of one cell, looked up once and stored in the cell's tag.
   */
  private static class ViewHolder {
    ImageView image;
    NumberCheckBox checkBox;
    LinearLayout bottomLayout;
    TextView durationText;
  }
}
