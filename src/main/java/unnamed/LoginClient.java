/*
 * Posts a social login and reports the outcome through LoginCallback. The profile fields become a
 * token in a LoginRequest, which is sent with auth headers to the configured login URL. The
 * response handler maps failures to codes: N100 for network or read errors, U100 for a missing
 * body or an unexpected error, J100 for bad JSON, and otherwise the server's own code. A server
 * code of 200 hands the parsed token data to onSuccess.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.common.RespTokenData;
import com.sd.quantum.ble.modelv5.login.LoginRequest;
import com.sd.quantum.ble.modelv5.login.LoginResp;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginClient {
    public interface LoginCallback {
        void onSuccess(RespTokenData data);
        void onError(String code, String message);
    }

    public static void login(String openId, String nickname, String headImgUrl, final LoginCallback callback) {
        String url = ServerConfig.loginUrl;
        String token = RequestHeaders.buildSocialLoginToken(openId, nickname, headImgUrl);
        LoginRequest body = new LoginRequest(token);
        Map<String, String> headers = RequestHeaders.buildAuthHeaders();
        LogHelper.logInfo("V5FmlLogin" + "  请求网址：" + url);
        HttpClientUtils.postForm(body, headers, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only logged; the callback always gets the fixed network message.
                String msg = (e == null)?"V5FmlLogin ERROR":e.getMessage();
                callback.onError("N100", AppConstants.NETWORK_ERROR_MESSAGE);
                LogHelper.logInfo("V5FmlLogin" + msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    callback.onError("U100", AppConstants.EMPTY_RESPONSE_MESSAGE);
                    LogHelper.logInfo("V5FmlLogin" + "结果：" + "response body is null");
                    return;
                }
                String jsonStr;
                try {
                    // A read failure here is reported the same way as a network failure.
                    jsonStr = responseBody.string();
                } catch (IOException e) {
                    callback.onError("N100", AppConstants.NETWORK_ERROR_MESSAGE);
                    LogHelper.logInfo("V5FmlLogin" + e.getMessage());
                    return;
                }
                try {
                    LoginResp resp = new Gson().fromJson(jsonStr, new TypeToken<LoginResp>(){}.getType());
                    // String.valueOf lets the comparison work whether the code is numeric or text.
                    // Empty JSON makes resp null, and the resulting NullPointerException falls to
                    // the generic catch as U100.
                    if ("200".equals(String.valueOf(resp.getCode()))) {
                        // Re-serializes data and parses it again as RespTokenData, converting
                        // whatever generic form LoginResp holds it in.
                        String data = new Gson().toJson(resp.getData());
                        RespTokenData tokenData = new Gson().fromJson(data, new TypeToken<RespTokenData>(){}.getType());
                        callback.onSuccess(tokenData);
                    } else {
                        callback.onError(String.valueOf(resp.getCode()), resp.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    String msg = e.getMessage();
                    callback.onError("J100", msg);
                } catch (Exception e) {
                    callback.onError("U100", "其他错误");
                }
                // the body carries the login token, so only the HTTP status is logged
                LogHelper.logInfo("V5FmlLogin" + response.code());
            }
        });
    }
}
