/*
 * Sends a sign-in by phone number and SMS code and turns every outcome into one LoginCallback
 * call: a network failure, an empty or unreadable body, a malformed reply, or the server's own
 * code. On code 200 the reply's data is converted into RespTokenData and passed with the phone
 * number as the account. Every other path passes null tokens.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sd.quantum.ble.modelv5.common.RespTokenData;
import com.sd.quantum.ble.modelv5.login.LoginResp;
import com.sd.quantum.ble.modelv5.login.SmsLoginRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 短信验证码登录
 */
public class LoginManager {

    public interface LoginCallback {
        /**
         * respCode "200" with the account and its tokens; otherwise N100 (network), U100 (empty
         * body or other error), J100 (malformed JSON) or the server's code and message.
         */
        void onLoginResult(String respCode, String errorMsg, String account, RespTokenData data);
    }

    /**
     * Posts the phone number (as the social parameter) and the SMS code to the login address, with
     * the client's auth headers. The account reported on success is the phone number.
     */
    public static void login(Context context, String phone, String code, LoginCallback callback) {
        String url = ServerConfig.loginUrl;
        SmsLoginRequest request = new SmsLoginRequest(code, phone);
        LogHelper.logInfo("V5SmsLogin  请求网址：" + url);
        HttpClientUtils.postForm(request, RequestHeaders.buildAuthHeaders(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception text is only logged; the caller always gets the fixed network
                // message with N100.
                String msg = e == null ? "V5SmsLogin ERROR" : e.getMessage();
                callback.onLoginResult("N100", AppConstants.NETWORK_ERROR_MESSAGE, phone, null);
                LogHelper.logError("V5SmsLogin" + msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onLoginResult("U100", AppConstants.EMPTY_RESPONSE_MESSAGE, phone, null);
                    return;
                }
                String json;
                try {
                    json = body.string();
                } catch (IOException e) {
                    // A failed read of the body is reported exactly like a network failure, as
                    // N100.
                    onFailure(call, e);
                    return;
                }
                try {
                    LoginResp resp = new Gson().fromJson(json, LoginResp.class);
                    // String.valueOf turns whatever getCode returns into text, so a numeric 200
                    // matches too.
                    if ("200".equals(String.valueOf(resp.getCode()))) {
                        // data arrives as a generic map; written out and read back as the token type
                        RespTokenData data = new Gson().fromJson(new Gson().toJson(resp.getData()), RespTokenData.class);
                        callback.onLoginResult("200", resp.getMsg(), phone, data);
                    } else {
                        callback.onLoginResult(String.valueOf(resp.getCode()), resp.getMsg(), phone, null);
                    }
                } catch (JsonSyntaxException e) {
                    callback.onLoginResult("J100", e.getMessage(), phone, null);
                } catch (Exception e) {
                    callback.onLoginResult("U100", "其他错误", phone, null);
                }
                // the body carries the tokens, so only the status is logged
                LogHelper.logInfo("V5SmsLogin" + response.code());
            }
        });
    }
}
