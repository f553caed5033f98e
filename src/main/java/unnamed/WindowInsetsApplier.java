package unnamed;

import android.view.View;

/**
 * Receives a view with its insets and returns the insets that result after applying them.
 */
public interface WindowInsetsApplier {
    WindowInsetsData applyInsets(View view, WindowInsetsData insets);
}
