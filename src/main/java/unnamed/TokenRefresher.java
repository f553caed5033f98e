/*
 * Refreshes auth tokens by posting a refresh-token form with auth headers to the refresh endpoint
 * and reporting the outcome through RefreshCallback. Listed HTTP error codes, transport failures,
 * a missing body, a non-200 business code, malformed JSON and other exceptions each go to onError
 * with a short code. A business code of 200 re-parses the response's data field into RespTokenData
 * and passes it to onSuccess.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.common.RespTokenData;
import com.sd.quantum.ble.modelv5.login.LoginResp;
import com.sd.quantum.ble.modelv5.refreshtoken.RefreshTokenRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TokenRefresher {

    public interface RefreshCallback {
        void onSuccess(RespTokenData respTokenData);

        void onError(String code, String msg);
    }

    /**
     * The refresh token is wrapped in RefreshTokenRequest, and the result arrives only through
     * callback, never as a return value.
     */
    public static void refresh(String refreshToke, final RefreshCallback callback) {
        String url = ServerConfig.REFRESH_TOKEN_URL;
        RefreshTokenRequest request = new RefreshTokenRequest(refreshToke);
        Map<String, String> headers = RequestHeaders.buildAuthHeaders();
        String tag = "V5RefreshToken";
        LogHelper.logInfo(tag + "  请求网址：" + url);
        HttpClientUtils.postForm(request, headers, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception still produces a message built from the tag, and the error is
                // reported as N100 before it is logged.
                String errorMsg = e == null ? tag+" ERROR" : e.getMessage();
                callback.onError("N100", errorMsg);
                LogHelper.logError(tag+errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                StringBuilder sb = new StringBuilder();
                sb.append("网络响应码：");
                sb.append(code);
                // Any status code listed in HttpErrorMessages is treated as an error without
                // parsing JSON. The body is read only to tell 401 cases apart and to be logged.
                if (HttpErrorMessages.messages.containsKey(code)) {
                    String body = ResponseFormatter.readBody(response);
                    if (401 == code) {
                        // A 401 whose body contains "invalid" is reported as TI100. Other 401
                        // responses get N100, the same as the remaining listed codes.
                        if (body != null && body.contains("invalid")) {
                            callback.onError("TI100", code + HttpErrorMessages.getCategoryMessage(code));
                        } else {
                            callback.onError("N100", code + HttpErrorMessages.getCategoryMessage(code));
                        }
                    } else {
                        callback.onError("N100", code + HttpErrorMessages.getCategoryMessage(code));
                    }
                    LogHelper.logInfo(tag + body);
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        callback.onError("N100", AppConstants.EMPTY_RESPONSE_TIP);
                        LogHelper.logInfo(tag + "结果：response body is null");
                        return;
                    }
                    String json;
                    try {
                        json = body.string();
                    } catch (IOException e) {
                        // A failure while reading the body is routed through onFailure, so it is
                        // reported as N100 like a transport error.
                        onFailure(call, e);
                        return;
                    }
                    try {
                        // Parses the whole response as LoginResp. Gson returns null for an empty
                        // body, and the NullPointerException that follows falls into the U100
                        // branch.
                        LoginResp refreshTokenResp = new Gson().fromJson(json, new TypeToken<LoginResp>() {
                        }.getType());
                        // The code is compared as a string, so "200" matches whether getCode
                        // returns a number or text. The data field is serialized back to JSON and
                        // parsed again to produce a RespTokenData.
                        if ("200".equals(String.valueOf(refreshTokenResp.getCode()))) {
                            String dataJson = new Gson().toJson(refreshTokenResp.getData());
                            RespTokenData respData = new Gson().fromJson(dataJson, new TypeToken<RespTokenData>() {
                            }.getType());
                            RefreshCallback refreshCallback = callback;
                            refreshCallback.onSuccess(respData);
                        } else {
                            RefreshCallback refreshCallback2 = callback;
                            // Non-200 responses pass the server's code and message through, and a
                            // null value appears as the text "null".
                            refreshCallback2.onError("" + refreshTokenResp.getCode(), refreshTokenResp.getMsg()+"");
                        }
                    } catch (JsonSyntaxException e) {
                        callback.onError("J100", e.getMessage());
                    } catch (Exception e) {
                        // Catches everything else, including an exception thrown inside onSuccess,
                        // which then also triggers a U100 onError.
                        callback.onError("U100", "其他错误");
                    }
                    // The body carries the new tokens, so it is not logged
                    LogHelper.logInfo(tag + " response received");
                }
            }
        });
    }

}
