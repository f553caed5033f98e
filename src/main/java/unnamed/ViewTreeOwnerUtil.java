/*
 * Attaches a ViewModelStoreOwner to a view by storing it as a tag under AndroidX's reserved
 * view-tree key.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.R;

public class ViewTreeOwnerUtil {
    public static void setViewModelStoreOwner(View view,
                                              ViewModelStoreOwner viewModelStoreOwner) {
        view.setTag(R.id.view_tree_view_model_store_owner, viewModelStoreOwner);
    }
}
