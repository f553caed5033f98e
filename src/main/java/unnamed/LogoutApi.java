/*
 * Two authorised posts share one path. logout sends an empty JSON object with the request-serial
 * headers, and unregister sends a request with a new serial and no extra headers. post adds the
 * bearer token, sends, and maps the reply to one onSuccess or onFailure call, with only reply code
 * 200 counting as success.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sd.quantum.ble.modelv5.common.RespNoData;
import com.sd.quantum.ble.modelv5.unregister.UnregisterRequest;
import com.sd.quantum.ble.modelv5.unregister.UnregisterRequestData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 退出登录：服务器上该令牌（及其刷新令牌）作废；注销账号：删除服务器上该令牌所属的账号
 */
public class LogoutApi {

    public interface Callback {
        void onSuccess();

        /**
         * N100 (network), U100 (empty body or other error), J100 (malformed JSON), or the server's
         * code, 700 when the token is no longer valid.
         */
        void onFailure(String code, String msg);
    }

    public static void logout(String token, final Callback callback) {
        // The headers are copied into a new HashMap because post adds Authorization to whatever
        // map it is given.
        post(new HashMap<String, Object>(), new HashMap<>(RequestHeaders.buildRequestSnHeader()), token,
                ServerConfig.LOGOUT_URL, "V5Logout", callback);
    }

    public static void unregister(String token, final Callback callback) {
        // The serial is a random UUID without its hyphens: 32 hex characters, new for every call.
        post(new UnregisterRequest(UUID.randomUUID().toString().replaceAll("-", ""), new UnregisterRequestData()),
                new HashMap<>(), token, ServerConfig.UNREGISTER_URL, "V5Unregister", callback);
    }

    private static void post(Object request, Map<String, String> headers, String token, String url, String tag,
                             final Callback callback) {
        headers.put("Authorization", "Bearer " + token);
        LogHelper.logInfo(tag + "  请求网址：" + url);
        HttpClientUtils.postJsonWithHeaders(request, headers, url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("N100", e == null ? tag + " ERROR" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onFailure("U100", AppConstants.EMPTY_RESPONSE_MESSAGE);
                    return;
                }
                String json;
                try {
                    json = body.string();
                } catch (IOException e) {
                    // A failed body read is reported as N100, the same as a network failure.
                    onFailure(call, e);
                    return;
                }
                try {
                    RespNoData resp = new Gson().fromJson(json, RespNoData.class);
                    // The code is compared as an int; anything else goes to onFailure with the
                    // server's message.
                    if (resp.getCode() == 200) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(String.valueOf(resp.getCode()), resp.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    callback.onFailure("J100", e.getMessage());
                } catch (Exception e) {
                    callback.onFailure("U100", "其他错误");
                }
                // The raw reply is logged after the callback on every path that read the body,
                // JSON errors included; an empty body or a failed read returns before this line.
                LogHelper.logInfo(tag + json);
            }
        });
    }
}
