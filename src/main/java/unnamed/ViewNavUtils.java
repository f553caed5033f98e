/*
 * Stores and finds a navigation NavController as a view tag under R.id.nav_controller_view_tag.
 * findNavControllerInParents starts at a view and climbs through parents that are Views. It
 * returns the first tag that resolves to a controller, and findNavController throws
 * IllegalStateException when none is found. A tag may hold the controller or a WeakReference to
 * it; setNavController stores the controller directly.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.R;

import java.lang.ref.WeakReference;

public final class ViewNavUtils {

    /**
     * 从给定视图开始，沿父视图向上查找 {@link NavController}。
     *
     * @param view 查找NavController的起始视图
     * @return 找到的NavController
     * @throws IllegalStateException 如果视图层次结构中没有设置{@link NavController}
     */
    @NonNull
    public static NavController findNavController(@NonNull View view) {
        NavController navController = findNavControllerInParents(view);
        if (navController == null) {
            throw new IllegalStateException("View " + view + " does not have a NavController set");
        }
        return  navController;
    }

    @Nullable
    public static NavController  findNavControllerInParents(@Nullable  View view) {
        View currentView = view;
        // The walk ends at the first parent that is not a View, such as the top of the hierarchy,
        // and then returns null.
        while (currentView != null) {
            NavController controller = getNavControllerTag(currentView);
            if (controller != null) {
                return controller;
            }
            ViewParent parent = currentView.getParent();
            currentView = parent instanceof  View ? (View) parent : null;
        }
        return  null;
    }

    @Nullable
    public static NavController getNavControllerTag(@NonNull View view) {
        Object viewTag = view.getTag(R.id.nav_controller_view_tag);
        NavController controller = null;
        if (viewTag instanceof WeakReference) {
            // A cleared WeakReference yields null here, so the search moves on to the parent.
            controller = ((WeakReference<NavController>) viewTag).get();
        } else if (viewTag instanceof NavController) {
            controller = ((NavController) viewTag);
        }
        return controller;
    }

    /**
     * 将NavController绑定到给定的视图。
     *
     * @param view 要绑定的视图
     * @param controller 绑定到该视图的{@link NavController}
     */
    @SuppressWarnings("WeakerAccess")
    public static void setNavController(@NonNull View view,
                                        @Nullable NavController controller) {
        // Passing null as the controller clears the tag, so lookups from this view move on to its
        // parents.
        view.setTag(R.id.nav_controller_view_tag, controller);
    }
}
