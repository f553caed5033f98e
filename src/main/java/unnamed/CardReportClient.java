/*
 * Builds a card report for the given card id with fixed algorithm, issuer, manufacturer, version,
 * alias, app type and SM2 public key, posts it as JSON, and reports the outcome through
 * CardReportCallback as a code, a message and the parsed response. Network or body-read failure
 * gives N100, malformed JSON gives J100 with the parser message, and any other failure gives U100.
 * The callback runs on the HTTP client's callback thread.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv.zfill.request.ReportCardInfoRequest;
import com.sd.quantum.ble.modelv.zfill.request.ReportCardInfoRequestBody;
import com.sd.quantum.ble.modelv.zfill.request.ReportCardInfoRequestBodyCard;
import com.sd.quantum.ble.modelv.zfill.response.ReportCardInfoResponse;
import com.sd.quantum.ble.sm2.SM2Key;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CardReportClient {

    public interface CardReportCallback {
        void onResult(String code, String message, ReportCardInfoResponse response);
    }

    public static void reportCard(String appType, final String cardId, final CardReportCallback cardReportCallback) {
        ReportCardInfoRequest reportCardInfoRequest = new ReportCardInfoRequest();
        ReportCardInfoRequestBodyCard rCard = new ReportCardInfoRequestBodyCard();
        rCard.setCard_id(cardId);
        rCard.setAlg("sm2");
        rCard.setIssuer("GDBPQB200");
        rCard.setManufacturer("GDBPQB200");
        rCard.setVersion("1.0.0");
        rCard.setAlias("QuantumBudsSE");
        String publicKey = SM2Key.REPORT_PUB_KEY;
        new StringBuilder().append("public_key length:").append(publicKey.length());
        rCard.setSign_public_key(publicKey);

        ReportCardInfoRequestBody rBody = new ReportCardInfoRequestBody();
        rBody.setCard_info(rCard);


        // The random UUID with dashes removed gives a 32-character hex request serial.
        reportCardInfoRequest.setRequest_sn(UUID.randomUUID().toString().replaceAll("-", ""));
        reportCardInfoRequest.setApp_type("36");
        reportCardInfoRequest.setCard_id(cardId);
        reportCardInfoRequest.setToken("");
        reportCardInfoRequest.setData(rBody);



        LogHelper.logInfo("ReportCardrequest:"+new Gson().toJson(reportCardInfoRequest));
        HttpClientUtils.postJson(reportCardInfoRequest, ApiConfig.reportCardUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                String message = iOException.getMessage();
                cardReportCallback.onResult("N100", "网络错误", null);
                LogHelper.logError("ReportCard\n结果：" + message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // With no body the result is only logged and the caller's callback is never
                // invoked.
                if (body == null) {
                    LogHelper.logInfo("ReportCard结果：response body is null");
                    return;
                }
                String result;
                try {
                    result = body.string();
                } catch (IOException e) {
                    // A failure while reading the body is routed through onFailure, so the caller
                    // sees the same N100 result as a network error.
                    onFailure(call, e);
                    return;
                }
                try {
                    ReportCardInfoResponse reportCardInfoResponse = (ReportCardInfoResponse) new Gson().fromJson(result, new TypeToken<ReportCardInfoResponse>() {
                    }.getType());
                    // An empty body makes Gson return null, and getCode then throws, which the
                    // generic catch turns into U100.
                    cardReportCallback.onResult(reportCardInfoResponse.getCode(), reportCardInfoResponse.getMsg(), reportCardInfoResponse);
                } catch (JsonSyntaxException e) {
                    cardReportCallback.onResult("J100", e.getMessage(), null);
                } catch (Exception e) {
                    cardReportCallback.onResult("U100", "其他错误", null);
                }
                LogHelper.logInfo("ReportCard结果：" + result);
            }
        });

    }
}
