/*
 * Posts the caller's approve request through MeetingApi.post and passes on only code and message,
 * on whichever thread that post replies on.
 */
package unnamed;

import com.sd.quantum.ble.modelv.meeting.MemberApproveRequest;

/**
 * The organizer approves (status true) or rejects a member's request to join.
 */
public class MemberApi {

    public interface ApproveCallback {
        void onResponse(String code, String msg);
    }

    public static void submit(MemberApproveRequest request, ApproveCallback callback) {
        MeetingApi.post(request, MeetingApi.APPROVE_URL, Object.class, (code, msg, body) -> callback.onResponse(code, msg));
    }
}
