/*
 * Posts a serial-number check request as JSON to a remote endpoint and reports an EoyNoCheckResp
 * to the caller's callback. Every path through the OkHttp Callback calls it exactly once.
 * Transport failures and unreadable bodies give code 400, listed HTTP status codes give that code,
 * a null body gives 401, bad JSON J100 and other parse failures U100. Each locally built result
 * carries the request id and a false data flag; otherwise the server's parsed response is passed
 * on.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv5.eoy.EoyNoCheckReq;
import com.sd.quantum.ble.modelv5.eoy.EoyNoCheckResp;
import com.sd.quantum.ble.modelv5.eoy.EoyNoCheckRespData;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EoyNoChecker {
    public static String lastRequestId = "";
    private static final String host = ApiConfig.baseUrl;
    private static final String url = host + "aibuds/oapi/check";

    public interface EoyNoCheckCallback{
        void onResult(EoyNoCheckResp result);
    }

    /**
     * Callers pass only the serial suffix, because a fixed prefix is prepended before sending. The
     * request id is a random UUID with hyphens removed, 32 hex characters.
     */
    public static void check(String serialNumber, EoyNoCheckCallback callback){
        LogHelper.logInfo("EoyNoChecker  请求网址：" + url);
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        String eoyNo = "86536106000";
        serialNumber = eoyNo + serialNumber;
        EoyNoCheckReq eoyNoCheckReq = new EoyNoCheckReq(requestId, serialNumber);
        HttpClientUtils.postJson(eoyNoCheckReq, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception still yields a non-null message for the result and the log.
                String messenger = e == null ? "EoyNoChecker ERROR" : e.getMessage();
                EoyNoCheckResp errorResp = new EoyNoCheckResp(requestId, "400", messenger, new EoyNoCheckRespData(false));
                callback.onResult(errorResp);
                LogHelper.logError("EoyNoChecker" + messenger);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int errCode = response.code();
                // Listed status codes short-circuit before the body is read; the message is the
                // code followed by the category text from HttpErrorMessages.
                if (HttpErrorMessages.messages.containsKey(errCode)){
                    EoyNoCheckResp eoyNoCheckResp = new EoyNoCheckResp(requestId, errCode + "", errCode + HttpErrorMessages.getCategoryMessage(errCode), new EoyNoCheckRespData(false));
                    callback.onResult(eoyNoCheckResp);
                    LogHelper.logInfo("EoyNoChecker" + ResponseFormatter.format(response));
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    EoyNoCheckResp eoyNoCheckResp = new EoyNoCheckResp(requestId, "401", "body == null", new EoyNoCheckRespData(false));
                    callback.onResult(eoyNoCheckResp);
                    LogHelper.logInfo("EoyNoChecker结果：response body is null");
                    return;
                }
                // Consumes the body once. A failed read is reported as a transport failure ("400").
                String json;
                try {
                    json = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    // A successful parse is forwarded unchanged, so its code and data come from
                    // the server; Gson returns null for an empty body, and that null is what the
                    // callback then receives.
                    EoyNoCheckResp eoyNoCheckResp = new Gson().fromJson(json, new TypeToken<EoyNoCheckResp>() {
                    }.getType());
                    callback.onResult(eoyNoCheckResp);
                }catch (JsonSyntaxException e){
                    EoyNoCheckResp eoyNoCheckResp = new EoyNoCheckResp(requestId, "J100", e.getMessage(), new EoyNoCheckRespData(false));
                    callback.onResult(eoyNoCheckResp);
                }catch (Exception e){
                    EoyNoCheckResp eoyNoCheckResp = new EoyNoCheckResp(requestId, "U100", e.getMessage(), new EoyNoCheckRespData(false));
                    callback.onResult(eoyNoCheckResp);
                }
                // Reached after parsing whatever its outcome; the earlier returns skip this log
                // line.
                LogHelper.logInfo("EoyNoChecker" + json);
            }
        });
    }
}
