/*
 * Posts the caller-built query to the member-query address through MeetingApi.post and hands code,
 * message and the whole reply, read as MemberQueryResp, to the callback.
 */
package unnamed;

import com.sd.quantum.ble.modelv.meeting.MemberQueryRequest;
import com.sd.quantum.ble.modelv.meeting.MemberQueryResp;

/**
 * The meeting groups of a member with its state in each ("6100": the member has none).
 */
public class MemberQueryApi {

    public interface Callback {
        void onResult(String code, String message, MemberQueryResp response);
    }

    public static void query(MemberQueryRequest request, Callback callback) {
        MeetingApi.<MemberQueryResp>post(request, MeetingApi.MEMBER_QUERY_URL, MemberQueryResp.class, callback::onResult);
    }
}
