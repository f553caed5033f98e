/*
 * Declares a lifecycle owner that also exposes a back-press dispatcher.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

public interface OnBackPressedProvider extends LifecycleOwner {
	OnBackPressedDispatcher getOnBackPressedDispatcher();
}
