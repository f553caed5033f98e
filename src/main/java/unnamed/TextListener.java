/*
 * Callback receiving a LocalSpeechTemp record through onSpeechTemp.
 */
package unnamed;

import com.sd.quantum.ble.table.LocalSpeechTemp;

public interface TextListener {
    void onSpeechTemp(LocalSpeechTemp localChatTemp);
}
