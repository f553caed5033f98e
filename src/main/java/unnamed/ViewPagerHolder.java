package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class ViewPagerHolder {
  /**
   * Only the scroll callback is kept; the pager and RecyclerView arguments are not stored.
   */
  public final androidx.viewpager2.widget.c scrollCallback;

  public ViewPagerHolder(
      ViewPager2 viewPager, androidx.viewpager2.widget.c scrollCallback, RecyclerView RecyclerView) {
    this.scrollCallback = scrollCallback;
  }

  public boolean isIdle() {
    return scrollCallback.i();
  }
}
