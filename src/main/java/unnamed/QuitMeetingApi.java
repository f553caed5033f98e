package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.sd.quantum.ble.modelv.meeting.MeetingUndoRequest;
import com.sd.quantum.ble.modelv.meeting.MeetingUndoRequestData;

import java.util.UUID;

/**
 * A member leaves a meeting group. The result comes back on the main thread, where the caller
 * updates its screen.
 */
public class QuitMeetingApi {

    public interface Callback {
        void onResult(String code, String message);
    }

    public static void quit(String token, String cardId, String groupId, String member, Callback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        MeetingUndoRequest request = new MeetingUndoRequest(requestSn, token, cardId,
                new MeetingUndoRequestData(token, member, groupId));
        MeetingApi.post(request, MeetingApi.QUIT_URL, Object.class, (code, msg, body) ->
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, msg)));
    }
}
