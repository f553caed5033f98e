/*
 * Keeps an expandable widget's expanded flag and component id hint, and moves them through a
 * Bundle. saveState writes both under fixed keys, and restoreState reads them back, defaulting to
 * false and 0 when a key is absent. A restore that yields expanded asks the parent
 * CoordinatorLayout to update views that depend on this one; any other parent, or none, is left
 * alone.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandedStateHelper {
    public final View view;
    public boolean expanded = false;
    public int expandedComponentId = 0;

    /**
     * The widget must itself be a View, or the cast throws ClassCastException.
     */
    public ExpandedStateHelper(ExpandableWidget widget) {
        this.view = ((View) widget);
    }

    public final void attachToCoordinator() {
        ViewParent viewParent = this.view.getParent();
        if (!(viewParent instanceof CoordinatorLayout)) return;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) viewParent;
        coordinatorLayout.dispatchDependentViewsChanged(this.view);
    }


    public int getExpandedComponentId() {
        return this.expandedComponentId;
    }


    public boolean isExpanded() {
        return this.expanded;
    }

    public void restoreState(Bundle bundle) {
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentId = bundle.getInt("expandedComponentIdHint", 0);
        if (!this.expanded) return;
        attachToCoordinator();
    }


    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentId);
        return bundle;
    }


    public void setExpandedComponentId(int id) {
        this.expandedComponentId = id;
    }
}
