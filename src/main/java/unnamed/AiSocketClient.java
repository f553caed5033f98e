/*
 * Streams an AI answer over server-sent events for one request at a time, with all state held in
 * static fields. sendRequest builds the request and posts it. The listener parses each JSON event
 * and passes chunks, errors and final status to the AiCallback. The flags completed and receiving
 * are reset per request and read by the close and failure handlers to tell an empty, unfinished or
 * finished stream apart. cancelRequest marks the answer complete and stops the current stream.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.modelv.ai.v3.request.AiMessage;
import com.sd.quantum.ble.modelv.ai.v3.request.AiRequest;
import com.sd.quantum.ble.modelv.ai.v3.request.AiRequestData;
import com.sd.quantum.ble.modelv.ai.v3.response.AiResponse;
import com.sd.quantum.ble.modelv.ai.v3.response.AiResponseData;
import com.sd.quantum.ble.service.AiNetService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

public class AiSocketClient {

    /**
     * Holds the most recently opened stream so cancelRequest can stop it; null until the first
     * onOpen.
     */
    public static EventSource eventSource = null;

    /**
     * True once a code-200 event with data has been handled in the current request; onClosed and
     * onFailure use it to tell an empty stream from one that delivered data.
     */
    public static boolean receiving = false;

    /**
     * Set at the start of sendRequest and cleared when the stream closes or fails.
     */
    public static boolean requesting = false;


    // Ai回答的数据是否已接收完成
    public static boolean completed = false;

    /**
     * Marks the answer complete before cancelling, so a stream that opens later is cancelled in
     * onOpen and its close is not logged as interrupted. The notification is cancelled even if
     * cancelling the stream throws.
     */
    public static void cancelRequest() {
        try {
            completed = true;
            if (eventSource != null) {
                eventSource.cancel();
            }
        } catch (Exception e) {
            // 忽略取消异常
        }
        AiNetService.cancelNotification();
    }

    public static void sendRequest(String account, String sessionKey, List<AiMessage> messages, boolean inferenceEnabled, AiCallback callback) {
        requesting = true;
        String AI_API_URL = ApiConfig.url;
        AiRequestData requestData = new AiRequestData();
        AiRequest request = new AiRequest();
        requestData.setAccount(account);
        requestData.setMessages(messages);
        requestData.setInferenceEnabled(inferenceEnabled); // 是否启用推理

        // Each request gets a fresh 10-character random serial, and the session key travels as the
        // token.
        request.setRequestSn(RandomUtil.randomString(10));
        request.setToken(sessionKey);
        request.setData(requestData);

        // Reset before posting so flags left by an earlier or cancelled request do not steer this
        // request's callbacks; a cancelRequest made before this point is overridden here.
        completed = false;
        receiving = false;

        HttpClientUtils.postEventSource(request, AI_API_URL, new EventSourceListener() {

            @Override
            public void onOpen(@NotNull EventSource eventSource, @NotNull Response response) {
                super.onOpen(eventSource, response);
                // Stored before the completed check so cancelRequest can reach this stream from
                // now on.
                setEventSource(eventSource);
                LogHelper.logInfo("AISocket:onOpen");
                // A cancel made before the stream opened has already set completed, so stop here.
                if (completed) {
                    eventSource.cancel();
                    return;
                }
            }

            @Override
            public void onClosed(@NotNull EventSource eventSource) {
                super.onClosed(eventSource);
                // A close with no accepted data event is reported as status 196.
                if (!isReceiving()) {
                    callback.onStatus(196);
                }
                requesting = false;
                // When data did arrive but no finished chunk came, the close is only logged.
                if (!completed) {
                    LogHelper.logError("回答未完成，异常中断:onClosed");
                }
            }

            @Override
            public void onEvent(@NotNull EventSource eventSource, @Nullable String id, @Nullable String type, @NotNull String data) {
                super.onEvent(eventSource, id, type, data);
                // Only payloads that begin like a JSON object are parsed; all other event data is
                // skipped.
                if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                    Gson gson = new Gson();
                    AiResponse response = gson.fromJson(data, new TypeToken<AiResponse>() {
                    }.getType());
                    if (response != null) {
                        // Code 200 with a data body marks the request as receiving. A chunk
                        // flagged finished sets completed before the callback sees it and is
                        // followed by onStatus(200). Example: three chunks with the last finished
                        // give onData three times, then onStatus(200) once.
                        if (response.getCode() == 200) {
                            AiResponseData responseData = response.getData();
                            if (responseData != null) {
                                setReceiving(true);
                                if (responseData.isFinished()) {
                                    completed = true;
                                    callback.onData(response.getCode(), responseData);
                                    callback.onStatus(200);
                                } else {
                                    callback.onData(response.getCode(), responseData);
                                }
                            }
                        } else {
                            // Any non-200 code goes to onError with the server message;
                            // errorMessage can turn the code into text.
                            callback.onError(response.getCode(), response.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NotNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
                super.onFailure(eventSource, t, response);
                // Reports 196 when the stream failed before any data event was accepted.
                if (!isReceiving()) {
                    callback.onStatus(196);
                }
                requesting = false;
                // An answer whose finished chunk never arrived is reported with status 196 and
                // logged.
                if (!completed) {
                    callback.onStatus(196);
                    LogHelper.logError("回答未完成，异常中断:onFailure");
                }
            }
        });
    }

    /**
     * Maps an error code to display text. For example, 6002 gives the monthly token limit text and
     * 198 the shared token-invalid text. An unlisted code such as 999 is logged and returns the
     * generic unknown-error text.
     */
    public static String errorMessage(int errorCode) {
        String errorMsg;
        switch (errorCode) {
            case 400: {
                errorMsg = "请求参数错误";
                break;
            }
            case 500: {
                errorMsg = "服务器内部错误";
                break;
            }
            case 401: {
                errorMsg = "权限不足";
                break;
            }
            case 503: {
                errorMsg = "服务不可用";
                break;
            }
            case 405: {
                errorMsg = "请求方法不支持";
                break;
            }
            case 404: {
                errorMsg = "资源不存在";
                break;
            }
            case 408: {
                errorMsg = "请求超时";
                break;
            }
            case 5000: {
                errorMsg = "其他错误";
                break;
            }
            case 6001: {
                errorMsg = "日TOKEN超出";
                break;
            }
            case 6002: {
                errorMsg = "月TOKEN超出";
                break;
            }
            case 6003: {
                errorMsg = "年TOKEN超出";
                break;
            }
            case 198: {
                errorMsg = AppConstants.tokenInvalid;
                break;
            }
            default: {
                LogHelper.logInfo("AI错误码：" + errorCode);
                errorMsg = "未知错误";
                break;
            }
        }
        return errorMsg;
    }

    public static void setEventSource(EventSource eventSource) {
        AiSocketClient.eventSource = eventSource;
    }

    public static boolean isReceiving() {
        return receiving;
    }

    public static void setReceiving(boolean receiving) {
        AiSocketClient.receiving = receiving;
    }

    /**
     * onStatus receives 196 for a stream that ended without data or without a finished chunk, and
     * 200 after the finished chunk. onData gets each accepted chunk with code 200, and onError
     * gets non-200 codes.
     */
    public interface AiCallback {
        void onStatus(int status);

        void onData(int code, AiResponseData data);

        void onError(int code, String msg);
    }
}
