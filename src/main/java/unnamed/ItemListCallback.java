/*
 * Reason is the GAIA client's failure type, the same one the other callbacks here use.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Receives either the loaded item list or the reason the request failed.
 */
public interface ItemListCallback {
    void onSuccess(ItemList callback);
    void onError(Reason reason);
}
