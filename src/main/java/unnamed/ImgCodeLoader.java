/*
 * Requests an image verification code over HTTP and reports the outcome through ImgCodeCallback as
 * a code string, a message and optional data. get sends a GET to ApiUrls.imgCodeUrl with SN
 * headers, and the OkHttp callback sorts the result. Transport failures, listed HTTP status codes,
 * a missing body, missing data and malformed JSON become "N100", and other runtime errors become
 * "U100". A server code of 200 with data becomes "200" with that data, and any other server code
 * is passed on as text.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.imgcode.ImgCodeResp;
import com.sd.quantum.ble.modelv5.imgcode.ImgCodeRespData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 图形验证码加载器
 * <p>用于加载图形验证码信息。</p>
 */
public class ImgCodeLoader {

    /**
     * callback must be non-null, since both handlers call it without a check.
     */
    public static void get(ImgCodeCallback callback) {
        String imgCodeUrl = ApiUrls.imgCodeUrl;
        Map<String, String> headers = RequestHeaders.buildRequestSnHeader();
        LogHelper.logInfo("V5ImageCode  请求网址：" + imgCodeUrl);
        HttpClientUtils.getWithHeaders(headers, imgCodeUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 检查响应错误
                String errorDetail;
                // A null exception is given a fixed message instead of being dereferenced.
                if (e == null) {
                    errorDetail = "V5ImageCode ERROR";
                } else {
                    errorDetail = e.getMessage();
                }
                callback.onResult("N100", errorDetail, null);
                LogHelper.logError("V5ImageCode" + errorDetail);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 检查响应状态
                int code = response.code();
                // Status codes listed in HttpErrorMessages end the request here, before the body is read.
                if (HttpErrorMessages.messages.containsKey(code)) {
                    // The status code is prefixed to its category message, so the text for a
                    // listed code starts with that code's digits. The body is left unread on this
                    // path.
                    callback.onResult("N100", code + HttpErrorMessages.getCategoryMessage(code), null);
                    LogHelper.logInfo("V5ImageCode" + ResponseFormatter.format(response));
                    return;
                }

                // 解析响应体
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onResult("N100", AppConstants.EMPTY_BODY_MESSAGE, null);
                    LogHelper.logInfo("V5ImageCode结果：response body is null");
                } else {
                    String bodyText;
                    try {
                        // string() reads the whole body at once. A read failure is routed through
                        // onFailure, so the caller gets the same N100 report as a transport error.
                        bodyText = body.string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ImgCodeResp>() {
                        }.getType();
                        ImgCodeResp resp = gson.fromJson(bodyText, type);
                        // String.valueOf lets the comparison work whether getCode returns a number
                        // or a string. A null resp throws at this call, and the last catch reports
                        // it as U100.
                        if ("200".equals(String.valueOf(resp.getCode()))) {
                            final ImgCodeRespData data = resp.getData();
                            if (data != null) {
                                callback.onResult("200", resp.getMsg(), data);
                            } else {
                                // A success code without data is reported as N100 with the
                                // empty-body message, and no data is passed.
                                callback.onResult("N100", AppConstants.EMPTY_BODY_MESSAGE, null);
                            }
                        } else {
                            // Other server codes are forwarded as strings; a null message becomes
                            // the text "null" through String.valueOf.
                            callback.onResult("" + resp.getCode(), String.valueOf(resp.getMsg()), null);
                        }
                    } catch (JsonSyntaxException e) {
                        callback.onResult("N100", e.getMessage(), null);
                    } catch (Exception e) {
                        callback.onResult("U100", e.getMessage(), null);
                    }
                    // The raw body is logged after the callback, whatever the parse outcome.
                    LogHelper.logInfo("V5ImageCode" + bodyText);
                }
            }
        });
    }

    /**
     * 回调接口定义
     */
    public interface ImgCodeCallback {
        /**
         * 结果回调
         */
        void onResult(String errCode, String errMsg, ImgCodeRespData data);
    }
}
