/*
 * End icon handler that, on initialize, removes both the click and the long-click listener from
 * the layout's end icon.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

public class TextInputEndIconHelper extends EndIconHandler {
    public TextInputEndIconHelper(TextInputLayout layout) {
        super(layout);
    }

    @Override
    public void initialize() {
        this.inputLayout.setEndIconOnClickListener(null);
        this.inputLayout.setEndIconOnLongClickListener(null);
    }
}
