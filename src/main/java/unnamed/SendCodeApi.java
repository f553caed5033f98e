/*
 * Posts phone, source and version as a JSON body to the send-code endpoint and maps the reply to
 * one callback: onSuccess for code "200", otherwise onError with a message.
 */
package unnamed;

import com.google.gson.Gson;
import com.sd.quantum.ble.model.VerifyCodeResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 旧版登录：向手机号发送短信验证码（无图形验证码）
 */
public class SendCodeApi {

    public interface Callback {
        void onError(String msg);

        void onSuccess();
    }

    public static void sendCode(String phone, String source, String version, Callback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("source", source);
        body.put("version", version);
        HttpClientUtils.postJsonMap(body, ApiUrls.sendCode, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure carries no server message, so the generic network text is
                // used.
                callback.onError(AppConstants.NETWORK_ERROR_MESSAGE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    VerifyCodeResponse resp = new Gson().fromJson(response.body().string(), VerifyCodeResponse.class);
                    // The code is compared as a string; any other value passes the server's own
                    // message through.
                    if ("200".equals(resp.getCode())) {
                        callback.onSuccess();
                    } else {
                        callback.onError(resp.getMsg());
                    }
                } catch (Exception e) {
                    callback.onError(AppConstants.DEFAULT_ERROR_MESSAGE);
                }
            }
        });
    }
}
