/*
 * request posts the body as JSON to the apply record address and turns the HTTP callback into
 * exactly one of onSuccess or onError per call.
 */
package unnamed;

import com.google.gson.Gson;
import com.sd.quantum.ble.model.ApplyRecordRequest;
import com.sd.quantum.ble.model.ApplyRecordResponse;
import com.sd.quantum.ble.model.ApplyRecordResponseData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the key service who applied for the key of an encrypted voice message (a page of its apply
 * records). onSuccess only for code "200"; otherwise onError with N100 (network), J100 (no or
 * malformed JSON) or the server's code and message.
 */
public class ApplyRecordApi {

    public interface Callback {
        void onError(String error, String des);

        void onSuccess(ApplyRecordResponseData data);
    }

    public static void request(ApplyRecordRequest body, Callback callback) {
        HttpClientUtils.postJson(body, ApiConfig.applyRecordUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception's message becomes the description and may be null.
                callback.onError("N100", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApplyRecordResponse reply;
                try {
                    // The body string is read once; Gson's parse failures are runtime exceptions,
                    // caught below as J100.
                    reply = new Gson().fromJson(response.body().string(), ApplyRecordResponse.class);
                } catch (RuntimeException e) {
                    callback.onError("J100", e.getMessage());
                    return;
                } catch (IOException e) {
                    // A read failure is treated like a network failure and reported as N100.
                    onFailure(call, e);
                    return;
                }
                // Gson returns null for an empty body, which falls through to the J100 branch.
                if (reply != null && "200".equals(reply.getCode())) {
                    callback.onSuccess(reply.getData());
                } else {
                    // Any other code, such as "500", passes the server's code and message through
                    // unchanged.
                    callback.onError(reply == null ? "J100" : reply.getCode(), reply == null ? "" : reply.getMsg());
                }
            }
        });
    }
}
