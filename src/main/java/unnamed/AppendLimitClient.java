/*
 * Posts an append-limit request as JSON and turns the HTTP outcome into calls on the given
 * callback. A response whose code is "200" goes to onSuccess with its data. Any other server code
 * goes to onError with the server's message. Local failures get a short error type: "N100" for
 * network and body-read errors, "J100" for malformed JSON and "U100" for a missing body or any
 * other exception. The request itself is logged after postJson returns.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.model.AppendLimitRequest;
import com.sd.quantum.ble.model.AppendLimitResponse;
import com.sd.quantum.ble.model.AppendLimitResponseData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 设备追加额度请求类
 */
public class AppendLimitClient {

    /**
     * 回调函数类，请求结果会通过onSuccess/onError两个方法回调
     */
    public interface AppendLimitCallback {
        /**
         * 调用成功回调函数
         * @param result 返回的数据
         */
        void onSuccess(AppendLimitResponseData result);
        /**
         * 调用异常回调函数
         * @param type 错误码
         * @param errorMessage 错误信息
         */
        void onError(String type, String errorMessage);
    }

    public static void requestAppendLimit(AppendLimitRequest body, AppendLimitCallback callback) {
        HttpClientUtils.postJson(body, ApiConfig.appendLimitUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError("N100", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body is reported as type "U100" with the shared unknown-error text and
                // logged, and no parsing is attempted.
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onError("U100", AppConstants.UNKNOWN_ERROR);
                    LogHelper.logInfo("AppendLimit：结果：response body is null");
                    return;
                }

                String content;
                try {
                    // Reading the body can fail partway; that failure goes through onFailure, so
                    // it is reported as "N100" just like a failed call.
                    content = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                LogHelper.logInfo("AppendLimit:" + content);
                // JsonSyntaxException is caught first so malformed JSON is told apart as "J100".
                // The broader catch takes everything else: an empty body makes Gson return null,
                // and the getCode call on it then fails and becomes "U100".
                try {
                    AppendLimitResponse result = new Gson().fromJson(content, new TypeToken<AppendLimitResponse>() {
                    }.getType());
                    // Success depends only on the string code "200". For example, a code of "500"
                    // reaches onError as "500" together with the server's msg.
                    if ("200".equals(result.getCode())) {
                        callback.onSuccess(result.getData());
                    } else {
                        // Appending "" turns a null code into the text "null" instead of passing
                        // null to the callback.
                        callback.onError(result.getCode() + "", result.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    callback.onError("J100", e.getMessage());
                } catch (Exception e) {
                    callback.onError("U100", "其他错误");
                }
            }
        });
        LogHelper.logInfo("AppendLimit:request" + body);
    }
}
