/*
 * A background task that forwards one upgrade answer to UpdateHandler and reports the outcome
 * through the task callback.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;

/**
 * Answers a question the device asked during an upgrade.
 */
public class ConfirmationRequest extends BackgroundTask<Void, Void, Void> {

    public final UpgradeConfirmation confirmation;

    public final ConfirmationOption option;

    public ConfirmationRequest(UpgradeConfirmation confirmation, ConfirmationOption option,
                               TaskCallback<Void, Void, Void> callback) {
        super(callback);
        this.confirmation = confirmation;
        this.option = option;
    }

    @Override
    public void runUpdate(Context context) {
        // Progress is reported with no value before the answer is sent.
        onProgress(null);
        // The boolean from UpdateHandler.confirm alone picks success or failure; neither path
        // carries a result value.
        if (UpdateHandler.confirm(confirmation, option)) {
            onSuccess(null);
        } else {
            onFailure(null);
        }
    }

    @Override
    public void release() {
    }
}
