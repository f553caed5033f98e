/*
 * Fetches a channel's function list by HTTP GET and reports the result through
 * ChannelFuncCallback. The URL carries channel id, app version and token as query values, and the
 * address is logged before the request goes out with an empty parameter map. A transport failure,
 * a body-read failure, a missing body, bad JSON or any other exception becomes onError with a
 * short code. A parsed code of 200 gives onSuccess with the item list, and any other code goes to
 * onError with the server's message.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv.channel.FuncItem;
import com.sd.quantum.ble.modelv.channel.FuncResp;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ChannelFuncApi {

    public interface ChannelFuncCallback {
        void onError(String code, String msg);

        void onSuccess(List<FuncItem> data);
    }

    public static void fetchChannelFuncs(String channelId, String versionName, String token, ChannelFuncCallback callback) {
        String queryParam = "?channelId=" + channelId + "&appVersion=" + versionName + "&token=" + token;
        String requestUrl = ApiConfig.CHANNEL_FUNC_URL + queryParam;
        HashMap<String, Object> paramMap = new HashMap<>();
        // the token is left out of the logged address
        LogHelper.logInfo("ChannelFunc  请求网址：" + ApiConfig.CHANNEL_FUNC_URL
                + "?channelId=" + channelId + "&appVersion=" + versionName);
        HttpClientUtils.get3(paramMap, requestUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // N100 marks a transport failure; the message is the exception's own.
                callback.onError("N100", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onError("U100", AppConstants.DEFAULT_ERROR_MESSAGE);
                    LogHelper.logInfo("ChannelFunc" + "：结果：response body is null");
                    return;
                }
                String content;
                try {
                    content = body.string();
                } catch (IOException e) {
                    // A failed body read is reported as N100 through the same path as a transport
                    // failure.
                    onFailure(call, e);
                    return;
                }
                try {
                    FuncResp resp = new Gson().fromJson(content,
                            new TypeToken<FuncResp>() {
                            }.getType());

                    // The code is compared in its string form, so only a value that prints as 200
                    // counts as success.
                    if ("200".equals(String.valueOf(resp.getCode()))) {
                        callback.onSuccess(resp.getData());
                    } else {
                        callback.onError(resp.getCode() + "", resp.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    callback.onError("J100", e.getMessage());
                } catch (Exception e) {
                    // Also reached when Gson returns null for empty content and resp is
                    // dereferenced.
                    callback.onError("U100", "其他错误");
                }
                LogHelper.logInfo("ChannelFunc" + "：" + content);
            }
        });
    }
}
