/*
 * Logs a user in by posting a signed JSON request and reporting the result through LoginCallback.
 * login builds the account from nickname and card id, then fills a data body with a fixed app
 * type, the SM2 key type, a millisecond timestamp and an SM2 signature. It wraps that body with a
 * random request serial and the card id. The request is logged as JSON and posted with
 * HttpClientUtils.postJson. The handler maps transport and read failures, JSON errors and other
 * exceptions to N100, J100 and U100, each with a null response.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv.zfill.request.UserLoginRequestBody;
import com.sd.quantum.ble.modelv.zfill.request.UserLoginRequestDataBody;
import com.sd.quantum.ble.modelv.zfill.response.UserLoginResponse;
import com.sd.quantum.ble.sm2.SM2Key;
import com.sd.quantum.ble.sm2.SM2SignVerUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.sd.quantum.ble.sm2.ByteUtil;

public class UserLoginApi {
    static {
    }

    private static final String USER_LOGIN_URL = ApiConfig.USER_LOGIN_URL;

    public static void login(String deviceType, String nickname, String cardId, LoginCallback callback) {
        UserLoginRequestDataBody dataBody = new UserLoginRequestDataBody();
        // Nickname "ann" and card id "42" give the account "ann_42".
        String account = nickname + "_" + cardId;
        dataBody.setAccount(account);
        dataBody.setApp_type("36");
        // Epoch milliseconds as a decimal string; the same value goes into the body and into the
        // signed input.
        String timestamp = String.valueOf(new Date().getTime());
        dataBody.setPk_type("sm2");
        dataBody.setTimestamp(timestamp);
        // Timestamp, account and a fixed suffix are joined with no separator before signing.
        String md5String = timestamp + account + "ExampleTech";
        String signature = "";
        try {
            signature = SM2SignVerUtils.Sign2SM2(ByteUtil.hexString2Bytes(SM2Key.REPORT_PRI_KEY), md5String.getBytes(StandardCharsets.UTF_8))
                    .getSm2_signForHard();
        } catch (Exception ignored) {
        }
        dataBody.setSignature(signature);


        UserLoginRequestBody requestBody = new UserLoginRequestBody();
        // Removing the hyphens leaves a 32-character hex serial, new on every call.
        requestBody.setRequest_sn(UUID.randomUUID().toString().replaceAll("-", ""));
        requestBody.setCard_id(cardId);
        requestBody.setData(dataBody);

        LogHelper.logInfo("UserLoginrequest:" + new Gson().toJson(requestBody));

        HttpClientUtils.postJson(requestBody, USER_LOGIN_URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.getMessage();
                // The exception message goes only to the error log; the caller gets a fixed text.
                callback.onResult("N100", "网络错误", null);
                LogHelper.logError("UserLogin" + "\n" + "结果：" + errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    LogHelper.logInfo("UserLogin" + "结果：response body is null");
                    return;
                }
                String content;
                try {
                    content = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    UserLoginResponse resp = new Gson().fromJson(content,
                            new TypeToken<UserLoginResponse>() {
                            }.getType());
                    // Server code and message pass through unchanged; empty content makes Gson
                    // return null, and the dereference here falls through to U100.
                    callback.onResult(resp.getCode(), resp.getMsg(), resp);
                } catch (JsonSyntaxException e) {
                    callback.onResult("J100", e.getMessage(), null);
                } catch (Exception e) {
                    callback.onResult("U100", "其他错误", null);
                }
                LogHelper.logInfo("UserLogin" + "结果：" + content);
            }
        });
    }

    public interface LoginCallback {
        void onResult(String code, String msg, UserLoginResponse response);
    }
}
