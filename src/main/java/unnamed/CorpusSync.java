/*
 * Asks the server for the corpus newer than the given version through MeetingApi. A non-empty
 * answer replaces every stored corpus type and item and then saves the new version. The callback
 * fires exactly once, on success or failure.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.modelv.corpus.CorpusRequest;
import com.sd.quantum.ble.modelv.corpus.CorpusRequestData;
import com.sd.quantum.ble.modelv.corpus.CorpusResp;
import com.sd.quantum.ble.modelv.corpus.CorpusRespData;
import com.sd.quantum.ble.modelv.corpus.CorpusRespType;
import com.sd.quantum.ble.table.LocalCorpusItem;
import com.sd.quantum.ble.table.LocalCorpusType;

import org.litepal.LitePal;

/**
 * Fetches the server's cover-text corpus when the local version is older ("0" when none is kept)
 * and keeps it, with its version, in LocalCorpusType and LocalCorpusItem. The callback runs on an
 * OkHttp thread.
 */
public class CorpusSync {

    public static final String CORPUS_URL = ApiConfig.BASE_URL + "/qbudsapp/corpus/v1/sync";

    public interface Callback {
        void onSuccess(String code, CorpusRespData data);

        void onFailure(String code, String message);
    }

    public static void sync(Context context, String token, String version, Callback callback) {
        // The application context is kept for the settings write, which happens later on the
        // network thread.
        Context appContext = context.getApplicationContext();
        // Each request carries a fresh random 10-character id along with the token and the local
        // version.
        CorpusRequest request = new CorpusRequest(RandomUtil.randomString(10), token, new CorpusRequestData(version));
        MeetingApi.<CorpusResp>post(request, CORPUS_URL, CorpusResp.class, (code, msg, body) -> {
            // Any code other than "200", or a missing body or data, is reported as a failure with
            // the server's code and message.
            if (!"200".equals(code) || body == null || body.getData() == null) {
                callback.onFailure(code, msg);
                return;
            }
            CorpusRespData data = body.getData();
            // A null or empty corpus list leaves the stored rows and version untouched, but still
            // reports success with the data.
            if (data.getCorpus() != null && !data.getCorpus().isEmpty()) {
                // Both tables are emptied first, so the stored set is exactly the new one.
                LitePal.deleteAll(LocalCorpusType.class);
                LitePal.deleteAll(LocalCorpusItem.class);
                for (CorpusRespType type : data.getCorpus()) {
                    new LocalCorpusType(type.getTypeCode(), type.getTypeName()).save();
                    for (String text : type.getItems()) {
                        new LocalCorpusItem(type.getTypeCode(), text).save();
                    }
                }
                // The version is saved only after every row has been written.
                SettingsHelper.setCorpusVersion(appContext, data.getVersion());
            }
            callback.onSuccess(code, data);
        });
    }
}
