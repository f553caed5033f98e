/*
 * Builds one create request from the token, card id, member and name, with a fresh 32-character
 * serial and the current time from TimeFormatter. MeetingApi.post reads the reply as CreateResp
 * and hands it to the callback.
 */
package unnamed;

import com.sd.quantum.ble.modelv.meeting.CreateRequest;
import com.sd.quantum.ble.modelv.meeting.CreateRequestData;
import com.sd.quantum.ble.modelv.meeting.CreateResp;

import java.util.UUID;

/**
 * Creates a meeting group organized by member; the server answers with its group id.
 */
public class MeetingCreateApi {

    /** Length of the group key asked for, in bytes. */
    public static final String GROUP_KEY_LEN = "16";

    public interface Callback {
        void onResult(String code, String message, CreateResp response);
    }

    public static void create(String token, String cardId, String member, String meetingName, Callback callback) {
        String requestSn = UUID.randomUUID().toString().replaceAll("-", "");
        CreateRequestData data = new CreateRequestData(token, GROUP_KEY_LEN, member, meetingName, TimeFormatter.now());
        // The token is carried both in the data and in the request itself.
        CreateRequest request = new CreateRequest(requestSn, token, cardId, data);
        MeetingApi.<CreateResp>post(request, MeetingApi.CREATE_URL, CreateResp.class, callback::onResult);
    }
}
