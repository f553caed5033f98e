/*
 * Every meeting call goes through post, which sends the request object as JSON and reads the reply
 * as a JSON object. It takes the code and msg out as text and converts the whole object to the
 * caller's reply type. The small wrappers build a request with a fresh 32-character serial and
 * adapt Reply to their own callback. quit and dissolve also move the result to the main thread
 * through a new Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sd.quantum.ble.modelv.meeting.MeetingDelRequest;
import com.sd.quantum.ble.modelv.meeting.MeetingDelRequestData;
import com.sd.quantum.ble.modelv.meeting.MeetingUndoRequest;
import com.sd.quantum.ble.modelv.meeting.MeetingUndoRequestData;
import com.sd.quantum.ble.modelv.meeting.JoinFetchRequest;
import com.sd.quantum.ble.modelv.meeting.JoinFetchRequestData;
import com.sd.quantum.ble.modelv.meeting.JoinFetchResp;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The secure-meeting server calls: JSON posts answered by {code, msg, data}, success "200".
 * Failures made here: "N100" network, "U100" empty reply, "J100" unreadable reply. The result
 * comes back on an OkHttp thread.
 */
public class MeetingApi {

    /**
     * All addresses are fixed at class load from ApiConfig.BASE_URL; the other meeting classes
     * reuse them.
     */
    public static final String MEMBER_QUERY_URL = ApiConfig.BASE_URL + "/qbudsapp/meeting/v1/member_query";
    public static final String CREATE_URL = ApiConfig.BASE_URL + "/qbudsapp/meeting/v1/create";
    public static final String ATTEND_URL = ApiConfig.BASE_URL + "/qbudsapp/meeting/v1/attend";
    public static final String QUIT_URL = ApiConfig.BASE_URL + "/qbudsapp/meeting/v1/quit";
    public static final String DISSOLVE_URL = ApiConfig.BASE_URL + "/qbudsapp/meeting/v1/dissolve";
    public static final String JOIN_FETCH_URL = ApiConfig.BASE_URL + "/qbudsapp/meeting/v1/join_fetch";
    public static final String APPROVE_URL = ApiConfig.BASE_URL + "/qbudsapp/meeting/v1/approve";

    public interface Reply<T> {
        void onReply(String code, String msg, T body);
    }

    public interface JoinFetchCallback {
        void onResult(String status, String message, JoinFetchResp response);
    }

    /** The members of the organizer's meeting groupId, with their join requests. */
    public static void fetchJoinedMeetings(String token, String organizer, String groupId, JoinFetchCallback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        JoinFetchRequest request = new JoinFetchRequest(requestSn, token, new JoinFetchRequestData(organizer, groupId));
        // The explicit type argument is needed because replyType is a plain Type and cannot fix T;
        // the method reference fits JoinFetchCallback to Reply.
        MeetingApi.<JoinFetchResp>post(request, JOIN_FETCH_URL, JoinFetchResp.class, callback::onResult);
    }

    public interface ResultCallback {
        void onResult(String code, String message);
    }

    /** A member leaves a meeting group; the result comes back on the main thread. */
    public static void quit(String token, String cardId, String groupId, String member, ResultCallback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        // Object.class reads the reply as a generic value that is then dropped; only code and
        // message are forwarded, posted to the main thread.
        post(new MeetingUndoRequest(requestSn, token, cardId, new MeetingUndoRequestData(token, member, groupId)),
                QUIT_URL, Object.class, (code, msg, body) -> new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, msg)));
    }

    /** The organizer dissolves a meeting group; the result comes back on the main thread. */
    public static void dissolve(String token, String cardId, String groupId, String organizer, ResultCallback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        post(new MeetingDelRequest(requestSn, token, cardId, new MeetingDelRequestData(token, organizer, groupId)),
                DISSOLVE_URL, Object.class, (code, msg, body) -> new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, msg)));
    }

    /** Posts request and hands back the reply's code and message with the whole reply read as replyType. */
    public static <T> void post(Object request, String url, Type replyType, Reply<T> reply) {
        HttpClientUtils.postJson(request, url, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                reply.onReply("N100", "网络错误:" + e.getMessage(), null);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                // A non-2xx HTTP status is reported before the body is touched, as N100 with the
                // status appended to the message, for example 网络错误:502.
                if (!response.isSuccessful()) {
                    reply.onReply("N100", "网络错误:" + response.code(), null);
                    return;
                }
                if (body == null) {
                    reply.onReply("U100", AppConstants.EMPTY_RESPONSE_MESSAGE, null);
                    return;
                }
                String text;
                try {
                    text = body.string();
                } catch (IOException e) {
                    // A failed body read goes through onFailure, so it too reaches the reply as
                    // N100 with the exception text.
                    onFailure(call, e);
                    return;
                }
                String code;
                String msg;
                T value;
                try {
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    JsonElement codeElement = json.get("code");
                    JsonElement msgElement = json.get("msg");
                    // getAsString also gives text for a number, so code 200 arrives as "200". A
                    // missing or null code reaches the reply as null, and a missing msg as an
                    // empty string.
                    code = codeElement == null || codeElement.isJsonNull() ? null : codeElement.getAsString();
                    msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
                    // The whole object is converted, not only data, so reply types have to
                    // describe the code, msg and data envelope.
                    value = new Gson().fromJson(json, replyType);
                } catch (RuntimeException e) {
                    LogHelper.logError("MeetingApi " + url + ": " + text);
                    reply.onReply("J100", "请求结果解析错误", null);
                    return;
                }
                // The reply is called outside the try, so an exception thrown by the reply itself
                // is not turned into J100.
                reply.onReply(code, msg, value);
            }
        });
    }
}
