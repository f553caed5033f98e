package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sd.quantum.ble.modelv5.common.RespNoData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 退出登录：服务器上该令牌（及其刷新令牌）作废
 */
public class LogoutApi {

    public interface Callback {
        void onSuccess();

        /**
         * N100 (network), U100 (empty body or other error), J100 (malformed JSON), or the server's
         * code.
         */
        void onFailure(String code, String msg);
    }

    public static void logout(String token, final Callback callback) {
        String url = ServerConfig.LOGOUT_URL;
        Map<String, String> headers = new HashMap<>(RequestHeaders.buildRequestSnHeader());
        headers.put("Authorization", "Bearer " + token);
        LogHelper.logInfo("V5Logout  请求网址：" + url);
        HttpClientUtils.postJsonWithHeaders(new HashMap<String, Object>(), headers, url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("N100", e == null ? "V5Logout ERROR" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onFailure("U100", AppConstants.EMPTY_RESPONSE_MESSAGE);
                    return;
                }
                String json = body.string();
                try {
                    RespNoData resp = new Gson().fromJson(json, RespNoData.class);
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
                LogHelper.logInfo("V5Logout" + json);
            }
        });
    }
}
