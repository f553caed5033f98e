/*
 * Inspects the children currently attached to a LinearLayoutManager to decide whether a layout
 * should wait for animations. isContiguous checks that the items, margins included, tile the
 * scroll axis without gaps or overlaps. isAnimating walks a view tree looking for a running
 * LayoutTransition. isLayoutBlocked combines the two, and a contiguous layout with two or more
 * children is never blocked.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Arrays;
import java.util.Comparator;

public final class LayoutContiguityChecker {

    /**
     * Shared zero-margin params for children whose layout params are not MarginLayoutParams, so
     * the bounds code below needs no separate branch.
     */
    public static final ViewGroup.MarginLayoutParams ZERO_MARGINS = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public  LinearLayoutManager layoutManager;

    static {
        ZERO_MARGINS.setMargins(0, 0, 0, 0);
    }

    public LayoutContiguityChecker(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Depth-first search that returns true as soon as this group or any descendant has a
     * LayoutTransition that is changing layout. Plain views and null return false.
     */
    public static boolean isAnimating(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        final ViewGroup viewGroup = (ViewGroup) view;
        final LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
        if (layoutTransition != null && layoutTransition.isChangingLayout()) {
            return true;
        }
        final int numChildren = viewGroup.getChildCount();
        for (int childIndex = 0; childIndex < numChildren; ++childIndex) {
            final View child = viewGroup.getChildAt(childIndex);
            if (isAnimating(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each child becomes a [start, end] pair along the orientation, widened by its margins. The
     * pairs are sorted by start, and each end must equal the next start. Vertical children at
     * [0,100], [100,200], [200,300] pass, while [0,100], [110,200] fail on the gap. No children
     * counts as contiguous.
     */
    public final boolean isContiguous() {
        final int visibleChildCount = layoutManager.getChildCount();
        if (visibleChildCount == 0) {
            return true;
        }
        final boolean isVertical = (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL);
        final int[][] bounds = new int[visibleChildCount][2];
        for (int childIndex = 0; childIndex < visibleChildCount; ++childIndex) {
            final View child = layoutManager.getChildAt(childIndex);
            if (child == null) {
                throw new IllegalStateException("null view contained in the view hierarchy");
            }
            final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            final ViewGroup.MarginLayoutParams marginLayoutParams;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                // Use ZERO_MARGINS to simplify the logic.
                marginLayoutParams = ZERO_MARGINS;
            }
            bounds[childIndex][0] = isVertical ? (child.getTop() - marginLayoutParams.topMargin)
                    : (child.getLeft() - marginLayoutParams.leftMargin);
            bounds[childIndex][1] = isVertical ? (child.getBottom() + marginLayoutParams.bottomMargin)
                    : (child.getRight() + marginLayoutParams.rightMargin);
        }

        Arrays.sort(bounds, new Comparator<int[]>() {
            @Override
            public int compare(int[] lhs, int[] rhs) {
                return lhs[0] - rhs[0];
            }
        });


        for (int i = 1; i < bounds.length; ++i) {
            if (bounds[i - 1][1] != bounds[i][0]) {
                return false;
            }
        }

        // Check edges.
        final int parentSize = bounds[0][1] - bounds[0][0];
        // parentSize holds the first item's own extent. The test therefore requires the first item
        // to start at or before 0 and the last to end at least that far: 0 <= 0 and 300 >= 100 in
        // the example.
        return bounds[0][0] <= 0 && bounds[visibleChildCount - 1][1] >= parentSize;
    }

    public final boolean hasAnimatingChild() {
        final int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child =
                    layoutManager.getChildAt(i);
            if (isAnimating(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether any running/pending animation could prevent a layout.
     *
     * @return True if a layout should be blocked.
     */
    public boolean isLayoutBlocked() {
        // With zero or one child, or with a gap, the result falls back to whether any attached
        // child is animating.
        if (isContiguous() && layoutManager.getChildCount() > 1 ) {
            return false;
        }
        return hasAnimatingChild();
    }
}
