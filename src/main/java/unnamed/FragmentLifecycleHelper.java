/*
 * Gives a fragment lifecycle, saved-state and KeyedCache access. The first getter call goes
 * through ensureRegistry, which creates the LifecycleRegistry and SavedStateRegistryController
 * together. The KeyedCache is fixed in the constructor, and the fragment argument is not kept.
 * handleLifecycleEvent, performRestore, performSave and setCurrentState use the fields directly,
 * so ensureRegistry or a getter must run before them.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;

public class FragmentLifecycleHelper implements LifecycleOwner, SavedStateOwner {
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;
    public FragmentLifecycleHelper(Fragment fragment, KeyedCache KeyedCache) {
        this.viewModelStore = KeyedCache;
    }
    public final KeyedCache viewModelStore;

    @Override
    public Lifecycle getLifecycle() {
        ensureRegistry();
        return lifecycleRegistry;
    }

    @Override
    public KeyedCache getViewModelStore() {
        ensureRegistry();
        return viewModelStore;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        ensureRegistry();
        return savedStateController.getSavedStateRegistry();
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
        lifecycleRegistry.handleLifecycleEvent(event);
    }
    public void ensureRegistry() {
        // Both objects are created in the same branch, so a non-null registry here also means the
        // controller was made.
        if (lifecycleRegistry == null) {
            lifecycleRegistry = new LifecycleRegistry(this);
            savedStateController = SavedStateRegistryController.create(this);
        }
    }
    /**
     * Reports whether the lazy creation in ensureRegistry has happened yet.
     */
    public boolean isInitialized() {
        return lifecycleRegistry != null;
    }
    public void performRestore(Bundle bundle) {
        savedStateController.c(bundle);
    }
    public void performSave(Bundle outBundle) {
        savedStateController.d(outBundle);
    }
    public void setCurrentState(Lifecycle.State state) {
        lifecycleRegistry.o(state);
    }
}
