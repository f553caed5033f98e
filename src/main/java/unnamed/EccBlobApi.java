/*
 * Builds an apply-blob request for one card and posts it as JSON. The reply is parsed with Gson
 * and passed on whole, so the caller checks the code itself.
 */
package unnamed;

import com.google.gson.Gson;
import com.sd.quantum.ble.modelv.zfill.request.ApplyEccBlobRequest;
import com.sd.quantum.ble.modelv.zfill.request.ApplyEccBlobRequestBody;
import com.sd.quantum.ble.modelv.zfill.response.ApplyEccBlobResponse;
import com.sd.quantum.ble.sm2.SM2Key;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the key service for the protection of a card fill (its apply token), with the auth token of
 * the card's user login. Reports the server's code and message, or N100 for a network failure and
 * U100 for an answer that does not parse, as the other fill requests do.
 */
public class EccBlobApi {

    public interface Callback {
        void onResponse(String code, String message, ApplyEccBlobResponse data);
    }

    public static void apply(String authToken, String cardId, Callback callback) {
        // Sends the user's auth token, the card number and the SM2 report public key; two fields
        // are left empty.
        ApplyEccBlobRequestBody body = new ApplyEccBlobRequestBody(authToken, "", "", cardId,
                SM2Key.REPORT_PUB_KEY, String.valueOf(10240));
        // Each call gets a fresh request id: a random UUID with its dashes removed, which is 32
        // hex characters.
        ApplyEccBlobRequest request = new ApplyEccBlobRequest(UUID.randomUUID().toString().replaceAll("-", ""),
                cardId, authToken, "36", "", body);
        HttpClientUtils.postJson(request, ApiConfig.applyEccBlobUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResponse("N100", "网络错误", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // An empty body makes Gson return null, so data.getCode() throws and the
                    // caller hears U100; malformed JSON ends the same way.
                    ApplyEccBlobResponse data = new Gson().fromJson(response.body().string(), ApplyEccBlobResponse.class);
                    // The server's own code and message are passed on whether or not they mean
                    // success.
                    callback.onResponse(data.getCode(), data.getMsg(), data);
                } catch (Exception e) {
                    callback.onResponse("U100", "其他错误", null);
                }
            }
        });
    }
}
