/*
 * Builds a user-action report from the stored account and token, the app version name and the
 * device name, and posts it as JSON through HttpClientUtils.postJson. The outcome comes back
 * through an okhttp Callback that maps transport errors, empty bodies, parse errors and server
 * codes onto ReportCallback.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.model.StatActionData;
import com.sd.quantum.ble.modelv5.common.RespNoData;
import com.sd.quantum.ble.modelv5.report.ReportActionData;
import com.sd.quantum.ble.modelv5.report.ReportAppInfo;
import com.sd.quantum.ble.modelv5.report.ReportRequest;
import com.sd.quantum.ble.modelv5.report.ReportUserInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ReportActionSender {
    public static void sendReport(Context context, String actionType, String target, String sceneUsed, String extData, ReportCallback callback) {
        // A random UUID with its dashes stripped, 32 hex characters, identifies this request.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        String token = SettingsHelper.getAccountToken(context);
        StatActionData statActionData = new StatActionData(target, sceneUsed, extData);

        // Target, scene and extra data are serialized to a JSON string first, so the request
        // carries them as a nested string rather than as an object.
        ReportActionData actionData = new ReportActionData(actionType, new Gson().toJson(statActionData));
        ReportUserInfo userInfo = new ReportUserInfo(SettingsHelper.getUserAccount(context), "","qbuds_android");
        String signature = AppSignatureChecker.getVersionName(context);
        ReportAppInfo appInfo = new ReportAppInfo(signature,AppConfig.deviceName);

        final ReportRequest request = new ReportRequest(uuid, token, actionData, appInfo, userInfo);
        final String url = ApiUrls.reportUrl;
        LogHelper.logInfo("上报信息：request:"+request);
        HttpClientUtils.postJson(request, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errMsg = e.getMessage();
                // Transport failures pass the exception message and the fixed string 5001 to
                // onError.
                callback.onError(errMsg,"5001");
                LogHelper.logError("V5ReportAction：\n结果："+errMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onError("U100", AppConstants.CODE_NO_BODY);
                    LogHelper.logInfo("V5ReportAction结果：response body is null");
                    return;
                }
                String text;
                try {
                    text = body.string();
                } catch (IOException e) {
                    // A failure while reading the body goes through onFailure, so it is reported
                    // exactly like a network error, with 5001.
                    onFailure(call, e);
                    return;
                }
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<RespNoData>() {
                    }.getType();
                    RespNoData respData = gson.fromJson(text, type);
                    // The code is compared as text, so a numeric 200 and a string "200" both count
                    // as success; any other code passes actionType and the server message to
                    // onError.
                    if ("200".equals(String.valueOf(respData.getCode()))) {
                        callback.onSuccess();
                    } else {
                        callback.onError(actionType, respData.getMsg());
                    }

                } catch (Exception e) {
                    // Any parse problem lands here with 3001, including the null result Gson gives
                    // for empty text, which fails on getCode; the raw text is still logged
                    // afterwards.
                    callback.onError(e.getMessage(), "3001");
                }

                LogHelper.logInfo("V5ReportAction" + url + "\n结果：" + text);
            }
        });

    }

    /**
     * Implemented by callers to learn the result; the sender calls it from inside the HTTP
     * callback.
     */
    public interface ReportCallback {
        void onSuccess();

        void onError(String code, String msg);
    }
}
