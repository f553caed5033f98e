/*
 * Checks a token with the server over an asynchronous GET and reports the outcome through
 * TokenCallback. Transport failures, listed HTTP status codes, an empty body and a failed body
 * read all produce code N100. Otherwise the JSON body is parsed with Gson, and only a response
 * code of 200 leads to onSuccess.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.checktoken.CheckTokenResp;
import com.sd.quantum.ble.modelv5.checktoken.CheckTokenRespData;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TokenChecker {

    public interface TokenCallback {

        void onSuccess(CheckTokenRespData data);

        void onError(String code, String msg);

    }

    public static void checkToken(String token, TokenCallback callback) {
        // The query asks for user info along with the token check.
        String path = ServerConfig.CHECK_TOKEN_URL + "?token=" + token + "&needUserInfo=true";
        Map<String,String> map = RequestHeaders.buildRequestSnHeader();
        // the token is left out of the logged address
        LogHelper.logInfo("V5CheckToken  请求网址：" + ServerConfig.CHECK_TOKEN_URL);
        HttpClientUtils.getWithHeaders(map,path, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception still gives a message, the fixed error text.
                String msg = e == null ? "V5CheckToken ERROR" : e.getMessage();
                callback.onError("N100", msg);

                LogHelper.logError("V5CheckToken" + msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // Any status listed in HttpErrorMessages stops here; e.g. a listed 500 gives a
                // message that starts with 500, followed by its category text.
                if (HttpErrorMessages.messages.containsKey(code)) {
                    String msg = code + HttpErrorMessages.getCategoryMessage(code);
                    callback.onError("N100", msg);
                    LogHelper.logInfo("V5CheckToken" + ResponseFormatter.format(response));
                    return;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    callback.onError("N100", AppConstants.EMPTY_BODY_MESSAGE);
                    LogHelper.logInfo("V5CheckToken结果：response body is null");
                    return;
                }

                // Read once; the text is kept for the log line below.
                String string;
                try {
                    string = body.string();
                } catch (IOException e) {
                    // A failed read is reported the same way as a transport failure, through
                    // onFailure with code N100.
                    onFailure(call, e);
                    return;
                }
                try {
                    Gson gson = new Gson();
                    CheckTokenResp tokenResp = gson.fromJson(string, new TypeToken<CheckTokenResp>() {
                    }.getType());
                    // Comparing as text lets both a numeric and a string code match, since 200 and
                    // "200" each become "200".
                    if ("200".equals(String.valueOf(tokenResp.getCode()))) {
                        callback.onSuccess(tokenResp.getData());
                    } else {
                        // The server's own code and message are passed on, and a null message
                        // becomes the text null.
                        callback.onError(tokenResp.getCode() + "", String.valueOf(tokenResp.getMsg()));
                    }
                } catch (JsonSyntaxException e) {
                    callback.onError("J100", e.getMessage());
                } catch (Exception e) {
                    callback.onError("U100", "其他错误");
                }

                // The raw body is logged after every parse outcome, but not on the early returns
                // above.
                LogHelper.logInfo("V5CheckToken" + string);

            }
        });

    }


}
