/*
 * Asks a remote service for a fill key for a card and reports the outcome through a single
 * callback. applyFillKey builds the request body with fixed fields plus the caller's public key
 * and apply token, then wraps it with the session token, the card id and a fresh serial number. It
 * posts the request as JSON through HttpClientUtils. The OkHttp callback then turns a transport
 * failure, an unreadable body or a parse outcome into a code, message and response triple.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv.zfill.request.ApplyFillKeyRequest;
import com.sd.quantum.ble.modelv.zfill.request.ApplyFillKeyRequestBody;
import com.sd.quantum.ble.modelv.zfill.response.ApplyFillKeyResponse;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FillKeyApi {
    /**
     * Receives either the server's own code and message with the parsed response, or a local code
     * (N100, J100 or U100) with a null response.
     */
    public interface ApplyFillKeyCallback {
        void onResult(String code, String msg, ApplyFillKeyResponse response);
    }

    /**
     * Returns at once, because the result arrives later on the HTTP client's callback thread.
     * Callers that touch UI must switch threads inside onResult.
     */
    public static void applyFillKey(String token, String applyToken, String cardId,String pubKey, ApplyFillKeyCallback callback) {

        ApplyFillKeyRequestBody applyFillKeyRequestBody = new ApplyFillKeyRequestBody();
        applyFillKeyRequestBody.setAlg("sm2");
        applyFillKeyRequestBody.setKey_sn("0");
        applyFillKeyRequestBody.setKey_len(String.valueOf(10240));
        applyFillKeyRequestBody.setApply_type("new");
        applyFillKeyRequestBody.setEnc_public_key(pubKey);
        applyFillKeyRequestBody.setApply_token(applyToken);
        ApplyFillKeyRequest fillKeyRequest = new ApplyFillKeyRequest();
        fillKeyRequest.setData(applyFillKeyRequestBody);
        fillKeyRequest.setToken(token);
        fillKeyRequest.setApp_type("36");
        fillKeyRequest.setCard_id(cardId);
        // A random UUID with its dashes removed, giving 32 hex characters. A new one is made for
        // each call, so it also tells log lines from separate calls apart.
        String request_sn = UUID.randomUUID().toString().replaceAll("-", "");
        fillKeyRequest.setRequest_sn(request_sn);

        // the request carries the tokens, so only its serial number is logged
        LogHelper.logInfo("ApplyFillKeyrequest:"+request_sn);

        HttpClientUtils.postJson(fillKeyRequest, ApiConfig.applyFillKeyUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                callback.onResult("N100", "网络错误", null);
                LogHelper.logError("ApplyFillKey\n结果："+err);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // When the body is missing, only a log line is written and the callback receives
                // nothing.
                if (body == null) {
                    LogHelper.logInfo("ApplyFillKey结果：response body is null");
                    return ;
                }
                // An IOException from reading the body is reported as a network error (N100).
                String str;
                try {
                    str = body.string();
                } catch (IOException e) {
                    callback.onResult("N100", "网络错误", null);
                    LogHelper.logError("ApplyFillKey\n结果："+e.getMessage());
                    return ;
                }
                try {
                    // An empty body parses to null, so getCode throws a NullPointerException,
                    // which the generic catch reports as U100. Malformed JSON is reported as J100
                    // with Gson's message.
                    ApplyFillKeyResponse applyCardResource = new Gson().fromJson(str, new TypeToken<ApplyFillKeyResponse>() {
                    }.getType());
                    callback.onResult(applyCardResource.getCode(), applyCardResource.getMsg(), applyCardResource);
                } catch (JsonSyntaxException jsonSyntaxException) {
                    callback.onResult("J100", jsonSyntaxException.getMessage(), null);
                } catch (Exception e) {
                    callback.onResult("U100", "其他错误", null);
                }
                // Runs after the callback on every parse outcome, so the raw body is logged even
                // when parsing failed.
                LogHelper.logInfo("ApplyFillKey结果："+str);
            }
        });
    }
}
