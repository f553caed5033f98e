/*
 * Posts phone, password, source and version as one map. It turns the HTTP result into exactly one
 * Callback call: a transport failure, an unreadable reply, a server error code, or the token.
 */
package unnamed;

import com.google.gson.Gson;
import com.sd.quantum.ble.model.CodeLoginResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 旧版登录：手机号+密码登录，成功时回调账号 token；code 4001 表示不是该账号的密码
 */
public class PasswordLoginApi {

    public interface Callback {
        void onError(String msg, String code);

        void onSuccess(String data);
    }

    public static void login(String phone, String password, String source, String version, Callback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("password", password);
        body.put("source", source);
        body.put("version", version);
        HttpClientUtils.postJsonMap(body, ApiUrls.passwordLogin, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure always reports code N100 with the shared network message.
                callback.onError(AppConstants.NETWORK_ERROR_MESSAGE, "N100");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    CodeLoginResponse resp = new Gson().fromJson(response.body().string(), CodeLoginResponse.class);
                    if ("200".equals(resp.getCode())) {
                        callback.onSuccess(resp.getData().getToken());
                    } else {
                        callback.onError(resp.getMsg(), resp.getCode());
                    }
                } catch (Exception e) {
                    // An empty or malformed body, a null resp, or a 200 reply without data all
                    // throw inside the try and end here as U100.
                    callback.onError(AppConstants.DEFAULT_ERROR_MESSAGE, "U100");
                }
            }
        });
    }
}
