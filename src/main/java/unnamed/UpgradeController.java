/*
 * A contract for driving an upgrade: start it with a Context and UpdateOptions, abort, pause or
 * resume it, and receive incoming packets, progress, confirmations that need an UpgradeDecision,
 * completion, cancellation and errors.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;

public interface UpgradeController {

    void start(final Context context, final UpdateOptions options);

    void abort();

    void pause();

    void resume();

    void onCancel();

    void onResponse(final byte[] packet);

    void onSelected(PacketListener listener);

    void onComplete();

    void onError(final Reason reason);

    void onUpdateProgress(ConnectionAction sender, UpdateProgress progress);

    void onConfirm(UpgradeConfirmation confirmation, UpgradeDecision decision);
}
