/*
 * Posts a language switch request for a device model, region and language, and calls the listener
 * on every path. Server replies are parsed from JSON, and failures become locally built responses
 * carrying the request id and a code: 400 for transport or read errors, 401 for a missing body,
 * J100 for bad JSON and U100 for any other parsing error.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.data.EmptyData;
import com.sd.quantum.ble.modelv5.eoy.EoyLangReq;
import com.sd.quantum.ble.modelv5.eoy.EoyLangResp;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LanguageSetter {

    public interface ResultListener {
        void onResult(EoyLangResp resp);
    }

    public static void switchLanguage(String deviceModel, String region, String lang, ResultListener listener) {
        String url = "http://api.example:7000/aibuds/oapi/multilang/switch";
        LogHelper.logInfo("LanguageSetter  请求网址："+url);

        // A random UUID with its hyphens removed, 32 hex characters, echoed in locally built
        // responses so the caller can match them to this request.
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        EoyLangReq req = new EoyLangReq(requestId, deviceModel, region, lang);
        LogHelper.logInfo("LanguageSetter  请求信息："+req);

        HttpClientUtils.postJson(req, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e == null ? "LanguageSetter ERROR" : e.getMessage();
                EoyLangResp resp = new EoyLangResp(requestId, "400", errorMsg, new EmptyData());
                listener.onResult(resp);
                LogHelper.logError("LanguageSetter"+errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    EoyLangResp resp = new EoyLangResp(requestId, "401", "body == null", new EmptyData());
                    listener.onResult(resp);
                    LogHelper.logInfo("LanguageSetter结果：response body is null");
                    return;
                }
                String bodyString;
                try {
                    bodyString = body.string();
                } catch (IOException e) {
                    // Routes read errors through onFailure so they get code 400 and the same error
                    // logging.
                    onFailure(call, e);
                    return;
                }
                // Separate catches split malformed JSON (J100) from any other parsing failure
                // (U100), so no exception escapes the HTTP callback.
                try {
                    Gson gson = new Gson();
                    EoyLangResp resp = gson.fromJson(bodyString, new TypeToken<EoyLangResp>() {
                    }.getType());
                    listener.onResult(resp);

                } catch (JsonSyntaxException e) {
                    EoyLangResp resp = new EoyLangResp(requestId, "J100", e.getMessage(), new EmptyData());
                    listener.onResult(resp);

                } catch (Exception e) {
                    EoyLangResp resp = new EoyLangResp(requestId, "U100", e.getMessage(), new EmptyData());
                    listener.onResult(resp);
                }

                // Logged after the listener runs, so a listener that throws skips this log.
                LogHelper.logInfo("LanguageSetter"+bodyString);
            }
        });
    }
}
