/*
 * Captures List<TextChunkT> as a runtime type so Gson can deserialize chunk lists.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.stt.model.TextChunkT;

import java.util.List;

public class TextChunkListType extends TypeToken<List<TextChunkT>> {
}
