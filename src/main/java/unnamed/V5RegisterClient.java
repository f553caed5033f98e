/*
 * Posts a registration request built from a user id and device code to ApiConfig.BASE_URL as JSON
 * and reports the outcome through RegisterCallback. Network failures, a missing or unreadable
 * body, a non-200 code and parse errors all end in onError. A code of 200 re-parses the response's
 * data field as RespTokenData and passes it to onSuccess.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.common.RespTokenData;
import com.sd.quantum.ble.modelv5.register.RegisterRequest;
import com.sd.quantum.ble.modelv5.register.RegisterResp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class V5RegisterClient {

    public static void register(String inUserid_, String inDevicecode_, RegisterCallback callback) {
        String url_ = ApiConfig.BASE_URL;

        RegisterRequest params = new RegisterRequest(inUserid_, inDevicecode_);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client-Id", "");

        LogHelper.logInfo("" + url_ + "" + params);
        HttpClientUtils.postJsonWithHeaders(params, headers, url_, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception falls back to a fixed message so the callback still gets text.
                String errMsg = e == null ? "V5Register ERROR" : e.getMessage();
                callback.onError("",errMsg);
                LogHelper.logInfo("V5Register"+errMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onError("",AppConstants.U);
                    LogHelper.logInfo("V5Register结果：response body is null");
                    return;
                }
                String jsonStr_;
                try {
                    jsonStr_ = body.string();
                } catch (IOException e) {
                    // A failure to read the body reuses the failure path, so the caller receives a
                    // single onError.
                    onFailure(call, e);
                    return;
                }
                try {
                    RegisterResp v5RegisterResp = new Gson().fromJson(jsonStr_, new TypeToken<RegisterResp>() {}.getType());
                    // The code is compared as a string, so a numeric 200 and the text "200" both
                    // match, while a null code becomes "null" and goes to onError.
                    if ("200".equals(String.valueOf(v5RegisterResp.getCode()))) {
                        // Round-trips data through Gson, so whatever object type getData returns
                        // is converted into RespTokenData.
                        String dataJson = new Gson().toJson(v5RegisterResp.getData());
                        RespTokenData respTokenData = new Gson().fromJson(dataJson,new TypeToken<RespTokenData>(){}.getType());
                        callback.onSuccess(respTokenData);
                    }else{
                        callback.onError(v5RegisterResp.getCode()+"",String.valueOf(v5RegisterResp.getMsg()));
                    }
                } catch (JsonSyntaxException ex) {
                    callback.onError("",ex.getMessage());
                }catch (Exception ex){
                    callback.onError("","");
                }
                // Logged after every parse outcome, whether it succeeded or not.
                LogHelper.logInfo("V5Register response received");
            }
        });
    }


    public interface RegisterCallback {
        void onSuccess(RespTokenData respTokenData);

        void onError(String errCode, String errMsg);
    }

}
