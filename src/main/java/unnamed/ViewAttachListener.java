package unnamed;

import android.view.View;

/**
 * A listener for attach and detach events of a view.
 */
public interface ViewAttachListener extends ViewEventListener {

    /**
     * Called when a view has been attached.
     *
     * @param view The view that has been attached.
     */
    void onViewAttached(View view);

    /**
     * Called when a view has been detached.
     *
     * @param view The view has been detached.
     */
    void onViewDetached(View view);
}
