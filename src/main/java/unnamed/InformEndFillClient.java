/*
 * Posts an inform-end-fill request for a card and reports the parsed reply through
 * EndFillCallback. informEndFill wraps an inner body in an outer request with a fresh serial
 * number and posts it asynchronously through HttpClientUtils. The OkHttp callback passes on the
 * server's own code, message and envelope. Transport failures and unreadable bodies become N100,
 * malformed JSON becomes J100, and any other exception becomes U100.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv.zfill.request.InformEndFillRequest;
import com.sd.quantum.ble.modelv.zfill.request.InformEndFillRequestBody;
import com.sd.quantum.ble.modelv.zfill.response.InformEndFillResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class InformEndFillClient {

    public static void informEndFill(String token, String applyToken, String cardId, final EndFillCallback callback) {
        InformEndFillRequestBody header = new InformEndFillRequestBody();
        header.setApply_token(applyToken);
        header.setCard_id(cardId);
        // key_len is always the string "10240", whatever the arguments; cardId goes into both the
        // inner body and the outer request.
        header.setKey_len(String.valueOf(10240));

        InformEndFillRequest request = new InformEndFillRequest();
        request.setToken(token);
        request.setCard_id(cardId);
        request.setApp_type("36");
        // Stripping the dashes from a random UUID leaves 32 hex characters, so every call carries
        // a new serial.
        request.setRequest_sn(UUID.randomUUID().toString().replaceAll("-", ""));
        request.setData(header);

        // 请求中含有token，不写入日志
        LogHelper.logInfo("InformEndFillrequest");
        // The methods of this OkHttp Callback run on the thread OkHttp uses for asynchronous
        // calls, so onResult is not delivered on the caller's thread.
        HttpClientUtils.postJson(request, ApiConfig.INFORM_END_FILL_URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage();
                callback.onResult("N100", "网络错误", null);
                LogHelper.logError("InformEndFill\n结果：" + message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // On a null body only a log line is written and callback.onResult is not invoked.
                if (body == null) {
                    LogHelper.logInfo("InformEndFill结果：response body is null");
                    return;
                }
                // Reads the whole body once. A failed read is reported as a network failure (N100).
                String result;
                try {
                    result = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<InformEndFillResponse>() {
                    }.getType();
                    // The HTTP status is not checked, so any reply whose JSON parses reports its
                    // own code. A body of just null makes fromJson return null, and getCode then
                    // throws, which ends in U100.
                    InformEndFillResponse envelope = gson.fromJson(result, type);
                    callback.onResult(envelope.getCode(), envelope.getMsg(), envelope);
                } catch (JsonSyntaxException e) {
                    // This branch comes before Exception because JsonSyntaxException is a
                    // subclass; the order gives malformed JSON the J100 code with Gson's message.
                    callback.onResult("J100", e.getMessage(), null);
                } catch (Exception e) {
                    callback.onResult("U100", "其他错误", null);
                    LogHelper.logInfo(e);
                }
                // Logged after onResult, so the raw reply appears in the log even when parsing
                // failed.
                LogHelper.logInfo("InformEndFill结果：" + result);
            }
        });
    }

    /**
     * code is either the server's code or N100, J100 or U100; response is null in each of those
     * three local cases.
     */
    public interface EndFillCallback {
        void onResult(String code, String msg, InformEndFillResponse response);
    }

}
