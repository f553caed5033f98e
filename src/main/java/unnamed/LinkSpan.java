package unnamed;

import android.content.Context;

/**
 * A coloured clickable span that runs an action, or opens an agreement page at a URL.
 */
public class LinkSpan extends ColorClickSpan {

    public interface Action extends ColorClickSpan.ClickListener {
    }

    public LinkSpan(Context context, int color, Action action) {
        super(context, color, action);
    }

    public LinkSpan(Context context, int color, String url) {
        super(context, color, () -> AgreementNavigator.openAgreement(context, url));
    }
}
