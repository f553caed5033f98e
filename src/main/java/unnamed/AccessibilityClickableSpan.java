/*
 * A clickable text span that forwards a click to an accessibility node. onClick packs spanId into
 * a Bundle, then asks host to perform the stored action with that bundle.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat host;
    public final int action;

    public AccessibilityClickableSpan(final int spanId, final AccessibilityNodeInfoCompat host, final int action) {
        this.spanId = spanId;
        this.host = host;
        this.action = action;
    }

    @Override
    public void onClick(final View view) {
        final Bundle bundle = new Bundle();
        // host receives the span id only through this bundle entry under this exact key.
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        host.performAction(action, bundle);
    }
}
