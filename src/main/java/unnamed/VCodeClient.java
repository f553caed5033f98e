/*
 * Posts a token, device id, timestamp and MAC as JSON and reports the outcome through
 * VCodeCallback. Failures map to error codes: N100 for transport errors, including a failed body
 * read, and U100 for a missing body or an unexpected exception. J100 means malformed JSON;
 * otherwise the server's own code and message are passed on. Only a response whose code is 200
 * reaches onSuccess.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.vcode.VCodeRequest;
import com.sd.quantum.ble.modelv5.vcode.VCodeResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 获取V码
 */
public class VCodeClient {
    /**
     * 获取V码
     */
    public static void requestVCode(final String token, final String deviceId, String timeStamp, String mac, final VCodeCallback callback) {

        String url = ServerConfig.VCODE_URL;

        VCodeRequest request = new VCodeRequest(token, deviceId, timeStamp, mac);
        LogHelper.logInfo("V5VCode  请求网址：" + url);
        LogHelper.logInfo("V5VCode  json：" + new Gson().toJson(request));

        HttpClientUtils.postJson(request, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception still yields a fixed message, so onError never receives a null
                // message from this path.
                String errorMsg = (e == null) ? "V5VCode ERROR" : e.getMessage();
                callback.onError("N100", errorMsg);
                LogHelper.logError("V5VCode" + errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取返回的数据
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onError("U100", AppConstants.U100_MSG);
                    LogHelper.logInfo("V5VCode结果：" + "response body is null");
                    return;
                }
                String jsonStr;
                try {
                    jsonStr = body.string();
                } catch (IOException e) {
                    // Reuses the failure handler, so a body that cannot be read is reported as
                    // N100 like a transport error.
                    onFailure(call, e);
                    return;
                }
                StringBuilder result = new StringBuilder();
                result.append("jsonStr:").append(jsonStr);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<VCodeResponse>() {
                    }.getType();
                    VCodeResponse bean = gson.fromJson(jsonStr, type);
                    // String.valueOf makes the check work whether the code is numeric or textual;
                    // 200 and "200" both succeed.
                    if ("200".equals(String.valueOf(bean.getCode()))) {
                        callback.onSuccess(bean);
                    } else {
                        callback.onError(bean.getCode() + "", bean.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    callback.onError("J100", e.getMessage());
                } catch (Exception e) {
                    // Catches anything else thrown during parsing or inside the callback, such as
                    // a null parsed response, and reports it as U100.
                    callback.onError("U100", "其他错误");
                }
                // The raw body is logged after the callback, whatever the outcome.
                LogHelper.logInfo("V5VCode" + jsonStr);
            }
        });
    }

    public interface VCodeCallback {
        void onSuccess(VCodeResponse response);
        void onError(String errorCode, String msg);
    }

}
