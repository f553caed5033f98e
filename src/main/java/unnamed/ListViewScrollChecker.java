package unnamed;

import android.view.View;
import android.widget.ListView;

/**
 * Native ListView scroll impl
 */

public class ListViewScrollChecker extends AutoScroller {
    public final ListView listView;

    public ListViewScrollChecker(ListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public boolean canTargetScrollHorizontally(int direction) {
        // This ListView is checked for vertical scrolling only.
        return false;
    }

    @Override
    public boolean canTargetScrollVertically(int direction) {
        ListView absListView = listView;
        // An empty list never scrolls.
        if (absListView.getCount() == 0) {
            return false;
        }

        final int childCount = absListView.getChildCount();
        final int firstPosition = absListView.getFirstVisiblePosition();
        // One past the last visible position, e.g. first position 5 with 10 children gives 15.
        final int lastPosition = firstPosition + childCount;

        if (direction > 0) {
            // Last item reached: scrollable only while its bottom is below the list's height
            if (lastPosition >= absListView.getCount()) {
                // Needs at least one child; getChildAt returns null for an empty layout.
                View lastView = absListView.getChildAt(childCount - 1);
                final int lastViewBottom = lastView.getBottom();
                final int lastPadding = absListView.getHeight();
                return lastViewBottom > lastPadding;
            } else { // There is always more list could scroll
                return true;
            }
        } else if (direction < 0) {
            // First item reached: scrollable only while its top is above the list's top
            if (firstPosition <= 0) {
                // Needs at least one child, as in the downward case.
                View firstView = absListView.getChildAt(0);
                final int firstViewTop = firstView.getTop();
                final int firstPadding = 0;
                return firstViewTop < firstPadding;
            } else { // There is always more list could scroll
                return true;
            }
        }

        // Direction is 0, will never scroll
        return false;
    }

    @Override
    public void scrollTargetBy(int axis, int consumedX) {
        // The axis is ignored; consumedX is passed as the list scroll amount.
        ListViewScroller.scrollListBy(listView,consumedX);
    }
}
