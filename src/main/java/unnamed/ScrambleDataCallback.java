/*
 * Receives each ScrambleUserData item as it arrives.
 */
package unnamed;

import com.sd.quantum.ble.gaia.data.ScrambleUserData;

public interface ScrambleDataCallback {
    void onDataReceived(ScrambleUserData data);
}
