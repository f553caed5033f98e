/*
 * Builds a JSON submission with a fresh request serial, the stored account token and client
 * details, and posts it through HttpClientUtils. Every outcome of the reply is mapped onto
 * SubmitCallback: onSuccess only for code 200, otherwise a code string and a message.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.sd.quantum.ble.modelv5.common.RespNoData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves one feedback on the server: its text, the contact given, and the addresses of the
 * uploaded photos and logs joined by "#". Sent with the account token; "200" means saved. Network
 * failure is N100, an unreadable reply J100 or U100.
 */
public class FeedbackApi {

    public static final String URL = ApiConfig.BASE_URL + "/qbudsapp/feedback/v1/submit";

    public interface SubmitCallback {
        void onFailure(String code, String msg);

        void onSuccess();
    }

    public static void submit(Context context, String attaches, String content, String contact, SubmitCallback callback) {
        String token = SettingsHelper.getAccountToken(context);
        Map<String, Object> body = new HashMap<>();
        // A random UUID with its dashes removed, 32 hex characters, so each submission carries its
        // own serial.
        body.put("requestSn", UUID.randomUUID().toString().replaceAll("-", ""));
        body.put("token", token);
        body.put("content", content);
        body.put("contact", contact);
        body.put("attaches", attaches);
        body.put("clientVersion", AppSignatureChecker.getVersionName(context));
        body.put("clientType", "bluetooth-android");
        Map<String, String> headers = new HashMap<>();
        // The same token goes both into the body and into a bearer Authorization header.
        headers.put("Authorization", "Bearer " + token);
        HttpClientUtils.postJsonWithHeaders(body, headers, URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("N100", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    callback.onFailure("U100", AppConstants.DEFAULT_ERROR_MESSAGE);
                    return;
                }
                String text;
                try {
                    text = responseBody.string();
                } catch (IOException e) {
                    // A body that cannot be read is reported like a network failure, as N100 with
                    // the exception message.
                    onFailure(call, e);
                    return;
                }
                LogHelper.logInfo("V5Feedback：" + text);
                RespNoData resp;
                try {
                    resp = new Gson().fromJson(text, RespNoData.class);
                } catch (Exception e) {
                    callback.onFailure("J100", e.getMessage());
                    return;
                }
                // Gson returns null for empty text, which is reported as U100 rather than as a
                // parse error.
                if (resp == null) {
                    callback.onFailure("U100", AppConstants.DEFAULT_ERROR_MESSAGE);
                } else if (resp.getCode() == 200) {
                    callback.onSuccess();
                } else {
                    // Any other server code is passed on as its decimal string together with the
                    // server's message, e.g. 401 becomes "401".
                    callback.onFailure(String.valueOf(resp.getCode()), resp.getMsg());
                }
            }
        });
    }
}
