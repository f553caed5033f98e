/*
 * Either onSuccess is called, or onFailure with the Reason the GAIA client gives.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * How a notification registration (basic command 7) went.
 */
public interface RegistrationCallback {
    void onSuccess();

    void onFailure(Reason reason);
}
