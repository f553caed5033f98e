package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.sd.quantum.ble.modelv.meeting.MeetingDelRequest;
import com.sd.quantum.ble.modelv.meeting.MeetingDelRequestData;

import java.util.UUID;

/**
 * The organizer dissolves a meeting group. The result comes back on the main thread, where the
 * caller updates its screen.
 */
public class DissolveMeetingApi {

    public interface Callback {
        void onResult(String code, String message);
    }

    public static void dissolve(String token, String cardId, String groupId, String organizer, Callback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        MeetingDelRequest request = new MeetingDelRequest(requestSn, token, cardId,
                new MeetingDelRequestData(token, organizer, groupId));
        MeetingApi.post(request, MeetingApi.DISSOLVE_URL, Object.class, (code, msg, body) ->
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, msg)));
    }
}
